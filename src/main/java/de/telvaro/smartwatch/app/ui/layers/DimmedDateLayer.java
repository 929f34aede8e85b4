package de.telvaro.smartwatch.app.ui.layers;

import co.caldevo.library.ui.views.layers.DayOfWeekLayer;

import java.util.Calendar;

/**
 * The date of the minimal ambient mode: day of the week and day of the month, e.g. "THU 10".
 */
public class DimmedDateLayer extends DayOfWeekLayer {

    @Override
    protected String getProperDate(Calendar calendar) {
        return super.getProperDate(calendar) + " " + calendar.get(Calendar.DAY_OF_MONTH);
    }
}
