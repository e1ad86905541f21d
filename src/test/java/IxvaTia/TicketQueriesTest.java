/*
 * Checks the ticket queries of both Methods classes, IxvaTia's and ZenveRa's, against the live
 * database through one raw JDBC connection per test. Each test adds its own tickets and events on
 * top of the customer T_C inserted before it, then compares the returned text lines or seat lists;
 * the error test closes the connection first so every query fails.
 */
package IxvaTia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import DBIntegration.InternalTeamDB.InternalMySQLConnector;
import UI.UiTest;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The ticket queries other teams call, on the box office's database. */
class TicketQueriesTest extends UiTest {
    /**
     * The expected line stops at the purchase time, so the startsWith checks ignore the timestamp,
     * which differs on every run.
     */
    private static final String LINE = "TicketID: T_1 | Name: Test Person | Email: t_q@example.com | Phone: 0123 | EventID: T_E | Seat: A1 | Price: 20.00 | Discount: 0.00 | Purchased: ";
    private Connection connection;

    @BeforeEach
    void connect() throws SQLException {
        connection = DriverManager.getConnection("jdbc:mysql://localhost:8889/in2033t07", InternalMySQLConnector.USER, InternalMySQLConnector.PASSWORD);
        // Every test relies on customer T_C existing, so tickets made for it join to this name,
        // email and phone.
        sql("INSERT INTO Customer VALUES ('T_C', 'Test Person', 't_q@example.com', '0123')");
    }

    @AfterEach
    void disconnect() throws SQLException {
        connection.close();
    }

    @Test
    void allTicketsIncludeThoseWithoutCustomer() throws SQLException {
        ticket("T_1", "T_C", "T_E", "A1", "regular");
        // T_GONE has no Customer row, so this ticket checks that the listing still includes a
        // ticket whose customer is missing, showing null email and phone instead of dropping it.
        ticket("T_2", "T_GONE", "T_E", "A2", "regular");
        for (List<String> tickets : List.of(new Methods().getAllTickets(connection), new ZenveRa.Methods().getAllTickets(connection))) {
            assertTrue(tickets.stream().anyMatch(t -> t.startsWith(LINE)));
            assertTrue(tickets.stream().anyMatch(t -> t.startsWith("TicketID: T_2 | Name: Test Person | Email: null | Phone: null | EventID: T_E")));
        }
    }

    @Test
    void ticketsOfEventWithTheirCustomer() throws SQLException {
        ticket("T_1", "T_C", "T_E", "A1", "regular");
        // A ticket of another event that must be left out, so exactly one line is expected for
        // T_E.
        ticket("T_3", "T_C", "T_OTHER", "A3", "regular");
        for (List<String> tickets : List.of(new Methods().getTicketOfEvent(connection, "T_E"), new ZenveRa.Methods().getTicketOfEvent(connection, "T_E"))) {
            assertEquals(1, tickets.size());
            assertTrue(tickets.get(0).startsWith(LINE));
        }
    }

    @Test
    void availableSeatsOfEachHall() throws SQLException {
        event("T_SM", "T Small", "Play", "Small Hall", 2, 10);
        event("T_BIG", "T Big", "Play", "Big Hall", 2, 10);
        // Seat counts of an event with no sales: 95 for the small hall and 393 for the big one;
        // booking AA53 below lowers the big count by one to 392.
        assertEquals(95, new Methods().getAvailableSeats(connection, "T_SM").size());
        assertEquals(393, new Methods().getAvailableSeats(connection, "T_BIG").size());

        ticket("T_1", "T_C", "T_BIG", "AA53", "regular");
        List<String> seats = new Methods().getAvailableSeats(connection, "T_BIG");
        assertEquals(392, seats.size());
        assertFalse(seats.contains("AA53"));
        // An event with no row yields an empty list rather than an error.
        assertTrue(new Methods().getAvailableSeats(connection, "T_NONE").isEmpty());
    }

    @Test
    void sqlErrorsAreWrappedWithTheirContext() throws SQLException {
        // With the connection closed every query fails, so each call must throw an SQLException
        // whose message says what was being read, including the event ID where one was given.
        connection.close();
        assertEquals("Error retrieving tickets from database", assertThrows(SQLException.class, () -> new Methods().getAllTickets(connection)).getMessage());
        assertEquals("Error retrieving tickets from database", assertThrows(SQLException.class, () -> new ZenveRa.Methods().getAllTickets(connection)).getMessage());
        assertEquals("Error retrieving tickets for event ID: T_E", assertThrows(SQLException.class, () -> new Methods().getTicketOfEvent(connection, "T_E")).getMessage());
        assertEquals("Error retrieving tickets for event ID: T_E", assertThrows(SQLException.class, () -> new ZenveRa.Methods().getTicketOfEvent(connection, "T_E")).getMessage());
    }
}
