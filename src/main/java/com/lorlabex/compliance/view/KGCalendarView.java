/*
 * Builds a three-wheel date picker for year, month and day whose selection cannot go past today. A
 * translucent band is added first, so it sits behind a horizontal row of three KGNumberPicker
 * wheels and marks their middle row. One shared Calendar supplies today's year, month and day when
 * the fields are initialised. getMonthLastDay later reuses that Calendar to count the days in a
 * month, so after construction it no longer holds today. The year and month listeners keep the
 * month and day maxima in step with the chosen year and month, and getValue reads the three wheels
 * back.
 */
package com.lorlabex.compliance.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import com.lorlabex.compliance.util.ScaleUtil;
import com.lorlabex.tools.KGTools;

import java.util.Calendar;

public class KGCalendarView extends RelativeLayout {
    /**
     * Read for today's values before any other use. getMonthLastDay later overwrites its year,
     * month and date, which is why the today fields below copy their values out here instead of
     * reading the calendar again.
     */
    private Calendar calendar = Calendar.getInstance();
    private int todayYear = calendar.get(Calendar.YEAR);
    /**
     * Calendar.MONTH counts from 0, so one is added to match the wheel's 1 to 12 range; for
     * example a zero-based 4 becomes month 5.
     */
    private int todayMonth = calendar.get(Calendar.MONTH) + 1;
    private int todayDay = calendar.get(Calendar.DAY_OF_MONTH);

    private KGNumberPicker yearPicker, monthPicker, dayPicker;

    public KGCalendarView(Context context) {
        super(KGTools.getActivity());

        View selectedBand = new View(context);
        // The 54-unit height is scaled through ScaleUtil. Centred vertically, the band lines up
        // with the wheels' middle row, and because it is added before the pickers it is drawn
        // beneath them.
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, realSize(54));
        rl.addRule(RelativeLayout.CENTER_VERTICAL);
        selectedBand.setBackgroundColor(Color.parseColor("#EE45341E"));
        addView(selectedBand, rl);

        LinearLayout llPickers = new LinearLayout(context);
        rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(llPickers, rl);

        yearPicker = new KGNumberPicker(context);
        yearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS); //禁止输入框获取焦点
        yearPicker.setMinValue(1900); //设置滚轮年份最小值
        // This runs before getMonthLastDay first moves the shared calendar, so the maximum is
        // still the current year.
        yearPicker.setMaxValue(calendar.get(Calendar.YEAR)); //设置滚轮年份最大值
        yearPicker.setValue(1990); //设置滚轮当前值
        yearPicker.setWrapSelectorWheel(false);

        // A width of 1 with equal weights lets the row split its space into equal thirds, so the
        // wheels' own widths do not decide the layout.
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
        ll.weight = 0.33f;
        // A start margin on the year wheel and an end margin on the day wheel inset the row from
        // both sides. setMarginStart and setMarginEnd exist only from API 17, so older systems get
        // no inset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ll.setMarginStart(ScaleUtil.INSTANCE().realSize(150));
        }
        llPickers.addView(yearPicker, ll);

        monthPicker = new KGNumberPicker(context);
        monthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        monthPicker.setValue(1);
        monthPicker.setWrapSelectorWheel(false);

        ll = new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
        ll.weight = 0.33f;
        llPickers.addView(monthPicker, ll);

        dayPicker = new KGNumberPicker(context);
        dayPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        dayPicker.setMinValue(1);
        // Starts at the length of the month the year and month pickers show.
        dayPicker.setMaxValue(getMonthLastDay(yearPicker.getValue(), monthPicker.getValue()));
        dayPicker.setWrapSelectorWheel(false);

        ll = new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
        ll.weight = 0.33f;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ll.setMarginEnd(ScaleUtil.INSTANCE().realSize(150));
        }
        llPickers.addView(dayPicker, ll);

        initDateLimit();
    }

    /**
     * Caps the wheels so that no date after today can be picked. NumberPicker.setMaxValue pulls a
     * current value above the new maximum down to it, which is why the month is read again after
     * its maximum changes. For example, with today in month 5 and the month wheel at 9, moving the
     * year to today's year lowers the month to 5; that now equals todayMonth, so days are limited
     * to todayDay.
     */
    private void initDateLimit() {
        //只能选择当前时间前的时间
        yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (newVal == todayYear) {
                    monthPicker.setMaxValue(todayMonth);
                    if (monthPicker.getValue() == todayMonth) {
                        dayPicker.setMaxValue(todayDay);
                    } else {
                        dayPicker.setMaxValue(getMonthLastDay(newVal, monthPicker.getValue()));
                    }
                } else {
                    monthPicker.setMaxValue(12);
                    // Any other year allows all twelve months and the full month length, which
                    // also updates February's length when moving between leap and common years.
                    dayPicker.setMaxValue(getMonthLastDay(newVal, monthPicker.getValue()));
                }
            }
        });
        monthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // The day cap is today's day only when both the year and the month are today's;
                // otherwise it is the full length of the chosen month.
                if (yearPicker.getValue() == todayYear && newVal == todayMonth) {
                    dayPicker.setMaxValue(todayDay);
                } else {
                    dayPicker.setMaxValue(getMonthLastDay(yearPicker.getValue(), newVal));
                }
            }
        });
    }

    /**
     * 获取月份的最大天数
     */
    private int getMonthLastDay(int year, int month) {
        // Sets day 1 of the given month, then rolls the date back by one. Roll wraps within the
        // month without changing the month, so it lands on the last day; for month 2 of a leap
        // year this gives 29. The month is 1-based and is shifted by one for Calendar.MONTH, and
        // the shared calendar is left on that last day.
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DATE, 1);
        calendar.roll(Calendar.DATE, -1);
        return calendar.get(Calendar.DATE);
    }

    /**
     * Returns the year, the month from 1 to 12 and the day, in that order, straight from the
     * wheels.
     */
    public int[] getValue() {
        return new int[]{yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue()};
    }

    private int realSize(float f) {
        return ScaleUtil.INSTANCE().realSize(f);
    }

    private float realSizeF(float f) {
        return ScaleUtil.INSTANCE().realSizeF(f);
    }
}
