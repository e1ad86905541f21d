/*
 * Reads ticket rows through a caller-supplied JDBC connection and turns them into display lines or
 * a list of free seats. The two ticket queries each produce one pipe-separated line per row in the
 * same layout, either for all tickets or for one event's tickets. getAvailableSeats collects an
 * event's taken seat labels and subtracts them from the full seat map that generateAllSeats builds
 * for a named hall. Each method closes only the statements and result sets it opens and leaves the
 * connection open.
 */
package IxvaTia;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Methods
{
    /**
     * Email and Phone come from correlated subqueries on Customer, so a ticket whose CustomerID
     * has no customer row still appears, with those two fields printed as null. The query has no
     * ORDER BY, so lines follow whatever order the database returns.
     */
    public List<String> getAllTickets(Connection connection) throws SQLException
    {
        List<String> ticketInfoList = new ArrayList<>();
        String query = "SELECT TicketID, Name, (SELECT Email FROM Customer WHERE CustomerID = t.CustomerID) AS Email, " +
                "(SELECT Phone FROM Customer WHERE CustomerID = t.CustomerID) AS Phone, " +
                "EventID, SeatNumber, Price, Discount, PurchaseTime, PurchaseDate FROM Tickets t";
        try (PreparedStatement statement = connection.prepareStatement(query);
             ResultSet resultSet = statement.executeQuery())
        {

            while (resultSet.next())
            {
                String ticketID = resultSet.getString("TicketID");
                String name = resultSet.getString("Name");
                String email = resultSet.getString("Email");
                String phone = resultSet.getString("Phone");
                String eventID = resultSet.getString("EventID");
                String seatNumber = resultSet.getString("SeatNumber");
                // getDouble yields 0 for a SQL NULL, so a missing price or discount is shown as
                // 0.00.
                double price = resultSet.getDouble("Price");
                double discount = resultSet.getDouble("Discount");
                String purchaseTime = resultSet.getString("PurchaseTime");
                String purchaseDate = resultSet.getString("PurchaseDate");

                // Price and Discount are fixed to two decimals, so 12.5 prints as 12.50. The
                // purchase date is placed before the time in the last field.
                String ticketInfo = String.format("TicketID: %s | Name: %s | Email: %s | Phone: %s | EventID: %s | Seat: %s | Price: %.2f | Discount: %.2f | Purchased: %s %s",
                        ticketID, name, email, phone, eventID, seatNumber, price, discount, purchaseDate, purchaseTime);

                ticketInfoList.add(ticketInfo);
            }

        }
        catch (SQLException e)
        {
            // Any failure while preparing, executing or reading is rethrown with this message and
            // the original exception as its cause, after try-with-resources has closed the
            // statement and result set.
            throw new SQLException("Error retrieving tickets from database", e);
        }

        return ticketInfoList;
    }

    /**
     * Uses an inner join with Customer, so unlike getAllTickets, a ticket whose CustomerID matches
     * no customer row is left out. The EventID in each line is the argument passed in, not a value
     * read back from the row.
     */
    public List<String> getTicketOfEvent(Connection connection, String eventID) throws SQLException
    {
        List<String> ticketInfoList = new ArrayList<>();
        String query = "SELECT t.TicketID, t.Name, c.Email, c.Phone, t.EventID, t.SeatNumber, t.Price, t.Discount, t.PurchaseTime, t.PurchaseDate " +
                "FROM Tickets t " +
                "JOIN Customer c ON t.CustomerID = c.CustomerID " +
                "WHERE t.EventID = ?";

        try (PreparedStatement statement = connection.prepareStatement(query))
        {
            // The event ID is bound as a parameter instead of being concatenated into the SQL
            // text.
            statement.setString(1, eventID);

            try (ResultSet resultSet = statement.executeQuery())
            {
                while (resultSet.next())
                {
                    String ticketID = resultSet.getString("TicketID");
                    String name = resultSet.getString("Name");
                    String email = resultSet.getString("Email");
                    String phone = resultSet.getString("Phone");
                    String seatNumber = resultSet.getString("SeatNumber");
                    double price = resultSet.getDouble("Price");
                    double discount = resultSet.getDouble("Discount");
                    String purchaseTime = resultSet.getString("PurchaseTime");
                    String purchaseDate = resultSet.getString("PurchaseDate");

                    String ticketInfo = String.format("TicketID: %s | Name: %s | Email: %s | Phone: %s | EventID: %s | Seat: %s | Price: %.2f | Discount: %.2f | Purchased: %s %s",
                            ticketID, name, email, phone, eventID, seatNumber, price, discount, purchaseDate, purchaseTime);

                    ticketInfoList.add(ticketInfo);
                }
            }
        }
        catch (SQLException e)
        {
            // The wrapped message carries the requested event ID, so the failing call can be told
            // apart.
            throw new SQLException("Error retrieving tickets for event ID: " + eventID, e);
        }

        return ticketInfoList;
    }

    /**
     * Returns the seats of the event's hall that have no ticket row, in HashSet order. The hall
     * name comes from the last ticket read, or from the event's Calendar row when it has no
     * tickets; an unknown event gives an empty list. SQL errors here are not wrapped.
     */
    public List<String> getAvailableSeats(Connection connection, String eventID) throws SQLException
    {
        List<String> availableSeats = new ArrayList<>();
        // A set, so a seat label repeated across several ticket rows is removed only once and
        // causes no error.
        Set<String> takenSeats = new HashSet<>();

        String performanceSpace = "";
        String query = "SELECT PerformanceSpace, SeatNumber FROM Tickets WHERE EventID = ?";

        try (PreparedStatement statement = connection.prepareStatement(query))
        {
            statement.setString(1, eventID);

            try (ResultSet resultSet = statement.executeQuery())
            {
                while (resultSet.next())
                {
                    performanceSpace = resultSet.getString("PerformanceSpace");  // Get the performance space
                    takenSeats.add(resultSet.getString("SeatNumber"));  // Add all taken seats to the set
                }
            }
        }

        // The Calendar lookup runs only when the event has no ticket rows, because otherwise the
        // hall name has already been taken from the tickets.
        if (takenSeats.isEmpty())
        {
            try (PreparedStatement statement = connection.prepareStatement("SELECT PerformanceSpace FROM Calendar WHERE EventID = ?"))
            {
                statement.setString(1, eventID);

                try (ResultSet resultSet = statement.executeQuery())
                {
                    if (resultSet.next())
                    {
                        performanceSpace = resultSet.getString("PerformanceSpace");
                    }
                }
            }
        }

        // A hall name other than the two known ones gives an empty set, and the method then
        // returns an empty list.
        Set<String> allPossibleSeats = generateAllSeats(performanceSpace);

        allPossibleSeats.removeAll(takenSeats);  // Remove taken seats to get available seats
        availableSeats.addAll(allPossibleSeats);

        return availableSeats;
    }

    /**
     * Builds every seat label of a hall as row letters followed by a seat number, such as A1 or
     * BB28. The hall name is compared ignoring case.
     */
    private Set<String> generateAllSeats(String performanceSpace)
    {
        Set<String> allSeats = new HashSet<>();

        // Small Hall: rows A to C have 8 seats, D to L have 7, and M to N have 4, giving 24 + 63 +
        // 8 = 95 labels.
        if (performanceSpace.equalsIgnoreCase("Small Hall"))
        {
            for (char row = 'A'; row <= 'C'; row++)
            {
                for (int num = 1; num <= 8; num++)
                {
                    // A char plus a String concatenates, so row 'A' with num 3 gives "A3" and not
                    // a numeric sum.
                    allSeats.add(row + Integer.toString(num));
                }
            }
            for (char row = 'D'; row <= 'L'; row++)
            {
                for (int num = 1; num <= 7; num++)
                {
                    allSeats.add(row + Integer.toString(num));
                }
            }
            for (char row = 'M'; row <= 'N'; row++)
            {
                for (int num = 1; num <= 4; num++)
                {
                    allSeats.add(row + Integer.toString(num));
                }
            }
        }
        else if (performanceSpace.equalsIgnoreCase("Big Hall"))
        {
            // Big Hall: rows A to L have 19 seats each (228), then M 16, N 19, O 20, P 11, Q 10,
            // AA 53, BB 28 and CC 8, for 393 labels in all.
            for (char row = 'A'; row <= 'L'; row++)
            {
                for (int num = 1; num <= 19; num++)
                {
                    allSeats.add(row + Integer.toString(num));
                }
            }
            for (int num = 1; num <= 16; num++)
            {
                allSeats.add("M" + num);
            }
            for (int num = 1; num <= 19; num++)
            {
                allSeats.add("N" + num);
            }
            for (int num = 1; num <= 20; num++)
            {
                allSeats.add("O" + num);
            }
            for (int num = 1; num <= 11; num++)
            {
                allSeats.add("P" + num);
            }
            for (int num = 1; num <= 10; num++)
            {
                allSeats.add("Q" + num);
            }
            // Double-letter rows form distinct labels, so AA1 never collides with A1.
            for (int num = 1; num <= 53; num++)
            {
                allSeats.add("AA" + num);
            }
            for (int num = 1; num <= 28; num++)
            {
                allSeats.add("BB" + num);
            }
            for (int num = 1; num <= 8; num++)
            {
                allSeats.add("CC" + num);
            }
        }

        return allSeats;
    }

}
