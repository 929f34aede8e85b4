/*
 * A watch face service that builds a fixed stack of drawing layers once, then keeps their
 * drawables, visibility and colors in step with a settings store. Each color choice is a hex
 * string keyed in a static table of WatchStyle objects, and each WatchStyle carries the drawable
 * resources for that color. The central method is updateLayout. It reads the settings, picks the
 * style and screen-shape variants, and chooses between two dimmed-mode schemes. It runs at the end
 * of onCreate, on every window-insets change and on every settings update. Weather, phone battery,
 * watch battery and temperature-format callbacks push their values straight into the matching
 * layers.
 */
package de.telvaro.smartwatch.app.ui;

import android.graphics.Color;
import android.support.wearable.watchface.WatchFaceStyle;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowInsets;

import co.caldevo.library.model.BatteryStore;
import co.caldevo.library.model.TemperatureFormat;
import co.caldevo.library.model.WeatherStore;
import co.caldevo.library.model.datastores.DataItemStore;
import co.caldevo.library.services.CaldeVoService;
import co.caldevo.library.ui.ScaledDrawable;
import co.caldevo.library.ui.TypefaceFactory;
import co.caldevo.library.ui.WatchFace;
import co.caldevo.library.ui.views.layers.BrightnessLayer;
import co.caldevo.library.ui.views.layers.DrawableLayer;
import co.caldevo.library.ui.views.layers.HourHandLayer;
import co.caldevo.library.ui.views.layers.MinuteHandLayer;
import co.caldevo.library.ui.views.layers.TextLayer;
import co.caldevo.odyssey.watch.face.R;

import de.telvaro.smartwatch.app.WatchApplication;
import de.telvaro.smartwatch.app.model.SettingsStore;
import de.telvaro.smartwatch.app.model.WatchStyle;
import de.telvaro.smartwatch.app.ui.layers.BatteryLayer;
import de.telvaro.smartwatch.app.ui.layers.DateLayer;
import de.telvaro.smartwatch.app.ui.layers.DimmedDateLayer;
import de.telvaro.smartwatch.app.ui.layers.SecondTimeLayer;
import de.telvaro.smartwatch.app.ui.layers.SecondsIndicatorsLayer;
import de.telvaro.smartwatch.app.ui.layers.WeatherLayer;

import java.util.HashMap;

public class OdysseyWatchService extends CaldeVoService {
    /**
     * Key used both for the initial style and as the fallback when the stored color has no entry,
     * so it must stay equal to one of the keys put in COLOR_STYLE_MAP.
     */
    private static final String DEFAULT_COLOR_ID = "#08b1e8";

    /**
     * Static and filled once per class load, so every service instance shares it. Adding a color
     * means adding an entry here with all eight drawable resources in the same order as the
     * existing ones.
     */
    private static final HashMap<String, WatchStyle> COLOR_STYLE_MAP = new HashMap<>();

