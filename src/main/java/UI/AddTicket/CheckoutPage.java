/*
 * Registers a new customer's name and phone for a cart whose email was not found, then hands the
 * booking to PaymentPage. start splits the seven-field checkout string into fields and builds the
 * form. The button handler validates name and phone and calls checkoutWithEmail, which gets an
 * existing or newly inserted customer ID from createCustomer. generateCustomerId supplies
 * candidate IDs, which createCustomer re-draws until one is unused. The ten-field string passed on
 * has the same order as CheckEmailPage's existing-customer path, so PaymentPage sees one layout
 * from either page.
 */
package UI.AddTicket;

import DBIntegration.InternalTeamDB.InternalMySQLConnector;

import UI.UserInterface;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Random;

import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

public class CheckoutPage implements UserInterface {
    private Button emailCheckoutButton = new Button("Proceed to Checkout");
    private String selectedEvent;
    private String email;
    private String normalSeats;
    private String wheelchairSeats;
    private String adjacentSeats;
    private String restrictedSeats;
    private String totalCost;
    private Connection connection; // Database connection object

    @Override
    public void start(Stage stage, Stage mainStage, String checkoutData) {
        String[] dataParts = checkoutData.split(",");
        selectedEvent = dataParts[0];      // EventID
        email = dataParts[1];              // Email
        normalSeats = dataParts[2];        // Regular seats
        wheelchairSeats = dataParts[3];    // Wheelchair seats
        adjacentSeats = dataParts[4];      // Adjacent seats
        totalCost = dataParts[5];          // Total cost
        restrictedSeats = dataParts.length > 6 ? dataParts[6] : "";  // Restricted seats

        // Create a BorderPane as the root
        BorderPane root = new BorderPane();
        VBox mainLayout = new VBox(15);
        mainLayout.setPadding(new Insets(20));
        mainLayout.setAlignment(Pos.CENTER);

        // Back button (top-left)
        Button backButton = new Button("← Back");
        backButton.setOnAction(e -> navigateBack(stage, mainStage));
        HBox backButtonLayout = new HBox(backButton);
        backButtonLayout.setAlignment(Pos.TOP_LEFT);
        backButtonLayout.setPadding(new Insets(10));

        // Display cart details
        VBox seatInfoBox = new VBox(5);
        seatInfoBox.setAlignment(Pos.CENTER_LEFT);
        seatInfoBox.getChildren().add(new Label("Event: " + selectedEvent));
        if (!normalSeats.isEmpty()) seatInfoBox.getChildren().add(new Label("Regular Seats: " + normalSeats));
        if (!wheelchairSeats.isEmpty()) seatInfoBox.getChildren().add(new Label("Wheelchair Seats: " + wheelchairSeats));
        if (!adjacentSeats.isEmpty()) seatInfoBox.getChildren().add(new Label("Adjacent Seats: " + adjacentSeats));
        if (!restrictedSeats.isEmpty()) seatInfoBox.getChildren().add(new Label("Restricted Seats: " + restrictedSeats));
        // The cost is shown as the text received, unformatted, so "12.5" stays "12.5" here.
        seatInfoBox.getChildren().add(new Label("Total Cost: " + totalCost));

        // Customer details form
        Label nameLabel = new Label("Full Name:");
        TextField nameField = new TextField();
        nameField.setPromptText("Enter your full name");

        Label phoneLabel = new Label("Phone Number:");
        TextField phoneField = new TextField();
        phoneField.setPromptText("Enter your phone number");

        // The checks run in order and stop at the first failure, so a bad name and a bad phone
        // together show only the name warning.
        emailCheckoutButton.setOnAction(e -> {
            String name = nameField.getText().trim();
            String phone = phoneField.getText().trim();

            if (!isValidName(name)) {
                showAlert("Invalid Name", "Please enter both first and last name");
                return;
            }
            if (!isValidPhoneNumber(phone)) {
                showAlert("Invalid Phone", "Please enter a valid phone number");
                return;
            }
            checkoutWithEmail(stage, mainStage, name, phone);
        });

        VBox formLayout = new VBox(10);
        formLayout.getChildren().addAll(seatInfoBox, nameLabel, nameField, phoneLabel, phoneField, emailCheckoutButton);
        formLayout.setAlignment(Pos.CENTER);
        formLayout.setPadding(new Insets(20));

        // Set layout
        root.setTop(backButtonLayout);
        root.setCenter(formLayout);

        Scene scene = new Scene(root, 450, 500);
        stage.setScene(scene);
        stage.setTitle("Checkout - Customer Details");
        stage.show();
    }

    // A comma would split the name across two fields of the comma-joined payment data.
    private boolean isValidName(String name) {
        // Besides the comma rule, the trimmed name must contain a space, so "Ann Lee" passes and
        // "Ann" fails.
        return name != null && !name.trim().isEmpty() && !name.contains(",") &&
               name.trim().contains(" ") && name.trim().indexOf(" ") != name.trim().length() - 1;
    }

    /**
     * Accepts only digits, "+", whitespace, parentheses and hyphens, so "+44 (20) 7946-0000"
     * passes and "0123x" fails.
     */
    private boolean isValidPhoneNumber(String phone) {
        return phone != null && !phone.trim().isEmpty() && 
               phone.matches("^[\\+\\s()\\d-]+$");
    }

