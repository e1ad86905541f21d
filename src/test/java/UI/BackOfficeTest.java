/*
 * Checks the back-office pages reached from the dashboard: dashboard ordering, then the events,
 * tickets, customers, group bookings, meetings and reports pages. Each test seeds rows through the
 * UiTest helpers and opens the dashboard. It moves to a page by its button, then filters, clicks
 * or reads charts and checks the table contents or the database. Most tests finish by going back
 * and finding the Box Office window showing again.
 */
package UI;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Meetings.Meeting;
import Seating.Customer;
import Seating.Show;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import javafx.collections.ObservableList;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import org.junit.jupiter.api.Test;

class BackOfficeTest extends UiTest {
    /**
     * Picks the filter column in the window's first combo box, then replaces the search text.
     * Earlier text is cleared by 20 backspaces, so the previous filter must be at most 20
     * characters long.
     */
    private void filter(String title, String column, String text) {
        interact(() -> from(window(title).getScene().getRoot()).lookup(".combo-box").queryAs(ComboBox.class).getSelectionModel().select(column));
        clickOn(from(window(title).getScene().getRoot()).lookup(".text-field").queryAs(TextField.class)).eraseText(20).write(text);
    }

    @Test
    void dashboardOrdersCurrentEventsByDateAndTime() throws Exception {
        // Both tomorrow rows are needed so ordering is checked within a day: event() fixes the
        // time at 19:00, and the raw insert below gives T_EARLY 09:00 on the same date.
        event("T_LATE", "T Later", "Play", "Big Hall", 1, 10);
        sql("INSERT INTO Calendar VALUES ('T_EARLY', 'T Earlier', 'Play', 'Big Hall', CURRENT_DATE + INTERVAL 1 DAY, '09:00:00', 10)");
        event("T_NEXT", "T Next Day", "Play", "Big Hall", 2, 10);
        openDashboard();
        List<String> names = column(table("Box Office"), 0);
        // Expected order is date then time: T Earlier (day 1, 09:00), T Later (day 1, 19:00), T
        // Next Day (day 2).
        assertTrue(names.indexOf("T Earlier") < names.indexOf("T Later"));
        assertTrue(names.indexOf("T Later") < names.indexOf("T Next Day"));
    }

    @Test
    void eventsPageListsFiltersOnChosenColumnAndClears() throws Exception {
        event("T_E1", "T One", "Film", "Small Hall", 5, 10);
        event("T_E2", "T Two", "Play", "Big Hall", 5, 10);
        openDashboard();
        click("Box Office", "Events");
        TableView<Show> events = table("Current Events");
        // The page must list every Calendar row, not only the test ones, so the expected count
        // comes from the table itself.
        int all = rows("SELECT EventID FROM Calendar").size();
        assertEquals(all, events.getItems().size());

        // Matching ignores case: "t_e1" finds T_E1, and "SMALL" below finds "Small Hall" as a
        // substring.
        filter("Current Events", "EventID", "t_e1");
        assertEquals(List.of("T_E1"), events.getItems().stream().map(Show::getShowID).toList());
        filter("Current Events", "Venue", "SMALL");
        assertTrue(events.getItems().stream().allMatch(s -> s.getPerformanceSpace().equals("Small Hall")));
        assertTrue(events.getItems().size() < all);
        // The clear button must bring back the full list that the filter narrowed.
        click("Current Events", "✖");
        assertEquals(all, events.getItems().size());

        click("Current Events", "Back");
        // window() throws if no showing window has this title, so this checks that Back returned
        // to the dashboard.
        window("Box Office");
    }