    static {
        // Each entry passes its own key as the first WatchStyle argument; keep the key and that
        // string identical when editing or adding colors.
        COLOR_STYLE_MAP.put("#08b1e8", new WatchStyle("#08b1e8", R.drawable.battery_indicator_top_blue,
                R.drawable.battery_indicator_bottom_blue, R.drawable.bg_round_blue,
                R.drawable.bg_rect_blue, R.drawable.bg_battery_blue, R.drawable.bg_date_blue,
                R.drawable.bg_glow_blue, R.drawable.minutes_blue));

        COLOR_STYLE_MAP.put("#f5ca01", new WatchStyle("#f5ca01", R.drawable.battery_indicator_top_yellow,
                R.drawable.battery_indicator_bottom_yellow, R.drawable.bg_round_yellow,
                R.drawable.bg_rect_yellow, R.drawable.bg_battery_yellow, R.drawable.bg_date_yellow,
                R.drawable.bg_glow_yellow, R.drawable.minutes_yellow));

        COLOR_STYLE_MAP.put("#e80948", new WatchStyle("#e80948", R.drawable.battery_indicator_top_pink,
                R.drawable.battery_indicator_bottom_pink, R.drawable.bg_round_pink,
                R.drawable.bg_rect_pink, R.drawable.bg_battery_pink, R.drawable.bg_date_pink,
                R.drawable.bg_glow_pink, R.drawable.minutes_pink));

        COLOR_STYLE_MAP.put("#caeb08", new WatchStyle("#caeb08", R.drawable.battery_indicator_top_green,
                R.drawable.battery_indicator_bottom_green, R.drawable.bg_round_green,
                R.drawable.bg_rect_green, R.drawable.bg_battery_green, R.drawable.bg_date_green,
                R.drawable.bg_glow_green, R.drawable.minutes_green));

        COLOR_STYLE_MAP.put("#00aea2", new WatchStyle("#00aea2", R.drawable.battery_indicator_top_turquoise,
                R.drawable.battery_indicator_bottom_turquoise, R.drawable.bg_round_turquoise,
                R.drawable.bg_rect_turquoise, R.drawable.bg_battery_turquoise, R.drawable.bg_date_turquoise,
                R.drawable.bg_glow_turquoise, R.drawable.minutes_turquoise));

        COLOR_STYLE_MAP.put("#ffffff", new WatchStyle("#ffffff", R.drawable.battery_indicator_top_white,
                R.drawable.battery_indicator_bottom_white, R.drawable.bg_round_white,
                R.drawable.bg_rect_white, R.drawable.bg_battery_white, R.drawable.bg_date_white,
                R.drawable.bg_glow_white, R.drawable.minutes_white));

        COLOR_STYLE_MAP.put("#9577db", new WatchStyle("#9577db", R.drawable.battery_indicator_top_purple,
                R.drawable.battery_indicator_bottom_purple, R.drawable.bg_round_purple,
                R.drawable.bg_rect_purple, R.drawable.bg_battery_purple, R.drawable.bg_date_purple,
                R.drawable.bg_glow_purple, R.drawable.minutes_purple));

        COLOR_STYLE_MAP.put("#f18606", new WatchStyle("#f18606", R.drawable.battery_indicator_top_orange,
                R.drawable.battery_indicator_bottom_orange, R.drawable.bg_round_orange,
                R.drawable.bg_rect_orange, R.drawable.bg_battery_orange, R.drawable.bg_date_orange,
                R.drawable.bg_glow_orange, R.drawable.minutes_orange));

        COLOR_STYLE_MAP.put("#ccba88", new WatchStyle("#ccba88", R.drawable.battery_indicator_top_brown,
                R.drawable.battery_indicator_bottom_brown, R.drawable.bg_round_brown,
                R.drawable.bg_rect_brown, R.drawable.bg_battery_brown, R.drawable.bg_date_brown,
                R.drawable.bg_glow_brown, R.drawable.minutes_brown));
    }

    /**
     * Set at field initialization, after the static block has filled the map, so it is already
     * non-null when onCreate builds layers from it before updateLayout runs.
     */
    private WatchStyle mCurrentStyle = COLOR_STYLE_MAP.get(DEFAULT_COLOR_ID);

    private TextLayer mNameLayer;
    private WatchFace mWatchFace;
    private DrawableLayer mScrewLayer;
    private MinuteHandLayer mMinuteHandLayer;
    private ScaledDrawable mScaledDrawable;
    private HourHandLayer mHourHandLayer;
    private DrawableLayer mIndicatorsLayer;
    private DrawableLayer mIndicatorsShadowLayer;
    private DrawableLayer mIndicatorsTopLayer;
    private SecondsIndicatorsLayer mSecondsIndicatorsLayer;
    private BatteryLayer mBatteryLayer;
    private SecondTimeLayer mSecondTimeLayer;
    private DateLayer mDateLayer;
    private DimmedDateLayer mDimmedDateLayer;
    private WeatherLayer mWeatherLayer;
    private BrightnessLayer mBrightnessLayer;
    private SettingsStore mSettingsStore;
    private DrawableLayer mBackgroundLayer;
    private DrawableLayer mGlowLayer;