    /**
     * Same modal pattern as the other pages, shown as a warning; the handler waits until it is
     * closed.
     */
    private void showAlert(String title, String message) {
        Alert alert = new Alert(Alert.AlertType.WARNING);
        alert.setTitle(title);
        alert.setHeaderText(null);
        alert.setContentText(message);
        alert.showAndWait();
    }

    /**
     * Re-shows the stage passed to start, then closes this form and discards what was typed.
     */
    private void navigateBack(Stage stage, Stage mainStage) {
        mainStage.show();
        stage.close();
    }

    /**
     * IDs are "CUS_" plus the name's first three characters uppercased plus a number from 10000 to
     * 99999, since nextInt(90000) yields 0 to 89999. "Ann Lee" with a draw of 38211 gives
     * "CUS_ANN48211". A name shorter than three characters is used whole, and the three characters
     * may include a space, so "Al B" gives "CUS_AL " plus digits.
     */
    private String generateCustomerId(String name) {
        String namePart = name.length() >= 3 ? 
            name.substring(0, 3).toUpperCase() : 
            name.toUpperCase();
        
        Random random = new Random();
        int randomNum = 10000 + random.nextInt(90000);
        
        return "CUS_" + namePart + randomNum;
    }

    /**
     * Returns the existing CustomerID when the email is already in the table, so submitting again
     * after PaymentPage's Cancel reuses the same ID and does not store the newly typed name and
     * phone. Otherwise it inserts a new row and returns the new ID, or null if no row was
     * inserted. Any SQLException is logged and rethrown, and the connection is closed on every
     * exit once it has been created.
     */
    private String createCustomer(String name, String email, String phone) throws SQLException {
        InternalMySQLConnector database = null;
        
        try {
            database = new InternalMySQLConnector(
                "localhost", 8889, "in2033t07", InternalMySQLConnector.USER, InternalMySQLConnector.PASSWORD);
            
            database.connect();
            
            // Check if customer already exists
            String checkSql = "SELECT CustomerID FROM Customer WHERE Email = ?";
            ResultSet result = database.executeQuery(checkSql, email);
            
            if (result.next()) {
                System.out.println("Customer already exists with email: " + email);
                return result.getString("CustomerID");
            }
            
            // Generate an ID that no customer has yet and create the new customer
            String customerId = generateCustomerId(name);
            // A candidate already present in the table is replaced by a fresh draw, so the
            // inserted ID differs from every ID found by these lookups.
            while (database.executeQuery("SELECT CustomerID FROM Customer WHERE CustomerID = ?", customerId).next()) {
                customerId = generateCustomerId(name);
            }
            System.out.println("Generated new customer ID: " + customerId);
            
            String insertSql = "INSERT INTO Customer (CustomerID, Name, Email, Phone) VALUES (?, ?, ?, ?)";
            int rowsAffected = database.executeUpdate(insertSql, customerId, name, email, phone);
            
            if (rowsAffected > 0) {
                System.out.println("Successfully created customer: " + customerId);
                return customerId;
            }
            
            System.out.println("Failed to create customer");
            return null;
            
        } catch (SQLException e) {
            System.err.println("SQL Error creating customer: " + e.getMessage());
            throw e;
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * A null customer ID is only logged and leaves the form open without a dialog. On success the
     * ten-field string carries the cost text unchanged and the new or reused ID at index 8.
     * PaymentPage receives the same return stage this page received, and this form is closed
     * rather than hidden, so PaymentPage's Cancel builds a fresh checkout form.
     */
    private void checkoutWithEmail(Stage stage, Stage mainStage, String name, String phone) {
        if (!name.isEmpty() && !phone.isEmpty()) {
            try {
                String customerId = createCustomer(name, email, phone);
                if (customerId == null) {
                    System.out.println("Failed to create customer record");
                    return;
                }
                
                System.out.println("Proceeding with checkout for:");
                System.out.println("Customer ID: " + customerId);
                System.out.println("Name: " + name);
                System.out.println("Phone: " + phone);
                
                // Pass all data to PaymentPage
                String paymentData = String.join(",",
                    selectedEvent,      // EventID
                    email,             // Email
                    name,              // Customer Name
                    phone,             // Phone
                    normalSeats,       // Regular seats
                    wheelchairSeats,   // Wheelchair seats
                    adjacentSeats,     // Adjacent seats
                    totalCost,         // Total cost
                    customerId,        // Customer ID
                    restrictedSeats    // Restricted seats
                );
                
                PaymentPage paymentPage = new PaymentPage();
                paymentPage.start(new Stage(), mainStage, paymentData);
                stage.close();
                
            } catch (SQLException e) {
                System.err.println("Database error during checkout: " + e.getMessage());
                // Show error to user
                Alert alert = new Alert(Alert.AlertType.ERROR);
                alert.setTitle("Database Error");
                alert.setHeaderText("Checkout Failed");
                alert.setContentText("Could not process your order. Please try again.");
                alert.showAndWait();
            }
        } else {
            System.out.println("Please fill in all fields.");
        }
    }

    @Override
    public void populateTable(TableView<ObservableList<String>> table, String query) {
        UserInterface.super.populateTable(table, query);
    }
}
