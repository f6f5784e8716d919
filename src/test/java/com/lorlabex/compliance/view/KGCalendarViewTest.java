/*
 * Checks the three-wheel birthday picker: the date it opens on, and how the year, month and day
 * bounds shrink so that no future date can be chosen and each month shows its real length. Tests
 * find the wheels in view order (year, month, day) and move them through scroll. scroll calls the
 * picker's internal setter with notify set to true, so the view's change listener reacts as it
 * would to a real scroll.
 */
package com.lorlabex.compliance.view;

import android.view.View;
import android.widget.NumberPicker;

import com.lorlabex.SdkTestBase;

import org.junit.Test;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class KGCalendarViewTest extends SdkTestBase {

    /**
     * As a scroll of the wheel does: the value changes and the listener hears of it.
     */
    private static void scroll(NumberPicker picker, int value) {
        // Plain setValue does not notify the value-change listener, so the internal method is
        // called by reflection.
        ReflectionHelpers.callInstanceMethod(picker, "setValueInternal",
                ClassParameter.from(int.class, value), ClassParameter.from(boolean.class, true));
    }

    private static List<NumberPicker> pickers(KGCalendarView calendar) {
        List<View> views = new ArrayList<>();
        collect(calendar, views);
        List<NumberPicker> pickers = new ArrayList<>();
        for (View v : views) {
            if (v instanceof NumberPicker) {
                pickers.add((NumberPicker) v);
            }
        }
        return pickers;
    }

    @Test
    public void opensOnJanuary1990WithAllItsDaysInAShortMonth() {
        KGCalendarView calendar;
        // Today is pinned to a February by mocking only Calendar.getInstance while other Calendar
        // calls stay real; the day wheel still offers 31 days for the default January.
        try (MockedStatic<Calendar> today = Mockito.mockStatic(Calendar.class, Mockito.CALLS_REAL_METHODS)) {
            today.when(Calendar::getInstance).thenReturn(new GregorianCalendar(2026, Calendar.FEBRUARY, 10));
            calendar = new KGCalendarView(activity);
        }
        assertArrayEquals(new int[]{1990, 1, 1}, calendar.getValue());
        assertEquals(31, pickers(calendar).get(2).getMaxValue());
    }

    @Test
    public void noFutureDateAndMonthLengths() {
        KGCalendarView calendar = new KGCalendarView(activity);
        List<NumberPicker> pickers = pickers(calendar);
        NumberPicker year = pickers.get(0), month = pickers.get(1), day = pickers.get(2);
        LocalDate today = LocalDate.now();
        assertEquals(today.getYear(), year.getMaxValue());

        // Month goes to 12 first, then the year moves to the current one, so the month is clamped
        // down to today's month and the day limit to today's day.
        scroll(month, 12);
        scroll(year, today.getYear());
        assertEquals(today.getMonthValue(), month.getMaxValue());
        assertEquals(today.getMonthValue(), month.getValue());
        assertEquals(today.getDayOfMonth(), day.getMaxValue());

        // 2000 is a leap year, giving February 29 days; 1999 gives 28.
        scroll(year, 2000);
        assertEquals(12, month.getMaxValue());
        scroll(month, 2);
        assertEquals(29, day.getMaxValue());
        scroll(year, 1999);
        assertEquals(28, day.getMaxValue());
        scroll(day, 28);
        assertArrayEquals(new int[]{1999, 2, 28}, calendar.getValue());

        // Returning to the current year and month restores today as the last selectable day.
        scroll(year, today.getYear());
        scroll(month, today.getMonthValue());
        assertEquals(today.getDayOfMonth(), day.getMaxValue());
    }
}