    @Override
    public void onCreate() {
        // super.onCreate must come first, since getWatchFace and getScaledDrawable are read from
        // the base service straight afterwards.
        super.onCreate();

        mWatchFace = getWatchFace();
        mScaledDrawable = getScaledDrawable();

        mSettingsStore = WatchApplication.getInstance().getSettingsStore();

        mBackgroundLayer = new DrawableLayer();
        // The sequence of addLayer calls fixes each layer's position in the watch face, so a new
        // layer must be inserted at the intended point rather than appended.
        mWatchFace.addLayer(mBackgroundLayer);

        mGlowLayer = new DrawableLayer();
        // This glow drawable comes from the default style and is replaced by updateLayout with the
        // stored color's glow.
        mGlowLayer.setDrawable(getScaledDrawable(mCurrentStyle.getGlowRes()));
        mWatchFace.addLayer(mGlowLayer);

        mIndicatorsLayer = new DrawableLayer();
        mWatchFace.addLayer(mIndicatorsLayer);

        mIndicatorsTopLayer = new DrawableLayer();
        mWatchFace.addLayer(mIndicatorsTopLayer);

        mIndicatorsShadowLayer = new DrawableLayer();
        mWatchFace.addLayer(mIndicatorsShadowLayer);

        mSecondsIndicatorsLayer = new SecondsIndicatorsLayer();
        // Starts with the round variant; updateLayout swaps in the rect variant on non-round
        // screens.
        mSecondsIndicatorsLayer.setIndicatorsDrawable(getScaledDrawableWithColor(R.drawable.indicators_round_highlighted, mCurrentStyle.getColorInt()));
        mSecondsIndicatorsLayer.setVisibleWhenDimmed(false);
        mWatchFace.addLayer(mSecondsIndicatorsLayer);

        mNameLayer = new TextLayer();
        mNameLayer.setTextColor(Color.parseColor("#e4e3e0"));
        // Text size follows the drawable scale, for example a scale of 1.5 gives 12 × 1.5 = 18.
        mNameLayer.setTextSize(12f * mScaledDrawable.getScale());
        mNameLayer.setPositionY(0.275f);
        mNameLayer.setBaseLineAnchor(true);
        // Placeholder only; the settings listener overwrites it with the stored name on each
        // settings update.
        mNameLayer.setText("ODYSSEY");
        mNameLayer.setTextLetterSpacing(0.25f);
        mNameLayer.setTextScaleX(1.1f);
        mNameLayer.setTypeface(TypefaceFactory.get(this, Fonts.TREBUCHET_MS));
        mWatchFace.addLayer(mNameLayer);

        mDimmedDateLayer = new DimmedDateLayer();
        mDimmedDateLayer.setTextSize(20f * mScaledDrawable.getScale());
        mDimmedDateLayer.setTextColor(Color.WHITE);
        // Never shown in active mode; updateLayout decides whether it shows when dimmed.
        mDimmedDateLayer.setVisibleWhenActive(false);
        mDimmedDateLayer.setPositionY(0.69375f);
        mWatchFace.addLayer(mDimmedDateLayer);

        mDateLayer = new DateLayer(mScaledDrawable, mCurrentStyle);
        mDateLayer.setPositionX(0.6890625f);
        mDateLayer.setVisibleWhenDimmed(false);
        mWatchFace.addLayer(mDateLayer);

        mBatteryLayer = new BatteryLayer(mScaledDrawable, mCurrentStyle);
        mBatteryLayer.setPositionX(0.3109375f);
        mBatteryLayer.setVisibleWhenDimmed(false);
        mWatchFace.addLayer(mBatteryLayer);

        mWeatherLayer = new WeatherLayer(this, mScaledDrawable, mCurrentStyle);
        // Hidden until updateLayout applies isShowWeather.
        mWeatherLayer.setVisible(false);
        mWeatherLayer.setVisibleWhenDimmed(false);
        mWatchFace.addLayer(mWeatherLayer);

        mSecondTimeLayer = new SecondTimeLayer(this, mScaledDrawable, mCurrentStyle);
        mSecondTimeLayer.setVisibleWhenDimmed(false);
        mWatchFace.addLayer(mSecondTimeLayer);

        mMinuteHandLayer = new MinuteHandLayer();
        mWatchFace.addLayer(mMinuteHandLayer);

        mHourHandLayer = new HourHandLayer();
        mWatchFace.addLayer(mHourHandLayer);

        mScrewLayer = new DrawableLayer();
        mWatchFace.addLayer(mScrewLayer);

        mBrightnessLayer = new BrightnessLayer();
        mWatchFace.addLayer(mBrightnessLayer);

        // Registered only after every layer field is assigned, because the listener reaches
        // mSecondTimeLayer and mNameLayer and then calls updateLayout, which touches nearly all of
        // them.
        mSettingsStore.registerListener(mSettingsStoreListener);

        requestBatteryLevelUpdates();

        // Applies the stored color, shape and dimmed-mode settings so the first frame does not
        // show the defaults set above.
        updateLayout();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The null check covers a service destroyed before onCreate reached the settings store
        // assignment.
        if (mSettingsStore != null) {
            mSettingsStore.unregisterListener(mSettingsStoreListener);
        }
    }

