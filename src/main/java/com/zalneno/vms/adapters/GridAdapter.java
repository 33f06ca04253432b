/*
 * Fills a month calendar grid, with one cell per Date in monthlyDates. Each cell shows the day
 * number and is greyed when it falls outside the month and year of currentDate. Sundays get red
 * numbers. In-month cells with a matching event get a coloured background: pink when the event
 * date is today, teal otherwise. Event dates are "dd-MM-yyyy" strings parsed with sdf. The super
 * constructor is given no list, so getCount, getItem and getPosition all read monthlyDates. Each
 * cell scans every event.
 */
package com.zalneno.vms.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.vms.R;
import com.zalneno.vms.models.EventObjects;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTimeComparator;

public class GridAdapter extends ArrayAdapter {

    private static final String TAG = GridAdapter.class.getSimpleName();
    /**
     * These are the cells in grid order; entries outside currentDate's month are drawn greyed.
     */
    private List<Date> monthlyDates;
    private List<EventObjects> allEvents;
    /**
     * Only its month and year are read, to decide which cells belong to the displayed month.
     */
    private Calendar currentDate;
    private LayoutInflater mInflater;
    /**
     * Pattern "dd-MM-yyyy", used both to parse event dates and to format today's date for the
     * string match in getView.
     */
    SimpleDateFormat sdf;
    /**
     * The comparison is date-only, so two Dates on the same day match whatever their times.
     */
    private DateTimeComparator comparator;

    public GridAdapter(Context context, List<Date> monthlyDates, Calendar currentDate, List<EventObjects> allEvents) {
        super(context, R.layout.single_cell_layout);
        this.monthlyDates = monthlyDates;
        this.currentDate = currentDate;
        this.allEvents = allEvents;
        mInflater = LayoutInflater.from(context);
        comparator = DateTimeComparator.getDateOnlyInstance();

        sdf = new SimpleDateFormat("dd-MM-yyyy");
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        Date mDate = monthlyDates.get(i);
        Calendar dateCal = Calendar.getInstance();
        dateCal.setTime(mDate);
        int dayValue = dateCal.get(Calendar.DAY_OF_MONTH);
        int dayOfWeek = dateCal.get(Calendar.DAY_OF_WEEK);
        // Calendar.MONTH is zero-based, so 1 is added; January is 0 and becomes 1. Both sides of
        // the month check add 1, so they stay consistent.
        int displayMonth = dateCal.get(Calendar.MONTH) + 1;
        int displayYear = dateCal.get(Calendar.YEAR);
        int currentMonth = currentDate.get(Calendar.MONTH) + 1;
        int currentYear = currentDate.get(Calendar.YEAR);
        // A recycled cell may be another day's, so its text colour and background are reset below.
        if (view == null) {
            view = mInflater.inflate(R.layout.single_cell_layout, viewGroup, false);
        }

        LinearLayout mainLayout = (LinearLayout) view.findViewById(R.id.single_cell_main_layout);
        View disabledView = view.findViewById(R.id.disabled_view);

        TextView plainText = (TextView) view.findViewById(R.id.calendar_date_id);
        LinearLayout eventsWrapper = (LinearLayout) view.findViewById(R.id.event_wrapper);


        // The colour and background are reset before the rules below apply their own.
        plainText.setText(String.valueOf(dayValue));
        plainText.setTextColor(ContextCompat.getColor(getContext(), R.color.textDark));
        mainLayout.setBackgroundResource(0);


        // Days outside the displayed month are greyed out
        if (displayMonth == currentMonth && displayYear == currentYear) {
            disabledView.setVisibility(View.GONE);
            if(dayOfWeek == Calendar.SUNDAY)
                plainText.setTextColor(Color.parseColor("#EA394D"));
        } else {
            disabledView.setVisibility(View.VISIBLE);
            if(dayOfWeek == Calendar.SUNDAY)
                plainText.setTextColor(Color.parseColor("#EA394D"));
        }

        LinearLayout dateBackground = (LinearLayout) view.findViewById(R.id.date_bg);
        TextView inner = (TextView) view.findViewById(R.id.event_id);
        // cal is reused for each event's parsed date, and curDate holds the current moment for the
        // today check.
        Calendar cal = Calendar.getInstance();
        Calendar curDate = Calendar.getInstance();
        for (int j = 0; j < allEvents.size(); j++) {
            try {
                // An event whose date does not parse is skipped.
                cal.setTime(sdf.parse(allEvents.get(j).getEventDate()));
            } catch (ParseException e) {
                e.printStackTrace();
                continue;
            }

            // This prefilter skips events from other months; for example, an event in March never
            // touches an April cell.
            if (displayMonth == (cal.get(Calendar.MONTH) + 1) && displayYear == cal.get(Calendar.YEAR)) {
                Date date = null;
                try {
                    // The same string was already parsed successfully above, so this second parse
                    // yields the event's full Date.
                    date = sdf.parse(allEvents.get(j).getEventDate());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Highlight enabled cells that have an event on this day
                if (comparator.compare(mDate, date) == 0 && disabledView.getVisibility() == View.GONE) {

                    // Today is matched by string, comparing the event's text with today formatted
                    // by the same pattern; a match gets pink, any other matching event gets teal.
                    if (allEvents.get(j).getEventDate().equalsIgnoreCase(sdf.format(curDate.getTime()))) {
                        inner.setTextColor(Color.parseColor("#e41a4c"));
                        mainLayout.setBackgroundColor(Color.parseColor("#EF4172"));
                        plainText.setTextColor(Color.parseColor("#FFFFFF"));
                    } else {
                        inner.setTextColor(Color.parseColor("#e41a4c"));
                        mainLayout.setBackgroundColor(Color.parseColor("#008577"));
                        plainText.setTextColor(Color.parseColor("#FFFFFF"));
                    }
                }
            }
        }


        return view;
    }

    @Override
    public int getCount() {
        // There is one cell per date, so the count is the number of dates.
        return monthlyDates.size();
    }

    @Override
    public Object getItem(int position) {
        return monthlyDates.get(position);
    }

    @Override
    public int getPosition(Object item) {
        // indexOf matches with Date.equals and returns -1 for a date not in the grid.
        return monthlyDates.indexOf(item);
    }
}