    @Test
    void ticketsPageListsFiltersAndChecksInOnce() throws Exception {
        event("T_E", "T Event", "Play", "Big Hall", 2, 10);
        sql("INSERT INTO Customer VALUES ('T_C', 'Tina Check', 't_tina@example.com', '0123')");
        ticket("T_1", "T_C", "T_E", "A5", "regular");
        // The price is changed after insert because ticket() always writes 20; 12.5 checks the
        // page formats it as "£12.50".
        sql("UPDATE Tickets SET Price = 12.5 WHERE TicketID = 'T_1'");
        // A customer with a NULL phone must not break the Phone filter and must not match "0123".
        sql("INSERT INTO Customer VALUES ('T_C2', 'Nick Nophone', 't_nick@example.com', NULL)");
        ticket("T_2", "T_C2", "T_E", "A6", "regular");
        openDashboard();
        click("Box Office", "Tickets");
        String page = "Ticket Management";
        TableView<ObservableList<String>> tickets = table(page);
        filter(page, "Phone", "0123");
        assertTrue(column(tickets, 0).contains("T_1"));
        assertFalse(column(tickets, 0).contains("T_2"));
        filter(page, "Customer Name", "tina");
        // Columns 0 to 3 are ticket ID, name, email and phone, column 6 the event name and column
        // 9 the price. The other columns are skipped.
        assertEquals(List.of(List.of("T_1", "Tina Check", "t_tina@example.com", "0123", "T Event", "£12.50")),
                tickets.getItems().stream().map(r -> List.of(r.get(0), r.get(1), r.get(2), r.get(3), r.get(6), r.get(9))).toList());

        clickOn("T_1");
        click(page, "Check-in");
        assertTrue(dialogText().contains("Ticket T_1 has been successfully checked in."));
        answer("OK");
        // rows() reads every column with getString, so the checked-in flag comes back as "1".
        assertEquals(List.of(List.of("1")), rows("SELECT Used FROM Tickets WHERE TicketID = 'T_1'"));
        // A second check-in on the same ticket must be refused with its own message, not repeated.
        clickOn("T_1");
        click(page, "Check-in");
        assertTrue(dialogText().contains("This ticket has already been checked in."));
        answer("OK");

        click(page, "← Back");
        window("Box Office");
    }

    @Test
    void customersPageSearchesAndModifies() throws Exception {
        sql("INSERT INTO Customer VALUES ('T_C', 'Tom Search', 't_tom@example.com', '07700 900123')");
        // Both customers share an email, so one search must return both, and editing one must
        // leave the other unchanged.
        sql("INSERT INTO Customer VALUES ('T_C2', 'Tara Shared', 't_tom@example.com', '0200')");
        openDashboard();
        click("Box Office", "Customers");
        String page = "Customer List";
        TableView<Customer> customers = table(page);
        // Each entry is the search text followed by the names expected in order. The three cases
        // match part of a name, an email in another case, and the end of a phone number.
        for (String[] search : new String[][] {{"tom sea", "Tom Search"}, {"T_TOM@", "Tom Search", "Tara Shared"}, {"900123", "Tom Search"}}) {
            clickOn(lookup(".text-field").queryAs(TextField.class)).eraseText(20).write(search[0]);
            assertEquals(List.of(search).subList(1, search.length), customers.getItems().stream().map(Customer::returnName).toList(), search[0]);
        }

        clickOn("Tom Search");
        click(page, "Modify Customer");
        // The fields are copied into a list so they can be taken by position; the test expects
        // name, email and phone in that order.
        List<TextField> fields = new ArrayList<>(from(window("Modify Customer").getScene().getRoot()).lookup(".text-field").queryAllAs(TextField.class));
        // Blanking only the phone field must be enough to trigger the "fill in all fields" warning
        // and save nothing.
        interact(() -> fields.get(2).setText(""));
        click("Modify Customer", "Save Changes");
        assertTrue(dialogText().contains("Please fill in all fields."));
        answer("OK");
        interact(() -> {
            fields.get(0).setText("Tom Changed");
            fields.get(1).setText("t_tom2@example.com");
            fields.get(2).setText("01234");
        });
        click("Modify Customer", "Save Changes");
        assertEquals(List.of(List.of("Tom Changed", "t_tom2@example.com", "01234")), rows("SELECT Name, Email, Phone FROM Customer WHERE CustomerID = 'T_C'"));
        // The update must be keyed on the customer ID: T_C2, which had the same old email, keeps
        // its values.
        assertEquals(List.of(List.of("Tara Shared", "t_tom@example.com", "0200")), rows("SELECT Name, Email, Phone FROM Customer WHERE CustomerID = 'T_C2'"));

        click(page, "← Back");
        window("Box Office");
    }

    @Test
    void modifyWithoutSelectionWarns() {
        openDashboard();
        click("Box Office", "Customers");
        click("Customer List", "Modify Customer");
        // The dialog is left open; cleanUp closes every stage after the test.
        assertTrue(dialogText().contains("No Customer Selected"));
    }

