/*
 * Checks the Box Office dashboard: its event table shows upcoming events and hides past ones, and
 * its bar chart gives booked and available seats for each event. A private helper reads one bar by
 * series name and event name.
 */
package UI;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javafx.collections.ObservableList;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.TableView;
import org.junit.jupiter.api.Test;

class DashboardTest extends UiTest {
    @Test
    void currentEventsListUpcomingNotPast() throws Exception {
        event("T_UP", "T Upcoming Show", "Play", "Big Hall", 3, 20);
        // A negative day offset dates the event three days ago.
        event("T_PAST", "T Past Show", "Play", "Big Hall", -3, 20);
        openDashboard();

        TableView<ObservableList<String>> events = table("Box Office");
        List<String> names = column(events, 0);
        assertTrue(names.contains("T Upcoming Show"));
        assertFalse(names.contains("T Past Show"));
    }

    @Test
    void chartCountsTicketsAgainstHallCapacity() throws Exception {
        event("T_BIG", "T Big", "Play", "Big Hall", 2, 20);
        event("T_SMALL", "T Small", "Play", "Small Hall", 2, 20);
        // ticket() stores 'Big Hall' on every ticket, yet these are expected under T Small, so
        // bookings are counted by event.
        ticket("T_1", "T_C", "T_SMALL", "A1", "regular");
        ticket("T_2", "T_C", "T_SMALL", "A2", "regular");
        openDashboard();

        @SuppressWarnings("unchecked")
        BarChart<String, Number> chart = lookup(".chart").queryAs(BarChart.class);
        // With nothing booked, available equals the hall's full count, 374. For the small hall, 93
        // available plus 2 booked gives 95.
        assertEquals(374, value(chart, "Available Seats", "T Big"));
        assertEquals(0, value(chart, "Booked Seats", "T Big"));
        assertEquals(93, value(chart, "Available Seats", "T Small"));
        assertEquals(2, value(chart, "Booked Seats", "T Small"));
    }

    /**
     * Unlike point() in BackOfficeTest, a missing bar fails the test instead of reading as 0.
     */
    private static int value(BarChart<String, Number> chart, String series, String event) {
        for (XYChart.Series<String, Number> s : chart.getData()) {
            for (XYChart.Data<String, Number> d : s.getData()) {
                if (s.getName().equals(series) && d.getXValue().equals(event)) {
                    return d.getYValue().intValue();
                }
            }
        }
        throw new AssertionError("no " + series + " for " + event);
    }
}