    @Override
    protected void onApplyWindowInsets(WindowInsets insets) {
        // The shadow layer's drawable is always the round shadow, so it is shown only on round
        // screens and hidden on rectangular ones.
        if (insets.isRound()) {
            mIndicatorsShadowLayer.setVisible(true);
        } else {
            mIndicatorsShadowLayer.setVisible(false);
        }

        // Re-run so the round or rect background and indicator drawables match the shape the
        // insets report.
        updateLayout();
    }

    @Override
    protected void prepareStyle(WatchFaceStyle.Builder builder) {
        super.prepareStyle(builder);

        builder.setStatusBarGravity(Gravity.CENTER);
    }

    @Override
    protected void onWeatherStoreUpdated(WeatherStore weatherStore) {
        super.onWeatherStoreUpdated(weatherStore);

        // Invalidation is needed so the new weather appears without waiting for the next scheduled
        // redraw.
        mWeatherLayer.setWeather(weatherStore.getTemperature(), weatherStore.getWeatherIcon(null));

        mWatchFace.invalidateWatchFace();
    }

    @Override
    protected void onPhoneBatteryStoreUpdated(BatteryStore batteryStore) {
        super.onPhoneBatteryStoreUpdated(batteryStore);

        // Same as the weather callback: store the level, then force a redraw.
        mBatteryLayer.setPhoneBatteryLevel(batteryStore.getPhoneBatteryLevel(1f));

        mWatchFace.invalidateWatchFace();
    }

    @Override
    protected void onTemperatureFormatChanged(TemperatureFormat temperatureFormat) {
        super.onTemperatureFormatChanged(temperatureFormat);
        Log.i("robin", "on temperature format changed");

        // Only the weather layer formats temperatures, so it is the only layer told of the change.
        mWeatherLayer.setTemperatureFormat(temperatureFormat);
    }

    /**
     * Runs for local and remote updates alike, since the flag is ignored. Time zone and name are
     * pushed before updateLayout, and invalidation comes last so one redraw shows all changes
     * together.
     */
    private final DataItemStore.DataItemStoreListener mSettingsStoreListener = new DataItemStore.DataItemStoreListener() {
        @Override
        public void onDataItemStoreUpdated(boolean local) {
            mSecondTimeLayer.setTimeZoneId(mSettingsStore.getSecondTimeTimeZone());

            mNameLayer.setText(mSettingsStore.getName());

            updateLayout();

            mWatchFace.invalidateWatchFace();
        }
    };

