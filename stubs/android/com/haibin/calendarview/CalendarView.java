// Stand-in for the calendar view library: a month grid of day cells where a tap selects or deselects a day (multi-select).
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class CalendarView extends LinearLayout {

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnCalendarMultiSelectListener {
        /**
         * This stub never calls this, since it has no date range; in the library it fires when a
         * tapped day lies outside the range set on the view.
         */
        void onCalendarMultiSelectOutOfRange(Calendar calendar);

        void onMultiSelectOutOfSize(Calendar calendar, int maxSize);

        void onCalendarMultiSelect(Calendar calendar, int curSize, int maxSize);
    }

    public interface OnCalendarInterceptListener {
        boolean onCalendarIntercept(Calendar calendar);

        void onCalendarInterceptClick(Calendar calendar, boolean isClick);
    }

    private static final String[] WEEK_DAYS = {"日", "一", "二", "三", "四", "五", "六"};
    private static final int SELECTED_COLOR = Color.rgb(255, 140, 0);

    /** Selected days by yyyymmdd, so they come out in date order. */
    private final TreeMap<Integer, Calendar> selected = new TreeMap<>();
    private int maxMultiSelectSize = Integer.MAX_VALUE;
    private int shownYear = getCurYear();
    private int shownMonth = getCurMonth();
    private OnMonthChangeListener monthChangeListener;
    private OnCalendarMultiSelectListener multiSelectListener;
    private OnCalendarInterceptListener interceptListener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // app:max_multi_select_size in the layout caps the selection, as in the library.
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("max_multi_select_size".equals(attrs.getAttributeName(i))) {
                maxMultiSelectSize = attrs.getAttributeIntValue(i, maxMultiSelectSize);
            }
        }
        showMonth();
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthChangeListener = listener;
    }

    public void setOnCalendarMultiSelectListener(OnCalendarMultiSelectListener listener) {
        multiSelectListener = listener;
    }

    /** Days the listener intercepts are greyed out and cannot be selected. */
    public void setOnCalendarInterceptListener(OnCalendarInterceptListener listener) {
        interceptListener = listener;
        showMonth();
    }

    /** Today's year. */
    public int getCurYear() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
    }

    /** Today's month, 1-12. */
    public int getCurMonth() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.MONTH) + 1;
    }

    /**
     * smoothScroll is ignored here and the grid is simply rebuilt for the other month, unlike the
     * library, which animates the page change when it is true.
     */
    public void scrollToPre(boolean smoothScroll) {
        moveMonths(-1);
    }

    /**
     * As with scrollToPre, smoothScroll is ignored in this stub, while the library animates the
     * move to the next month when it is true.
     */
    public void scrollToNext(boolean smoothScroll) {
        moveMonths(1);
    }

    /** The selected days in date order. */
    public List<Calendar> getMultiSelectCalendars() {
        return new ArrayList<>(selected.values());
    }

    /** Marks the days as selected without consulting the listeners or the cap. */
    public void putMultiSelect(Calendar... calendars) {
        for (Calendar calendar : calendars) {
            if (calendar != null && !selected.containsKey(keyOf(calendar))) {
                selected.put(keyOf(calendar), calendar);
            }
        }
        showMonth();
    }

    private void moveMonths(int delta) {
        int index = shownYear * 12 + shownMonth - 1 + delta;
        shownYear = index / 12;
        shownMonth = index % 12 + 1;
        showMonth();
        if (monthChangeListener != null) {
            monthChangeListener.onMonthChange(shownYear, shownMonth);
        }
    }

    private void onDayClick(Calendar calendar) {
        if (interceptListener != null && interceptListener.onCalendarIntercept(calendar)) {
            interceptListener.onCalendarInterceptClick(calendar, true);
            return;
        }
        int key = keyOf(calendar);
        if (selected.containsKey(key)) {
            selected.remove(key);
        } else {
            if (selected.size() >= maxMultiSelectSize) {
                if (multiSelectListener != null) {
                    multiSelectListener.onMultiSelectOutOfSize(calendar, maxMultiSelectSize);
                }
                return;
            }
            selected.put(key, calendar);
        }
        showMonth();
        if (multiSelectListener != null) {
            multiSelectListener.onCalendarMultiSelect(calendar, selected.size(), maxMultiSelectSize);
        }
    }

    /** Rebuilds the grid: a week-day header, then the shown month's days in rows from Sunday. */
    private void showMonth() {
        removeAllViews();
        LinearLayout header = newRow();
        for (String weekDay : WEEK_DAYS) {
            TextView cell = newCell();
            cell.setText(weekDay);
            cell.setTextColor(Color.GRAY);
            header.addView(cell);
        }
        addView(header);
        java.util.Calendar first = java.util.Calendar.getInstance();
        first.clear();
        first.set(shownYear, shownMonth - 1, 1);
        int offset = first.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY;
        int days = first.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        LinearLayout row = null;
        for (int cellIndex = 0; cellIndex < offset + days; cellIndex++) {
            if (cellIndex % 7 == 0) {
                row = newRow();
                addView(row);
            }
            TextView cell = newCell();
            int day = cellIndex - offset + 1;
            if (day >= 1) {
                final Calendar calendar = new Calendar();
                calendar.setYear(shownYear);
                calendar.setMonth(shownMonth);
                calendar.setDay(day);
                cell.setText(String.valueOf(day));
                if (selected.containsKey(keyOf(calendar))) {
                    cell.setTextColor(Color.WHITE);
                    cell.setBackgroundColor(SELECTED_COLOR);
                } else if (interceptListener != null && interceptListener.onCalendarIntercept(calendar)) {
                    cell.setTextColor(Color.LTGRAY);
                } else {
                    cell.setTextColor(Color.DKGRAY);
                }
                cell.setOnClickListener(v -> onDayClick(calendar));
            }
            row.addView(cell);
        }
        // Pads the last week so its days stay in their columns.
        while (row != null && row.getChildCount() < 7) {
            row.addView(newCell());
        }
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        return row;
    }

    private TextView newCell() {
        TextView cell = new TextView(getContext());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        cell.setLayoutParams(new LayoutParams(0, height, 1f));
        cell.setGravity(Gravity.CENTER);
        cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        return cell;
    }

    private static int keyOf(Calendar calendar) {
        return calendar.getYear() * 10000 + calendar.getMonth() * 100 + calendar.getDay();
    }
}
