/*
 * Draws a month grid of 42 day cells from the shared Calendar cursor cal and, when hosted in
 * CalendarActivity, lists a day's visitors below the grid when its cell is tapped. The XML
 * constructor inflates the layout, draws the current month with an empty event list and wires the
 * month buttons. The buttons only shift cal and hand it to the activity, so the grid and header
 * change only when setUpCalendarAdapter runs again with that month's events. Each redraw builds
 * new cells, a new adapter and a new tap listener and clears the event panel, so taps match
 * against the latest list.
 */
package com.zalneno.vms.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalneno.vms.R;
import com.zalneno.vms.activities.CalendarActivity;
import com.zalneno.vms.adapters.EventsAdapter;
import com.zalneno.vms.adapters.GridAdapter;
import com.zalneno.vms.models.EventObjects;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTimeComparator;

public class CalendarCustomView extends LinearLayout{

    private ImageView previousButton,nextButton;
    private TextView currentDate;
    private StaticGridView calendarGridView;
    private Button addEventButton;
    private GridAdapter mAdapter;
    private int month, year;
    private Context context;
    private SimpleDateFormat formatter = new SimpleDateFormat("yyyy MMMM", Locale.ENGLISH);
    /**
     * Shared month cursor: the arrow buttons move it, and setUpCalendarAdapter reads it for the
     * header, the cells and the adapter. It starts at the current date and time.
     */
    private Calendar cal = Calendar.getInstance(Locale.ENGLISH);
    private static final String TAG = CalendarCustomView.class.getSimpleName();
    /**
     * 42 cells make six rows of seven days, enough for any month: a 31-day month whose 1st falls
     * on Saturday needs 6 leading cells plus 31, which is 37.
     */
    private static final int MAX_CALENDAR_COLUMN = 42 ;
    List<Date> dayValueInCells;
    List<View> mViewList;
    LinearLayout mEventsLayout;
    private LinearLayout mMainLayout;
    private ScrollView mScrollView;
    List<EventObjects> mEvents = new ArrayList<>();

    /**
     * Compares only the calendar date and ignores the time of day. The cells carry the time-of-day
     * of cal, while parsed event dates fall at midnight, so a full timestamp comparison would
     * never match.
     */
    DateTimeComparator comparator = DateTimeComparator.getDateOnlyInstance();

    public CalendarCustomView(Context context) {
        super(context);
    }

    public CalendarCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initializeUILayout();

        // The grid is only drawn here when the host is CalendarActivity; in any other host the
        // cells stay empty until setUpCalendarAdapter is called.
        if(context instanceof CalendarActivity) {
            setUpCalendarAdapter(mEvents);
        }