    /**
     * Rebuilds all settings-driven layer state from scratch, so it is safe to call repeatedly. It
     * needs every layer field non-null and mSettingsStore assigned, which onCreate guarantees
     * before its first call.
     */
    private void updateLayout() {
        // When true, every layer uses one drawable for both modes and the information layers stay
        // visible when dimmed. When false, separate ambient drawables are used and only the dimmed
        // date layer shows extra information in dimmed mode.
        boolean removeDimmedMode = mSettingsStore.isMinimalDimmedModeDisabled();

        // Unknown colors fall back: a stored value such as "#123456" that has no entry makes get
        // return null, and the default key is used instead.
        mCurrentStyle = COLOR_STYLE_MAP.get(mSettingsStore.getColor(DEFAULT_COLOR_ID));
        if (mCurrentStyle == null) {
            mCurrentStyle = COLOR_STYLE_MAP.get(DEFAULT_COLOR_ID);
        }

        // These layers were built with the style from onCreate and only follow a color change
        // through updateStyle.
        mBatteryLayer.updateStyle(mScaledDrawable, mCurrentStyle);
        mDateLayer.updateStyle(mScaledDrawable, mCurrentStyle);
        mWeatherLayer.updateStyle(mScaledDrawable, mCurrentStyle);
        mSecondTimeLayer.updateStyle(mScaledDrawable, mCurrentStyle);
        mGlowLayer.setDrawable(getScaledDrawable(mCurrentStyle.getGlowRes()));

        mSecondTimeLayer.setVisible(mSettingsStore.isSecondTimeEnabled());
        mWeatherLayer.setVisible(mSettingsStore.isShowWeather());

        // Removing the background takes precedence over the round or rect choice.
        if (mSettingsStore.getRemoveBg()) {
            mBackgroundLayer.setDrawable(null);
        } else if (isRound()) {
            mBackgroundLayer.setDrawable(getScaledDrawable(mCurrentStyle.getBgRoundRes()));
        } else {
            mBackgroundLayer.setDrawable(getScaledDrawable(mCurrentStyle.getBgRectRes()));
        }

        if (removeDimmedMode) {
            // setDrawable gives one drawable for both active and dimmed modes, unlike the separate
            // active and dimmed setters in the else branch.
            mScrewLayer.setDrawable(getScaledDrawable(R.drawable.middle));
            mHourHandLayer.setDrawable(getScaledDrawable(R.drawable.hours));
            mMinuteHandLayer.setDrawable(getScaledDrawable(mCurrentStyle.getMinutesRes()));
            mIndicatorsShadowLayer.setDrawable(getScaledDrawable(R.drawable.indicators_round_shadow));

            mDateLayer.setVisibleWhenDimmed(true);
            mBatteryLayer.setVisibleWhenDimmed(true);
            mWeatherLayer.setVisibleWhenDimmed(true);
            mSecondTimeLayer.setVisibleWhenDimmed(true);
            // The regular date layer stays visible when dimmed here, so the dimmed date layer is
            // hidden in both modes to avoid showing the date twice.
            mDimmedDateLayer.setVisibleWhenActive(false);
            mDimmedDateLayer.setVisibleWhenDimmed(false);

            if (isRound()) {
                mIndicatorsLayer.setDrawable(getScaledDrawable(R.drawable.indicators_round));
                mIndicatorsTopLayer.setDrawable(getScaledDrawableWithColor(R.drawable.indicators_round_12, mCurrentStyle.getColorInt()));
                // The seconds indicator gets a single drawable in both branches; it stays hidden
                // when dimmed through the setVisibleWhenDimmed(false) call in onCreate.
                mSecondsIndicatorsLayer.setIndicatorsDrawable(getScaledDrawableWithColor(R.drawable.indicators_round_highlighted, mCurrentStyle.getColorInt()));
            } else {
                mIndicatorsLayer.setDrawable(getScaledDrawable(R.drawable.indicators_rect));
                mIndicatorsTopLayer.setDrawable(getScaledDrawableWithColor(R.drawable.indicators_rect_12, mCurrentStyle.getColorInt()));
                mSecondsIndicatorsLayer.setIndicatorsDrawable(getScaledDrawableWithColor(R.drawable.indicators_rect_highlighted, mCurrentStyle.getColorInt()));
            }
        } else {
            // ACTIVE
            mScrewLayer.setActiveDrawable(getScaledDrawable(R.drawable.middle));
            mHourHandLayer.setActiveDrawable(getScaledDrawable(R.drawable.hours));
            mMinuteHandLayer.setActiveDrawable(getScaledDrawable(mCurrentStyle.getMinutesRes()));
            mIndicatorsShadowLayer.setActiveDrawable(getScaledDrawable(R.drawable.indicators_round_shadow));

            // In this mode the information layers disappear when dimmed and the dimmed date layer
            // takes their place.
            mDateLayer.setVisibleWhenDimmed(false);
            mBatteryLayer.setVisibleWhenDimmed(false);
            mWeatherLayer.setVisibleWhenDimmed(false);
            mSecondTimeLayer.setVisibleWhenDimmed(false);
            mDimmedDateLayer.setVisibleWhenActive(false);
            mDimmedDateLayer.setVisibleWhenDimmed(true);

            if (isRound()) {
                mIndicatorsLayer.setActiveDrawable(getScaledDrawable(R.drawable.indicators_round));
                mIndicatorsTopLayer.setActiveDrawable(getScaledDrawableWithColor(R.drawable.indicators_round_12, mCurrentStyle.getColorInt()));
                mSecondsIndicatorsLayer.setIndicatorsDrawable(getScaledDrawableWithColor(R.drawable.indicators_round_highlighted, mCurrentStyle.getColorInt()));
            } else {
                mIndicatorsLayer.setActiveDrawable(getScaledDrawable(R.drawable.indicators_rect));
                mIndicatorsTopLayer.setActiveDrawable(getScaledDrawableWithColor(R.drawable.indicators_rect_12, mCurrentStyle.getColorInt()));
                mSecondsIndicatorsLayer.setIndicatorsDrawable(getScaledDrawableWithColor(R.drawable.indicators_rect_highlighted, mCurrentStyle.getColorInt()));
            }

            // DIMMED
            mMinuteHandLayer.setDimmedDrawable(getScaledDrawable(R.drawable.minutes_ambient));
            mScrewLayer.setDimmedDrawable(getScaledDrawable(R.drawable.middle_ambient));
            mHourHandLayer.setDimmedDrawable(getScaledDrawable(R.drawable.hours_ambient));
            // No dimmed drawable for the shadow or the colored top indicators, so those layers
            // show nothing in dimmed mode.
            mIndicatorsShadowLayer.setDimmedDrawable(null);

            if (isRound()) {
                mIndicatorsLayer.setDimmedDrawable(getScaledDrawable(R.drawable.indicators_round_ambient));
                mIndicatorsTopLayer.setDimmedDrawable(null);
            } else {
                mIndicatorsLayer.setDimmedDrawable(getScaledDrawable(R.drawable.indicators_rect_ambient));
                mIndicatorsTopLayer.setDimmedDrawable(null);
            }
        }

        // Brightness for both modes is set regardless of which dimmed scheme was chosen above.
        mBrightnessLayer.setActiveBrightnessLevel(mSettingsStore.getActiveBrightness());
        mBrightnessLayer.setDimmedBrightnessLevel(mSettingsStore.getAmbientBrightness());

    }

    @Override
    protected void onBatteryLevelChanged(float percentage) {
        super.onBatteryLevelChanged(percentage);

        // The watch level is only stored here, and no invalidation is requested, unlike the phone
        // battery callback.
        mBatteryLayer.setWatchBatteryLevel(percentage);
    }
}
