package com.zalneno.vms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.vms.activities.CalendarActivity;
import com.zalneno.vms.activities.DashboardActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Issue 6, job 1: the security's calendar of appointments. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    private static final SimpleDateFormat HEADING = new SimpleDateFormat("yyyy MMMM", Locale.ENGLISH);

    private CalendarActivity calendar;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    /**
     * Appointments in next year's January (reached with the next arrow, so the month and year sent
     * turn over the year) highlight their days; tapping a day lists its visitors in time order,
     * "To Meet" falling back to the designation when the person has no phone; another day replaces
     * them; a month without appointments highlights nothing.
     */
    @Test
    public void calendarTileShowsAppointmentDaysAndTheirVisitorsMonthByMonth() throws Exception {
        Calendar january = Calendar.getInstance();
        january.set(january.get(Calendar.YEAR) + 1, Calendar.JANUARY, 1);
        String my = new SimpleDateFormat("MM-yyyy").format(january.getTime());
        book("Cal Alpha", "8100000001", "10-" + my + " 15:30", "1", "1", "3");
        book("Cal Beta", "8100000002", "10-" + my + " 09:00", "4", "2", "1");
        book("Cal Gamma", "8100000003", "20-" + my + " 11:00", "2", "3", "2");

        TestSupport.loggedInAs("3", "Ravi Gate", "Security");
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.activity_dashboard_ll_calendar).performClick();
        calendar = Robolectric.buildActivity(CalendarActivity.class, TestSupport.nextStarted(dashboard)).setup().get();
        Calendar shown = Calendar.getInstance();
        waitForHeading(shown);
        while (shown.get(Calendar.YEAR) != january.get(Calendar.YEAR) || shown.get(Calendar.MONTH) != Calendar.JANUARY) {
            shown.add(Calendar.MONTH, 1);
            calendar.findViewById(R.id.next_month).performClick();
            waitForHeading(shown);
        }
        assertTrue(highlightedDays().contains(10));
        assertTrue(highlightedDays().contains(20));

        List<String> rows = tapDay(10);
        assertEquals("10-" + my + " 09:00|Cal Beta|Purpose: Interview|No. of people: 1|To Meet: Reception( Front Desk )",
                rows.get(rows.indexOf("10-" + my + " 15:30|Cal Alpha|Purpose: Meeting|No. of people: 3|To Meet: Meera Iyer( 9876500001 )") - 1));
        rows = tapDay(20);
        assertTrue(rows.contains("20-" + my + " 11:00|Cal Gamma|Purpose: Delivery|No. of people: 2|To Meet: Sanjay Rao( 9876500002 )"));
        assertEquals(-1, String.join(",", rows).indexOf("Cal Alpha"));

        shown.add(Calendar.MONTH, 1);
        calendar.findViewById(R.id.next_month).performClick();
        waitForHeading(shown);
        assertEquals(new ArrayList<Integer>(), highlightedDays());
        assertEquals(0, ((LinearLayout) calendar.findViewById(R.id.event_list)).getChildCount());
    }

    private static void book(String name, String phone, String checkIn, String toMeet, String purpose, String people)
            throws Exception {
        TestSupport.post("save_appointment", "name", name, "phone_no", phone, "check_in", checkIn,
                "employee_id", toMeet, "purpose", purpose, "no_of_people", people, "visitor_type", "1");
    }

    private void waitForHeading(Calendar month) throws Exception {
        final String heading = HEADING.format(month.getTime());
        final TextView view = calendar.findViewById(R.id.display_current_date);
        final GridView grid = calendar.findViewById(R.id.calendar_grid);
        TestSupport.waitFor(() -> view.getText().toString().equals(heading) && grid.getChildCount() == 42);
    }

    /** Days of the shown month whose cell is drawn highlighted. */
    private List<Integer> highlightedDays() {
        GridView grid = calendar.findViewById(R.id.calendar_grid);
        List<Integer> days = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (cell.findViewById(R.id.single_cell_main_layout).getBackground() instanceof ColorDrawable
                    && cell.findViewById(R.id.disabled_view).getVisibility() == View.GONE) {
                days.add(Integer.valueOf(text(cell, R.id.calendar_date_id)));
            }
        }
        return days;
    }

    /** Taps the shown month's cell of that day and returns the visitor rows listed under the grid. */
    private List<String> tapDay(int day) {
        GridView grid = calendar.findViewById(R.id.calendar_grid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (text(cell, R.id.calendar_date_id).equals(String.valueOf(day))
                    && cell.findViewById(R.id.disabled_view).getVisibility() == View.GONE) {
                grid.performItemClick(cell, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout list = calendar.findViewById(R.id.event_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View r = list.getChildAt(i);
            rows.add(text(r, R.id.event_date) + "|" + text(r, R.id.event_text) + "|" + text(r, R.id.event_purpose) + "|"
                    + text(r, R.id.event_people) + "|" + text(r, R.id.event_to_meet));
        }
        return rows;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
