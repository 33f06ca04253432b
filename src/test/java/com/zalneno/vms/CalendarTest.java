/*
 * Robolectric tests of CalendarActivity, opened from the dashboard's calendar tile after
 * appointments are posted to the server. waitForMonth polls until the heading and the 42-cell grid
 * match a month. cell finds a day's cell in the shown month, and highlightedDays collects the days
 * whose cell background is a ColorDrawable. tapDay clicks a cell and flattens each row under the
 * grid into a pipe-joined string. Each test sets screen and grid before any helper reads them.
 */
package com.zalneno.vms;

import static com.zalneno.vms.ManagerTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.*;
import com.zalneno.vms.activities.*;
import java.text.SimpleDateFormat;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** The calendar of appointments. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    /**
     * Assigned by each test before waitForMonth, cell, highlightedDays or tapDay use it, and grid
     * likewise; both are null until then.
     */
    private CalendarActivity screen;
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    /**
     * Next year's January, reached with the next arrow (month and year sent turn over the year),
     * highlights its appointment days; a tapped day lists its visitors in time order ("To Meet"
     * shows the designation when there is no phone), another day replaces them; the following
     * month, with none, highlights nothing.
     */
    @Test
    public void calendarTileShowsAppointmentDaysAndTheirVisitorsMonthByMonth() throws Exception {
        Calendar shown = Calendar.getInstance();
        // "-01-" followed by next year's number, so "10" + my is the tenth of next January in the
        // dd-MM-yyyy form the check_in field takes.
        String my = "-01-" + (shown.get(Calendar.YEAR) + 1);
        book("Cal Alpha", "10" + my + " 15:30", "1", "1", "3");
        book("Cal Beta", "10" + my + " 09:00", "4", "2", "1");
        book("Cal Gamma", "20" + my + " 11:00", "2", "3", "2");
        TestSupport.loggedInAs("3", "Ravi Gate", "Security");
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.activity_dashboard_ll_calendar).performClick();
        screen = Robolectric.buildActivity(CalendarActivity.class, TestSupport.nextStarted(dashboard)).setup().get();
        grid = screen.findViewById(R.id.calendar_grid);
        // Waits for the current month first, so each later click starts from a month the grid is
        // known to show.
        waitForMonth(shown);
        // A do-while, so at least one click is made: from December it takes one click, and from
        // January it takes twelve, always ending on next year's January.
        do {
            shown.add(Calendar.MONTH, 1);
            screen.findViewById(R.id.next_month).performClick();
            waitForMonth(shown);
        } while (shown.get(Calendar.MONTH) != Calendar.JANUARY);
        assertTrue(highlightedDays().contains(10) && highlightedDays().contains(20));

        // Rows are in time order, so Cal Beta at 09:00 must sit right before Cal Alpha at 15:30.
        // If Cal Alpha is missing, alpha is -1 and get(-2) throws.
        List<String> rows = tapDay(10);
        int alpha = rows.indexOf("10" + my + " 15:30|Cal Alpha|Purpose: Meeting|No. of people: 3|To Meet: Meera Iyer( 9876500001 )");
        assertEquals("10" + my + " 09:00|Cal Beta|Purpose: Interview|No. of people: 1|To Meet: Reception( Front Desk )",
                rows.get(alpha - 1));
        rows = tapDay(20);
        assertTrue(rows.contains("20" + my + " 11:00|Cal Gamma|Purpose: Delivery|No. of people: 2|To Meet: Sanjay Rao( 9876500002 )"));
        // Tapping day 20 replaces the list, so the day 10 visitor must be gone.
        assertTrue(!rows.toString().contains("Cal Alpha"));

        shown.add(Calendar.MONTH, 1);
        screen.findViewById(R.id.next_month).performClick();
        waitForMonth(shown);
        // The month after next January has no bookings from this test, so nothing is lit and the
        // event list stays empty.
        assertEquals(new ArrayList<Integer>(), highlightedDays());
        assertEquals(0, ((LinearLayout) screen.findViewById(R.id.event_list)).getChildCount());
    }

    /** A cell view handed back for another day (as a scrolling grid does) shows that day plain. */
    @Test
    public void aRecycledCellLosesTheHighlightAndColourOfItsLastDay() throws Exception {
        Calendar today = Calendar.getInstance();
        // Booked for the current date and time in dd-MM-yyyy HH:mm, so today's cell is the one
        // highlighted.
        book("Cal Delta", new SimpleDateFormat("dd-MM-yyyy HH:mm").format(today.getTime()), "1", "1", "1");
        TestSupport.loggedInAs("3", "Ravi Gate", "Security");
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.activity_dashboard_ll_calendar).performClick();
        screen = Robolectric.buildActivity(CalendarActivity.class, TestSupport.nextStarted(dashboard)).setup().get();
        grid = screen.findViewById(R.id.calendar_grid);
        waitForMonth(today);
        View lit = cell(today.get(Calendar.DAY_OF_MONTH));
        assertTrue(lit.findViewById(R.id.single_cell_main_layout).getBackground() instanceof ColorDrawable);
        // plain walks grid positions from 1 upward (position 0 is never tried), reading each Date
        // from the adapter. It skips Sundays, the lit cell and any cell that already has a
        // background. getChildAt(plain) matches the adapter position because all 42 cells are on
        // screen.
        int plain = 0;
        Calendar day = Calendar.getInstance();
        do {
            day.setTime((Date) grid.getAdapter().getItem(++plain));
        } while (day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || grid.getChildAt(plain) == lit
                || grid.getChildAt(plain).findViewById(R.id.single_cell_main_layout).getBackground() != null);
        // A freshly inflated cell for that position gives the reference text colour of an unmarked
        // day.
        TextView fresh = grid.getAdapter().getView(plain, null, grid).findViewById(R.id.calendar_date_id);
        // Passing lit as convertView acts as a recycled view, so the adapter must clear the
        // background and text colour it set for today.
        View reused = grid.getAdapter().getView(plain, lit, grid);
        assertEquals(null, reused.findViewById(R.id.single_cell_main_layout).getBackground());
        assertEquals(fresh.getCurrentTextColor(), ((TextView) reused.findViewById(R.id.calendar_date_id)).getCurrentTextColor());
    }

    private static void book(String name, String checkIn, String toMeet, String purpose, String people) throws Exception {
        // phone_no is "81000000" + people + toMeet, so people "3" with toMeet "1" gives
        // "8100000031". The number stays ten digits only while both values are single characters,
        // and the pairs in these tests differ.
        TestSupport.post("save_appointment", "name", name, "phone_no", "81000000" + people + toMeet, "check_in", checkIn,
                "employee_id", toMeet, "purpose", purpose, "no_of_people", people, "visitor_type", "1");
    }

    private void waitForMonth(Calendar month) throws Exception {
        // Locale.ENGLISH keeps the full month name in English whatever the default locale, to
        // match the heading text.
        final String heading = new SimpleDateFormat("yyyy MMMM", Locale.ENGLISH).format(month.getTime());
        // Also waits for 42 children (six rows of seven), so the grid has been rebuilt and not
        // just the heading.
        TestSupport.waitFor(() -> text(screen.getWindow().getDecorView(), R.id.display_current_date)
                .equals(heading) && grid.getChildCount() == 42);
    }

    /** The shown month's (not greyed) cell of that day. */
    private View cell(int day) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            // Neighbouring months' days show the same numbers, but their disabled_view is visible,
            // so only cells where it is GONE count. The method returns null when the shown month
            // has no such day.
            if (text(cell, R.id.calendar_date_id).equals(String.valueOf(day))
                    && cell.findViewById(R.id.disabled_view).getVisibility() == View.GONE) {
                return cell;
            }
        }
        return null;
    }

    private List<Integer> highlightedDays() {
        List<Integer> days = new ArrayList<>();
        // Counts up from 1 until cell returns null, so it stops after the month's last day, for
        // example after 30 in a 30-day month.
        for (int day = 1; cell(day) != null; day++) {
            if (cell(day).findViewById(R.id.single_cell_main_layout).getBackground() instanceof ColorDrawable) {
                days.add(day);
            }
        }
        return days;
    }

    /** Taps that day; gives the visitor rows listed under the grid. */
    private List<String> tapDay(int day) {
        View cell = cell(day);
        // Uses the child index as the item position, which holds because the whole grid is on
        // screen.
        grid.performItemClick(cell, grid.indexOfChild(cell), 0);
        // Runs the posted work so the event list is filled before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout list = screen.findViewById(R.id.event_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            String row = "";
            for (int id : new int[]{R.id.event_date, R.id.event_text, R.id.event_purpose, R.id.event_people, R.id.event_to_meet}) {
                row += (row.isEmpty() ? "" : "|") + text(list.getChildAt(i), id);
            }
            rows.add(row);
        }
        return rows;
    }
}
