package UI.AddTicket;

import DBIntegration.InternalTeamDB.InternalMySQLConnector;

import UI.MainView;
import UI.UserInterface;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.stage.Stage;

/**
 * ReceiptPage creates a confirmation page displaying event, customer, and
 * seating details in a categorized format. It handles:
 * - Display of event and customer information
 * - Formatting and display of seating details with discounts
 * - Database updates for ticket purchases
 * - Navigation back to the main dashboard
 */
public class ReceiptPage implements UserInterface {

    /**
     * Initializes and displays the receipt page
     * 
     * @param stage      The current stage for this view
     * @param mainStage  The main application stage
     * @param parameters Comma-separated string containing all necessary booking
     *                   information:
     *                   eventId,email,name,phone,normalSeats,wheelchairSeats,adjacentSeats,
     *                   totalCost,customerId,restrictedSeats,paymentMethod
     */
    @Override
    public void start(Stage stage, Stage mainStage, String parameters) {
        // Parse parameters with default values
        String[] params = parameters.split(",");
        // Every field starts with a default so the page can still be built from a short parameter
        // string; "None" is the marker that formatSeatsWithDiscount and updateDatabase check to
        // mean no seats of that kind.
        String eventId = "N/A";
        String email = "N/A";
        String name = "N/A";
        String phone = "N/A";
        String normalSeats = "None";
        String wheelchairSeats = "None";
        String adjacentSeats = "None";
        String totalCost = "0.00";
        String customerId = "N/A";
        String restrictedSeats = "None";
        String paymentMethod = "N/A";

        // Assign values if available
        if (params.length > 0)
            eventId = params[0].trim();
        // Fields are read by position, so a name, email or other field containing a comma shifts
        // every later field by one. String.split drops trailing empty strings, so missing trailing
        // fields keep their defaults.
        if (params.length > 1)
            email = params[1].trim();
        if (params.length > 2)
            name = params[2].trim();
        if (params.length > 3)
            phone = params[3].trim();
        // An empty seat field keeps "None" rather than "", so the later "None" checks treat it as
        // no seats.
        if (params.length > 4 && !params[4].isEmpty())
            normalSeats = params[4].trim();
        if (params.length > 5 && !params[5].isEmpty())
            wheelchairSeats = params[5].trim();
        if (params.length > 6 && !params[6].isEmpty())
            adjacentSeats = params[6].trim();
        // Double.parseDouble throws NumberFormatException on a non-numeric cost, and nothing here
        // catches it. The value is only reformatted for display, e.g. "12.5" becomes "12.50".
        if (params.length > 7)
            totalCost = String.format("%.2f", Double.parseDouble(params[7]));
        if (params.length > 8)
            customerId = params[8].trim();
        if (params.length > 9 && !params[9].isEmpty())
            restrictedSeats = params[9].trim();
        if (params.length > 10)
            paymentMethod = params[10].trim();

        // Create set of seats with restricted view (20% discount)
        Set<String> restrictedSeatSet = new HashSet<>();
        // Restricted seats are space-separated and must match the seat tokens exactly, because the
        // same set membership drives both the asterisk and the 20% price cut.
        if (!restrictedSeats.equals("None")) {
            Collections.addAll(restrictedSeatSet,
                    restrictedSeats.split(" "));
        }

        // Build UI components
        VBox mainLayout = new VBox(15);
        mainLayout.setPadding(new Insets(20));
        mainLayout.setAlignment(Pos.TOP_CENTER);

        // Header
        Label title = new Label("Booking Confirmation");
        title.setFont(Font.font("Arial", FontWeight.BOLD, 20));

        // QR Code placeholder
        Image qrImage = new Image("https://via.placeholder.com/150");
        ImageView qrView = new ImageView(qrImage);
        qrView.setFitWidth(150);
        qrView.setFitHeight(150);

        // Event details section
        Label eventTitle = new Label("Event Details");
        eventTitle.setFont(Font.font("Arial", FontWeight.BOLD, 16));
        Label eventIdLabel = new Label("Event ID: " + eventId);
        Label seatingTitle = new Label("Seating Information");
        seatingTitle.setFont(Font.font("Arial", FontWeight.BOLD, 16));
        // Format seats with discount indicator
        String normalSeatsDisplay = formatSeatsWithDiscount(normalSeats, restrictedSeatSet);
        String wheelchairSeatsDisplay = formatSeatsWithDiscount(wheelchairSeats, restrictedSeatSet);
        String adjacentSeatsDisplay = formatSeatsWithDiscount(adjacentSeats, restrictedSeatSet);

        Label normalSeatsLabel = new Label("Standard Seats: " + normalSeatsDisplay);
        Label wheelchairLabel = new Label("Wheelchair Seats: " + wheelchairSeatsDisplay);
        wheelchairLabel.setStyle("-fx-text-fill: #0066cc;"); // Accessibility style
        Label adjacentLabel = new Label("(Includes adjacent companion seats: " + adjacentSeatsDisplay + ")");
        adjacentLabel.setStyle("-fx-font-style: italic; -fx-text-fill: #666666;");

        // Show discount note if applicable
        Label discountNote = null;
        // The note appears only when restricted seats were passed. Its presence shifts every later
        // grid row down by one.
        if (!restrictedSeats.equals("None")) {
            discountNote = new Label("* Restricted view seats include 20% discount");
            discountNote.setStyle("-fx-font-style: italic; -fx-text-fill: #666666;");
        }

        // Payment section
        Label paymentTitle = new Label("Payment Information");
        paymentTitle.setFont(Font.font("Arial", FontWeight.BOLD, 16));
        Label costLabel = new Label("Total: £" + totalCost);
        costLabel.setStyle("-fx-font-weight: bold;");
        Label methodLabel = new Label("Payment Method: " + paymentMethod);

        // Customer information section
        Label customerTitle = new Label("Customer Information");
        customerTitle.setFont(Font.font("Arial", FontWeight.BOLD, 16));
        Label nameLabel = new Label("Name: " + name);
        Label emailLabel = new Label("Email: " + email);
        Label phoneLabel = new Label("Phone: " + phone);
        Label idLabel = new Label("Customer ID: " + customerId);

        // Action buttons
        Button backButton = new Button("Back to Dashboard");
        // This opens a new MainView instead of showing mainStage again. The event handler cannot
        // throw a checked exception, so SQLException is wrapped as unchecked.
        backButton.setOnAction(e -> {
            stage.close();
            try {
                new MainView().start(new Stage(), null, null);
            } catch (SQLException ex) {
                throw new RuntimeException(ex);
            }
        });
        Button printButton = new Button("Print Receipt");
        // Printing only writes to the console.
        printButton.setOnAction(e -> {
            System.out.println("Printing receipt...");
        });

        // Arrange details in grid layout
        GridPane detailsGrid = new GridPane();
        detailsGrid.setVgap(10);
        detailsGrid.setHgap(20);
        detailsGrid.setAlignment(Pos.CENTER);

        // Add sections to grid
        detailsGrid.add(eventTitle, 0, 0);
        detailsGrid.add(eventIdLabel, 0, 1);
        detailsGrid.add(seatingTitle, 0, 2);
        detailsGrid.add(normalSeatsLabel, 0, 3);
        detailsGrid.add(wheelchairLabel, 0, 4);
        detailsGrid.add(adjacentLabel, 0, 5);
        if (discountNote != null) {
            detailsGrid.add(discountNote, 0, 6);
        }
        // Payment starts at row 7 when the discount note takes row 6, otherwise at row 6, so no
        // empty row is left. Customer ID ends at row 14 or 13.
        int rowIndex = (discountNote != null) ? 7 : 6;

        detailsGrid.add(paymentTitle, 0, rowIndex);
        detailsGrid.add(costLabel, 0, rowIndex + 1);
        detailsGrid.add(methodLabel, 0, rowIndex + 2);

        detailsGrid.add(customerTitle, 0, rowIndex + 3);
        detailsGrid.add(nameLabel, 0, rowIndex + 4);
        detailsGrid.add(emailLabel, 0, rowIndex + 5);
        detailsGrid.add(phoneLabel, 0, rowIndex + 6);
        detailsGrid.add(idLabel, 0, rowIndex + 7);

        // Assemble main layout
        mainLayout.getChildren().addAll(
                title,
                qrView,
                new Separator(),
                detailsGrid,
                new Separator(),
                printButton,
                backButton);

        // Setup and show the scene
        Scene scene = new Scene(mainLayout, 550, 750);
        // The receipt is shown before the database is written. If an insert then fails, an error
        // is shown over it and none of the booking's tickets are kept. Each call to start inserts
        // the tickets again.
        stage.setScene(scene);
        stage.setTitle("Booking Receipt");
        stage.show();

        // Update database with ticket purchases
        updateDatabase(email, name, eventId, normalSeats, wheelchairSeats,
                adjacentSeats, restrictedSeats, paymentMethod);
    }