        setPreviousButtonClickEvent(mEvents);
        setNextButtonClickEvent(mEvents);
    }

    public CalendarCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initializeUILayout(){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.calendar_layout, this);
        previousButton = (ImageView)view.findViewById(R.id.previous_month);
        nextButton = (ImageView)view.findViewById(R.id.next_month);
        currentDate = (TextView)view.findViewById(R.id.display_current_date);
        addEventButton = (Button)view.findViewById(R.id.add_calendar_event);
        calendarGridView = (StaticGridView)view.findViewById(R.id.calendar_grid);
        mEventsLayout = (LinearLayout) findViewById(R.id.event_list);
        mMainLayout = findViewById(R.id.activity_custom_calendar);
        mScrollView = findViewById(R.id.calendar_layout_scrollview);

        // fill the grid days, starting on the first day of the week containing the 1st of the month

        mViewList = new ArrayList<>();
        dayValueInCells = new ArrayList<>();
        // Cloning keeps cal on the displayed month while the copy is stepped back and forward to
        // fill the cells.
        Calendar mCal = (Calendar)cal.clone();
        mCal.set(Calendar.DAY_OF_MONTH, 1);
        int dayOfWeek = mCal.get(Calendar.DAY_OF_WEEK);
        mCal.add(Calendar.DAY_OF_MONTH, -(dayOfWeek - 1));
        while(dayValueInCells.size() < MAX_CALENDAR_COLUMN){
            dayValueInCells.add(mCal.getTime());
            mCal.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /**
     * Display the previous month on clicking previous button
     */
    private void setPreviousButtonClickEvent(final List<EventObjects> eventsList){
        previousButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calendar.add rolls the year over, so stepping back from January gives December
                // of the year before. The day-of-month in cal is kept or clamped, but only the
                // month and year matter to the grid.
                cal.add(Calendar.MONTH, -1);
                if(context instanceof CalendarActivity) {
                    ((CalendarActivity) context).callCalendarApi(cal);
                }
            }
        });
    }

    /**
     * Display the next month on clicking next button
     */
    private void setNextButtonClickEvent(final List<EventObjects> eventsList){
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stepping forward from December gives January of the next year. As with the
                // previous button, only cal moves here and nothing is redrawn.
                cal.add(Calendar.MONTH, 1);
                if(context instanceof CalendarActivity) {
                    ((CalendarActivity) context).callCalendarApi(cal);
                }
            }
        });
    }

    /**
     * Display the calendar of the current month.
     * @param eventsList: list of objects of all the events of this month
     */
    public void setUpCalendarAdapter(List<EventObjects> eventsList){
        List<Date> dayValueInCells = new ArrayList<>();
        Calendar mCal = (Calendar)cal.clone();
        mCal.set(Calendar.DAY_OF_MONTH, 1);
        int dayOfWeek = mCal.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK fixes Sunday at 1 in every locale, so the grid always begins on a Sunday.
        // For example, if the 1st is a Wednesday (4), the cursor moves back 3 days and the first
        // three cells show the previous month's last days.
        mCal.add(Calendar.DAY_OF_MONTH, -(dayOfWeek - 1));
        while(dayValueInCells.size() < MAX_CALENDAR_COLUMN){
            dayValueInCells.add(mCal.getTime());
            mCal.add(Calendar.DAY_OF_MONTH, 1);
        }

        Log.d(TAG, "Number of date " + dayValueInCells.size());
        // The header shows the year followed by the full English month name of cal.
        String sDate = formatter.format(cal.getTime());
        currentDate.setText(sDate);
        mAdapter = new GridAdapter(context, dayValueInCells, cal, eventsList);
        calendarGridView.setAdapter(mAdapter);

        // Clears the visitor list left from a tap in the previously shown month so it cannot sit
        // under the new grid.
        mEventsLayout.removeAllViews();
        setGridCellClickEvents(eventsList, dayValueInCells);
    }

    /**
     * Add onclick event to each of the date
     * If any event is present for that date box then those event will be displayed as a list
     * @param eventsList
     */
    private void setGridCellClickEvents(final List<EventObjects> eventsList, final List<Date> dayValueInCells){
        calendarGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Each tap starts from an empty panel, so a day with no events leaves nothing
                // shown.
                mEventsLayout.removeAllViews();

                // Event dates must be day-month-year with dashes; the formatter uses the device's
                // default locale and time zone.
                SimpleDateFormat mFormatter = new SimpleDateFormat("dd-MM-yyyy");
                if(context instanceof CalendarActivity) {
                    for (int itration = 0; itration < eventsList.size(); itration++) {
                        Date mDate = null;
                        // An event whose date does not parse is skipped.
                        try {
                            mDate = mFormatter.parse(eventsList.get(itration).getEventDate());
                        } catch (ParseException e) {
                            e.printStackTrace();
                            continue;
                        }
                        // i is the tapped cell's position and indexes the same 42-date list the
                        // adapter was built from, so the compared date is the one displayed in
                        // that cell.
                        int result = comparator.compare(dayValueInCells.get(i), mDate);
                        if (result == 0) {
                            // If the matching event has an empty visitor list, no rows are added,
                            // but the panel is still scrolled to and the loop still stops.
                            if (eventsList.get(itration).getmEventVisitorBeanList().size() > 0) {
                                EventsAdapter eventsAdapter = new EventsAdapter(context, eventsList.get(itration).getmEventVisitorBeanList());
                                // mViewList is reset only when there are rows to add, and then
                                // holds exactly the views just placed in the panel, each tagged
                                // with its position in the adapter.
                                mViewList.clear();
                                for (int pointer = 0; pointer < eventsAdapter.getCount(); pointer++) {
                                    View mSubView = eventsAdapter.getView(pointer, null, mEventsLayout);
                                    mSubView.setTag(pointer);
                                    mEventsLayout.addView(mSubView);
                                    mViewList.add(mSubView);
                                }
                            }
                            // Posting runs the scroll after this click handler returns, which
                            // gives the newly added rows a chance to be laid out before the
                            // panel's top is read.
                            mScrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    mScrollView.smoothScrollTo(0, mEventsLayout.getTop());
                                }
                            });
                            // Stops at the first event whose date matches, so when several events
                            // share a date, only the earliest in the list is shown.
                            break;
                        }
                    }
                }
            }
        });
    }

}