    @Test
    void groupBookingsPageListsOnlyGroupBookingsAndFilters() throws Exception {
        // Three rows have the last value TRUE; T_S1, a two-person row with FALSE there, must not
        // be listed. T_G3 has NULL special needs, which the text filter must tolerate.
        sql("INSERT INTO Bookings VALUES ('T_G1', 'T_C', 'T_E', 20, TRUE, 'Ramp access', TRUE), "
                + "('T_G2', 'T_C', 'T_E', 15, FALSE, 'None', TRUE), ('T_S1', 'T_C', 'T_E', 2, TRUE, 'None', FALSE), "
                + "('T_G3', 'T_C', 'T_E', 12, TRUE, NULL, TRUE)");
        openDashboard();
        click("Box Office", "Group Bookings");
        String page = "Group Bookings";
        TableView<ObservableList<String>> bookings = table(page);
        List<String> ids = column(bookings, 0);
        assertTrue(ids.containsAll(List.of("T_G1", "T_G2")));
        assertFalse(ids.contains("T_S1"));

        filter(page, "Special Needs", "ramp");
        // Only T_G1 contains "ramp". Its row shows six columns, with the TRUE flag rendered as
        // "Yes".
        assertEquals(List.of(List.of("T_G1", "T_C", "T_E", "20", "Yes", "Ramp access")), new ArrayList<>(bookings.getItems()));

        click(page, "← Back");
        window("Box Office");
    }

    @Test
    void meetingsPageFiltersOnChosenColumn() {
        openDashboard();
        click("Box Office", "Meetings");
        String page = "Meeting Management";
        TableView<Meeting> meetings = table(page);
        // Depends on exactly two meetings already in the database: both have a client containing
        // "sample", only 01 a title containing "audition", and only 02 a location containing
        // "room".
        assertEquals(2, meetings.getItems().size());

        filter(page, "Client", "sample");
        assertEquals(2, meetings.getItems().size());
        filter(page, "Title", "AUDITION");
        assertEquals(List.of("01"), meetings.getItems().stream().map(Meeting::returnID).toList());
        filter(page, "Location", "room");
        assertEquals(List.of("02"), meetings.getItems().stream().map(Meeting::returnID).toList());

        click(page, "← Back");
        window("Box Office");
    }

    @Test
    void reportsCountTicketsByPeriodAndType() throws Exception {
        // Today's date puts the tickets in the current month, week and year. The unique type
        // T_Type makes the bar for that type count only these two tickets.
        sql("INSERT INTO Calendar VALUES ('T_E', 'T Event', 'T_Type', 'Big Hall', CURRENT_DATE, '19:00:00', 10)");
        openDashboard();
        click("Box Office", "Reports");
        String page = "Sales Reports";
        LocalDate today = LocalDate.now();
        String month = today.format(DateTimeFormatter.ofPattern("MMM yyyy"));
        // The count is read before the tickets are added because other sales may already fall in
        // this month. point() gives 0 for a month with no entry yet.
        int before = point(lookup(".chart").queryAs(LineChart.class), month);

        ticket("T_1", "T_C", "T_E", "A1", "regular");
        ticket("T_2", "T_C", "T_E", "A2", "regular");
        click(page, "Refresh Data");
        assertEquals(before + 2, point(lookup(".chart").queryAs(LineChart.class), month));
        // The bar chart is found by its type; the ".chart" lookups in this test are read as the
        // line chart.
        assertEquals(2, point(lookup((BarChart<?, ?> c) -> true).queryAs(BarChart.class), "T_Type"));

        click(page, "Yearly");
        int year = point(lookup(".chart").queryAs(LineChart.class), String.valueOf(today.getYear()));
        // The year total must include this month's count plus the two new tickets, so it is at
        // least before + 2.
        assertTrue(year >= before + 2);
        click(page, "Weekly");
        @SuppressWarnings("unchecked")
        XYChart.Series<String, Number> weeks = (XYChart.Series<String, Number>) lookup(".chart").queryAs(LineChart.class).getData().get(0);
        // The last weekly point is taken as the current week. Its label must be "Week", a
        // two-digit week number and this year.
        String thisWeek = weeks.getData().get(weeks.getData().size() - 1).getXValue();
        assertTrue(thisWeek.matches("Week \\d\\d " + today.getYear()), thisWeek);

        click(page, "Back");
        window("Box Office");
    }

    /**
     * Returns the y value of the first series at the given x category, or 0 if the category is
     * absent. Callers can therefore compare against a period that has no sales yet.
     */
    @SuppressWarnings("unchecked")
    private static int point(XYChart<?, ?> chart, String category) {
        for (XYChart.Data<String, Number> d : ((XYChart.Series<String, Number>) chart.getData().get(0)).getData()) {
            if (d.getXValue().equals(category)) {
                return d.getYValue().intValue();
            }
        }
        return 0;
    }
}