    /**
     * Formats seat numbers with discount indicators
     * 
     * @param seats         The seats to format (space-separated)
     * @param restrictedSet Set of seats with restricted view (get discount)
     * @return Formatted seat string with asterisks for discounted seats
     */
    private String formatSeatsWithDiscount(String seats, Set<String> restrictedSet) {
        // "None" passes through unchanged. Otherwise the space-separated seats become
        // comma-separated, with restricted seats starred. For example, "A1 A2" with {A2}
        // restricted gives "A1, A2*".
        if (seats.equals("None"))
            return "None";

        StringBuilder result = new StringBuilder();
        String[] seatArray = seats.split(" ");

        for (String seat : seatArray) {
            if (result.length() > 0) {
                result.append(", ");
            }

            if (restrictedSet.contains(seat)) {
                result.append(seat).append("*");
            } else {
                result.append(seat);
            }
        }

        return result.toString();
    }

    /**
     * Updates the database with ticket purchases for all seat types
     * 
     * @param email           Customer's email for identification
     * @param customerName    Customer's name stored on each ticket
     * @param eventId         Event identifier
     * @param normalSeats     Regular seats string (space-separated)
     * @param wheelchairSeats Wheelchair-accessible seats string (space-separated)
     * @param adjacentSeats   Companion seats string (space-separated)
     * @param restrictedSeats String with seats that get view-restricted discounts
     * @param paymentMethod   How payment was made
     */
    private void updateDatabase(String email, String customerName, String eventId,
            String normalSeats, String wheelchairSeats,
            String adjacentSeats, String restrictedSeats,
            String paymentMethod) {
        // Stays null if the constructor throws, which is why the finally block checks it before
        // closing.
        InternalMySQLConnector db = null;
        try {
            // Connect to database
            db = new InternalMySQLConnector("localhost", 8889, "in2033t07", InternalMySQLConnector.USER, InternalMySQLConnector.PASSWORD);
            db.connect();
            // The booking's tickets are stored together or not at all.
            db.executeUpdate("START TRANSACTION");

            // Get customer ID
            String customerId = getCustomerId(db, email);
            // An unknown email writes no tickets. The receipt has already been shown, and the
            // failure appears only on the console.
            if (customerId == null) {
                System.out.println("Customer not found: " + email);
                return;
            }

            // Get event details
            EventDetails eventDetails = getEventDetails(db, eventId);
            if (eventDetails == null) {
                System.out.println("Event not found: " + eventId);
                return;
            }

            // Prepare common values
            Set<String> restrictedSeatsSet = new HashSet<>();
            // Rebuilt from the same string as in start, so the prices stored match the asterisks
            // shown.
            if (!restrictedSeats.equals("None")) {
                Collections.addAll(restrictedSeatsSet,
                        restrictedSeats.split(" "));
            }

            // Date and time are captured once, so every ticket in this booking shares the same
            // purchase timestamp.
            String purchaseDate = LocalDate.now().toString();
            String purchaseTime = LocalDateTime.now().format(
                    DateTimeFormatter.ofPattern("HH:mm:ss"));

            // Process normal seats
            if (!normalSeats.equals("None")) {
                String[] seatArray = normalSeats.split(" ");
                for (String seat : seatArray) {
                    seat = seat.trim();
                    // Trimming and skipping empty tokens copes with repeated spaces between seat
                    // numbers.
                    if (!seat.isEmpty()) {
                        String ticketId = generateTicketId();
                        double price = eventDetails.price;
                        double discount = 0.0;

                        // Apply discount for restricted view seats
                        if (restrictedSeatsSet.contains(seat)) {
                            // Each seat is priced separately. A 25.00 event price gives 20.00 for
                            // a restricted seat, stored with discount 0.2.
                            price *= 0.8; // 20% discount
                            discount = 0.2;
                        }

                        String sql = "INSERT INTO Tickets (TicketID, CustomerID, Name, EventID, "
                                + "PerformanceSpace, SeatNumber, Price, PaymentMethod, "
                                + "Discount, Type, PurchaseDate, PurchaseTime, Refunded) "
                                + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

                        db.executeUpdate(sql, ticketId, customerId, customerName, eventId,
                                eventDetails.performanceSpace, seat, price, paymentMethod,
                                discount, "regular", purchaseDate,
                                purchaseTime, false);
                    }
                }
            }

            // Process wheelchair-accessible seats
            if (!wheelchairSeats.equals("None")) {
                String[] seatArray = wheelchairSeats.split(" ");
                for (String seat : seatArray) {
                    seat = seat.trim();
                    if (!seat.isEmpty()) {
                        String ticketId = generateTicketId();
                        double price = eventDetails.price;
                        double discount = 0.0;

                        // Apply discount for restricted view seats
                        if (restrictedSeatsSet.contains(seat)) {
                            price *= 0.8; // 20% discount
                            discount = 0.2;
                        }

                        // Determine if this seat has an accompanying adjacent seat
                        String ticketType = hasAdjacentCompanion(seat, adjacentSeats)
                                ? "wheelchair" // Has companion
                                : "accessible"; // No companion

                        String sql = "INSERT INTO Tickets (TicketID, CustomerID, Name, EventID, "
                                + "PerformanceSpace, SeatNumber, Price, PaymentMethod, "
                                + "Discount, Type, PurchaseDate, PurchaseTime, Refunded) "
                                + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

                        db.executeUpdate(sql, ticketId, customerId, customerName, eventId,
                                eventDetails.performanceSpace, seat, price, paymentMethod,
                                discount, ticketType, purchaseDate,
                                purchaseTime, false);
                    }
                }
            }

            // Process adjacent seats
            if (!adjacentSeats.equals("None")) {
                String[] seatArray = adjacentSeats.split(" ");
                for (String seat : seatArray) {
                    seat = seat.trim();
                    if (!seat.isEmpty()) {
                        String ticketId = generateTicketId();
                        // Companion seats are stored at 0.0 with no discount, even if they are
                        // also in the restricted set.
                        double price = 0.0; // Adjacent seats are always free
                        double discount = 0.0;

                        String sql = "INSERT INTO Tickets (TicketID, CustomerID, Name, EventID, "
                                + "PerformanceSpace, SeatNumber, Price, PaymentMethod, "
                                + "Discount, Type, PurchaseDate, PurchaseTime, Refunded) "
                                + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

                        db.executeUpdate(sql, ticketId, customerId, customerName, eventId,
                                eventDetails.performanceSpace, seat, price,
                                paymentMethod, discount, "adjacent",
                                purchaseDate, purchaseTime, false);
                    }
                }
            }
            db.executeUpdate("COMMIT");

        } catch (SQLException e) {
            System.out.println("Database error: " + e.getMessage());
            e.printStackTrace();
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("Database Error");
            alert.setHeaderText("Booking Failed");
            alert.setContentText("The tickets could not be saved: " + e.getMessage());
            alert.showAndWait();
        } finally {
            // Closed on every path, including the early returns for an unknown customer or event.
            // Closing before COMMIT rolls back the tickets inserted so far.
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Gets the customer ID for the given email
     * 
     * @param db    Database connection
     * @param email Customer's email address
     * @return Customer ID if found, null otherwise
     * @throws SQLException If database error occurs
     */
    private String getCustomerId(InternalMySQLConnector db, String email) throws SQLException {
        // If several customers share an email, only the first returned row's ID is used.
        String sql = "SELECT CustomerID FROM Customer WHERE Email = ?";
        ResultSet rs = db.executeQuery(sql, email);
        if (rs.next()) {
            return rs.getString("CustomerID");
        }
        return null;
    }

    /**
     * Gets event details needed for ticket creation
     * 
     * @param db      Database connection
     * @param eventId Event identifier
     * @return EventDetails object with performance space and price, or null if not
     *         found
     * @throws SQLException If database error occurs
     */
    private EventDetails getEventDetails(InternalMySQLConnector db, String eventId)
            throws SQLException {
        // The Calendar price is the full per-seat price; restricted and companion pricing is
        // applied by the caller.
        String sql = "SELECT PerformanceSpace, Price FROM Calendar WHERE EventID = ?";
        ResultSet rs = db.executeQuery(sql, eventId);
        if (rs.next()) {
            return new EventDetails(
                    rs.getString("PerformanceSpace"),
                    rs.getDouble("Price"));
        }
        return null;
    }

    /**
     * Generates a unique ticket ID
     * 
     * @return String containing a 36-character unique ID
     */
    private String generateTicketId() {
        // Generate a unique ID for each ticket
        return UUID.randomUUID().toString().toUpperCase();
    }

    /**
     * Determines if a wheelchair seat has an adjacent companion seat
     * 
     * @param wheelchairSeat The wheelchair seat to check
     * @param adjacentSeats  String containing all adjacent seats
     * @return true if the wheelchair seat has an adjacent companion seat
     */
    private boolean hasAdjacentCompanion(String wheelchairSeat, String adjacentSeats) {
        // Without companion seats, every wheelchair seat is stored as "accessible".
        if (adjacentSeats.equals("None")) {
            return false;
        }

        // A companion sits next to the wheelchair seat in the same row: for "B10", "B9" or "B11".
        String row = wheelchairSeat.replaceAll("[0-9]", "");
        int number = Integer.parseInt(wheelchairSeat.replaceAll("[^0-9]", ""));
        String[] adjacentSeatArray = adjacentSeats.split(" ");
        for (String adjacentSeat : adjacentSeatArray) {
            if (adjacentSeat.equals(row + (number - 1)) || adjacentSeat.equals(row + (number + 1))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Simple class to hold event details needed for ticket creation
     */
    private class EventDetails {
        String performanceSpace;
        double price;

        EventDetails(String performanceSpace, double price) {
            this.performanceSpace = performanceSpace;
            this.price = price;
        }
    }
}
