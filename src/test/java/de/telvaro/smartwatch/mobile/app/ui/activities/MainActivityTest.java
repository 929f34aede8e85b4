/*
 * Drives the companion app's MainActivity under Robolectric as a user would: each test starts it
 * with WATCH_NODE as peer, changes preferences through their listeners or dialogs, and then checks
 * what reached the watch, the summaries shown, toasts, dialogs or started intents. Work the
 * activity does later is awaited either by idle, which advances the main looper's clock by a
 * second, or by waitUntil with a condition. Settings sent to the watch are decoded from the last
 * message as a DataMap, where short keys such as v_d each hold one setting.
 */
package de.telvaro.smartwatch.mobile.app.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.DialogPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import co.caldevo.library.SmartWatchTestCase;
import co.caldevo.library.model.TemperatureFormat;
import co.caldevo.odyssey.watch.face.R;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;

import de.telvaro.smartwatch.mobile.app.WatchApplication;
import de.telvaro.smartwatch.mobile.app.model.SettingsStore;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends SmartWatchTestCase {

    private final WatchApplication mApp = (WatchApplication) RuntimeEnvironment.getApplication();

    /**
     * Advances fake time by one second and runs every task due by then, delayed ones included.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Changes a preference as its widget or dialog does. */
    private static void change(MainActivity activity, String title, Object value) {
        // Calling the listener directly bypasses the widget and dialog; the listener must return
        // true, that is accept the value, or the test fails.
        final Preference preference = CompanionApp.preference(activity, title);
        assertTrue(preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value));
    }

    /** The settings the watch received. */
    private static DataMap received() throws InterruptedException {
        // Only the last message counts, so earlier ones from the same change are ignored; it must
        // carry the settings path before its bytes are read as a DataMap.
        final List<MessageEvent> messages = awaitMessages(WATCH_NODE);
        assertEquals(SettingsStore.PATH, messages.get(messages.size() - 1).getPath());
        return DataMap.fromByteArray(messages.get(messages.size() - 1).getData());
    }

    private static Dialog showDialog(Preference preference) throws Exception {
        // showDialog(Bundle) is protected in DialogPreference, so it is called by reflection; a
        // null bundle opens it without saved state, and idling lets it appear before getDialog
        // returns it.
        final Method showDialog = DialogPreference.class.getDeclaredMethod("showDialog", Bundle.class);
        showDialog.setAccessible(true);
        showDialog.invoke(preference, (Object) null);
        idle();
        return ((DialogPreference) preference).getDialog();
    }

    @Test
    public void startShowsTwoTabsThatFollowThePagerAndConnects() {
        final ActivityController<MainActivity> controller = CompanionApp.start(WATCH_NODE);
        final MainActivity activity = controller.get();
        final ActionBar actionBar = activity.getActionBar();
        final ViewPager pager = activity.findViewById(R.id.activity_main_view_pager);

        assertEquals(2, actionBar.getTabCount());
        assertEquals("Watchface", actionBar.getTabAt(0).getText());
        assertEquals("Settings", actionBar.getTabAt(1).getText());
        // Tabs and pager follow each other both ways: selecting tab 1 moves the pager, and moving
        // the pager back selects tab 0.
        actionBar.selectTab(actionBar.getTabAt(1));
        idle();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        idle();
        assertEquals(0, actionBar.getSelectedNavigationIndex());
        assertTrue(activity.getGoogleApiClient().isConnected());
        // Analytics: a session from onStart to onStop
        assertTrue(FlurryAgent.isSessionActive());
        // Pausing and stopping must end the analytics session and disconnect the Google API client
        // that start connected.
        controller.pause().stop();
        assertFalse(FlurryAgent.isSessionActive());
        assertFalse(activity.getGoogleApiClient().isConnected());
    }

    @Test
    public void failedConnectionShowsTheResolutionOrTheErrorDialog() {
        final MainActivity activity = CompanionApp.start(WATCH_NODE).get();
        final PendingIntent resolution = PendingIntent.getActivity(activity, 0, new Intent("resolve"), PendingIntent.FLAG_IMMUTABLE);

        // A result with a resolution starts its intent sender with request code 1001; a fresh
        // activity then gets one without, SERVICE_MISSING (code 1), which must show the error
        // dialog fragment tagged "errordialog".
        activity.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, resolution));
        assertEquals(1001, shadowOf(activity).getLastIntentSenderRequest().requestCode);

        final MainActivity other = CompanionApp.start(WATCH_NODE).get();
        other.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING, null));
        idle();
        assertNotNull(other.getFragmentManager().findFragmentByTag("errordialog"));
        assertEquals("Google Play services error (code 1).", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
    }

    @Test
    public void failedDataItemResultShowsTheToast() {
        final MainActivity activity = CompanionApp.start(WATCH_NODE).get();

        // An ERROR status on a data item result is enough to raise the toast.
        activity.onResult(new DataApi.DataItemResult() {
            @Override
            public Status getStatus() {
                return new Status(Status.ERROR, "failed");
            }
        });

        assertEquals("Couldn't communicate with watch.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void watchfaceTabShowsThePreviewAndOpensTheStoreLinks() {
        final MainActivity activity = CompanionApp.start(WATCH_NODE).get();
        final View page = CompanionApp.page(activity, 0).getView();

        assertNotNull(((ImageView) page.findViewById(R.id.activity_main_img_watch)).getDrawable());
        // Rate us must start an activity on the market URI of this package, and More faces one on
        // an http link.
        page.findViewById(R.id.activity_main_btn_rate_us).performClick();
        assertEquals(Uri.parse("market://details?id=co.caldevo.odyssey.watch.face"), shadowOf(activity).getNextStartedActivity().getData());
        page.findViewById(R.id.activity_main_btn_more_faces).performClick();
        assertEquals("http", shadowOf(activity).getNextStartedActivity().getData().getScheme());
    }

    @Test
    public void eachSettingIsCommittedToTheWatchAndSummariesFollow() throws Exception {
        Wearable.pairNode(WATCH_NODE);
        final MainActivity activity = CompanionApp.start(WATCH_NODE).get();
        final SettingsStore store = mApp.getSettingsStore();

        // Each setting is read back under its own key: colour v_d, ambient brightness v_b,
        // interactive brightness v_c, name v_e, minimal ambient v_a and stardust v_f.
        change(activity, "Customize color", "#caeb08");
        assertEquals("#caeb08", received().getString("v_d"));
        change(activity, "Brightness ambient mode", "3");
        assertEquals("3", received().getString("v_b"));
        change(activity, "Brightness interactive mode", "2");
        assertEquals("2", received().getString("v_c"));
        change(activity, "Change name", "APOLLO");
        assertEquals("APOLLO", received().getString("v_e"));
        change(activity, "Disable minimal ambient mode", true);
        assertTrue(received().getBoolean("v_a"));
        change(activity, "Remove stardust", true);
        assertTrue(received().getBoolean("v_f"));
        // Idled first so any posted summary updates have run; "#caeb08" must read as "Green", and
        // the interactive brightness must also land in the app's own SettingsStore.
        idle();

        assertEquals("Green", CompanionApp.preference(activity, "Customize color").getSummary());
        assertEquals("level: 3", CompanionApp.preference(activity, "Brightness ambient mode").getSummary());
        assertEquals("APOLLO", CompanionApp.preference(activity, "Change name").getSummary());
        assertTrue(((CheckBoxPreference) CompanionApp.preference(activity, "Remove stardust")).isChecked());
        assertEquals("2", store.getActiveBrightness());
    }

    @Test
    public void weatherAndSecondTimeExcludeEachOther() throws Exception {
        Wearable.pairNode(WATCH_NODE);
        final MainActivity activity = CompanionApp.start(WATCH_NODE).get();

        change(activity, "Weather information", true);
        final DataMap weatherOn = received();
        // Turning weather on sends v_j true together with v_i false, enables the unit and disables
        // the city picker.
        assertTrue(weatherOn.getBoolean("v_j"));
        assertFalse(weatherOn.getBoolean("v_i"));
        assertTrue(mApp.getPreferences().isWeatherCheckingOn());
        idle();
        assertTrue(CompanionApp.preference(activity, "Temperature unit").isEnabled());
        assertFalse(CompanionApp.preference(activity, "Select city for time zone").isEnabled());

        // Turning the second time on reverses this: v_i is sent true, and the app stops weather
        // checking.
        change(activity, "Second time zone", true);
        assertTrue(received().getBoolean("v_i"));
        assertFalse(mApp.getPreferences().isWeatherCheckingOn());
        // Unchecking the chosen one is refused: one of them is always on
        final Preference secondTime = CompanionApp.preference(activity, "Second time zone");
        assertFalse(secondTime.getOnPreferenceChangeListener().onPreferenceChange(secondTime, false));
    }

    @Test
    public void temperatureUnitGoesToThePeer() {
        Wearable.pairNode(WATCH_NODE);
        final MainActivity activity = CompanionApp.start(WATCH_NODE).get();

        change(activity, "Temperature unit", "cels");

        // The unit goes as a separate message whose bytes are the value itself, taken straight
        // from the node's queue rather than decoded as settings.
        assertEquals("cels", new String(Wearable.takeMessages(WATCH_NODE).get(0).getData()));
        assertEquals("Celsius", CompanionApp.preference(activity, "Temperature unit").getSummary());
    }

    @Test
    public void temperatureUnitAfterALauncherStartIsKeptOnThePhone() {
        Wearable.pairNode(WATCH_NODE);
        // A launcher start carries no peer id extra, so the unit must be saved only in the phone's
        // preferences, with nothing sent.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        idle();

        change(activity, "Temperature unit", "cels");

        assertEquals(TemperatureFormat.CELSIUS, mApp.getPreferences().getTemperatureFormat());
        assertTrue(Wearable.takeMessages(WATCH_NODE).isEmpty());
    }

    @Test
    public void withNoWatchReachableTheToastShows() throws Exception {
        final MainActivity activity = CompanionApp.start(WATCH_NODE).get();
        // With the client disconnected the settings commit cannot get through, and the toast
        // appears asynchronously, hence waitUntil.
        activity.getGoogleApiClient().disconnect();

        change(activity, "Change name", "APOLLO");
        waitUntil(() -> "Couldn't communicate with watch.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void settingsAreReloadedOnOpen() throws Exception {
        final SettingsStore saved = new SettingsStore(mApp);
        saved.setName("APOLLO");
        // The test waits until the commit has written data_item_store_settings, the file the next
        // activity start loads the name from asynchronously.
        saved.commit(connectedClient(mApp), null);
        waitUntil(() -> mApp.getFileStreamPath("data_item_store_settings").exists());

        final MainActivity activity = CompanionApp.start(WATCH_NODE).get();

        waitUntil(() -> "APOLLO".contentEquals(CompanionApp.preference(activity, "Change name").getSummary()));
    }

    @Test
    public void reloadErrorShowsTheToast() throws Exception {
        // A saved settings file that can't be read: reading /proc/self/mem at its start fails with an I/O error
        mApp.getFilesDir().mkdirs();
        // The link takes the name of the settings file the previous test waits for, so loading at
        // start reads from it.
        Files.createSymbolicLink(mApp.getFileStreamPath("data_item_store_settings").toPath(), Paths.get("/proc/self/mem"));

        CompanionApp.start(WATCH_NODE);

        waitUntil(() -> "Couldn't load settings.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void timeZonePickerFiltersAndSetsTheZone() throws Exception {
        Wearable.pairNode(WATCH_NODE);
        final MainActivity activity = CompanionApp.start(WATCH_NODE).get();
        final Preference picker = CompanionApp.preference(activity, "Select city for time zone");
        final AlertDialog dialog = (AlertDialog) showDialog(picker);
        final ListView list = dialog.getListView();
        final ListAdapter zones = list.getAdapter();
        // The unfiltered list must be sorted ascending by its display strings.
        for (int i = 1; i < zones.getCount(); i++) {
            assertTrue(zones.getItem(i - 1).toString().compareTo(zones.getItem(i).toString()) <= 0);
        }

        // Typing into the dialog's text field filters the list asynchronously; the wait accepts
        // any count from 1 to 9, and every remaining entry must contain "Tok".
        findEditText(dialog.getWindow().getDecorView()).setText("Tok");
        waitUntil(() -> zones.getCount() > 0 && zones.getCount() < 10);
        int tokyo = -1;
        for (int i = 0; i < zones.getCount(); i++) {
            assertTrue(zones.getItem(i).toString().contains("Tok"));
            if ("Tokyo, Asia".equals(zones.getItem(i).toString())) {
                tokyo = i;
            }
        }
        // Clicking the "Tokyo, Asia" entry must make it the summary and send the zone ID
        // Asia/Tokyo under v_h.
        list.performItemClick(null, tokyo, tokyo);

        assertEquals("Tokyo, Asia", picker.getSummary());
        assertEquals("Asia/Tokyo", received().getString("v_h"));
    }

    /**
     * Depth-first search of the view tree that returns the first EditText, or null when there is
     * none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void colorListShowsTheNineColorsAndReturnsTheChosenCode() throws Exception {
        Wearable.pairNode(WATCH_NODE);
        final MainActivity activity = CompanionApp.start(WATCH_NODE).get();
        final ListPreference colors = (ListPreference) CompanionApp.preference(activity, "Customize color");
        final AlertDialog dialog = (AlertDialog) showDialog(colors);
        final ListView list = dialog.getListView();

        assertEquals(9, list.getAdapter().getCount());
        // Entry 2 must be the view the adapter builds for Pink, drawn in its own colour
        // 0xffe80948; clicking it sends "#e80948" and closes the dialog.
        final TextView pink = (TextView) list.getAdapter().getView(2, null, list);
        assertEquals("Pink", pink.getText().toString());
        assertEquals(0xffe80948, pink.getCurrentTextColor());
        list.performItemClick(null, 2, 2);

        assertEquals("#e80948", received().getString("v_d"));
        assertFalse(dialog.isShowing());
    }
}
