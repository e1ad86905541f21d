/*
 * Reads ticket rows through a caller-supplied JDBC connection and formats each as one
 * pipe-separated line, either for every ticket or for the tickets of one event. Both methods build
 * the same line layout. Each wraps any SQLException in a new one that has a descriptive message
 * and the original as its cause. The connection stays open; only the statement and result set each
 * method opens are closed.
 */
package ZenveRa;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class Methods
{
    /**
     * Email and Phone come from correlated subqueries on Customer, so a ticket without a matching
     * customer row still appears, with those fields printed as null. Row order is left to the
     * database, since there is no ORDER BY.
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
                // getDouble returns 0 for a SQL NULL, so an empty price or discount prints as
                // 0.00.
                double price = resultSet.getDouble("Price");
                double discount = resultSet.getDouble("Discount");
                String purchaseTime = resultSet.getString("PurchaseTime");
                String purchaseDate = resultSet.getString("PurchaseDate");

                String ticketInfo = String.format("TicketID: %s | Name: %s | Email: %s | Phone: %s | EventID: %s | Seat: %s | Price: %.2f | Discount: %.2f | Purchased: %s %s",
                        ticketID, name, email, phone, eventID, seatNumber, price, discount, purchaseDate, purchaseTime);

                ticketInfoList.add(ticketInfo);
            }

        }
        catch (SQLException e)
        {
            // Rethrown after try-with-resources has closed the result set and statement, with the
            // original exception kept as the cause.
            throw new SQLException("Error retrieving tickets from database", e);
        }

        return ticketInfoList;
    }

    /**
     * The inner join drops tickets whose CustomerID has no Customer row, so this list can be
     * shorter than the same event's lines from getAllTickets. EventID in each line is the
     * argument, not a column read back.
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
            // The event ID is bound as a parameter instead of being concatenated into the query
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
            // The message includes the requested event ID to identify which lookup failed.
            throw new SQLException("Error retrieving tickets for event ID: " + eventID, e);
        }

        return ticketInfoList;
    }
}
