/*
 * Collects a customer's email for a cart of seats and routes the booking by whether that email
 * already belongs to a customer. start parses the comma-separated cart string into the instance
 * fields and builds the form. The Proceed handler validates the email before calling
 * checkoutWithEmail, which looks the email up in the Customer table. A match leads, after a
 * confirmation dialog, to PaymentPage with a ten-field string; no match offers registration and
 * opens CheckoutPage with a seven-field string. The dialogs and both handoffs read the fields set
 * in start, so start must run before any button is used.
 */
package UI.AddTicket;

import DBIntegration.InternalTeamDB.InternalMySQLConnector;

import UI.UserInterface;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Optional;

import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * Cart fields are filled once by start and read later by the button handler and dialogs, so an
 * instance serves one cart.
 */
public class CheckEmailPage implements UserInterface {
    private Button proceedButton = new Button("Proceed to Payment");
    private String selectedEvent;
    private String normalSeats;
    private String wheelchairSeats;
    private String adjacentSeats;
    private String restrictedSeats;
    /**
     * Kept as a double so it can be shown with two decimals and passed on as text through
     * String.valueOf. For example, 12.5 goes into the handoff string as "12.5" and appears on
     * screen as "12.50".
     */
    private double totalCost;

    /**
     * Expects eventDetails as EventID, regular seats, wheelchair seats, adjacent seats, total cost
     * and restricted seats, separated by commas. split drops trailing empty fields, so
     * "E1,A1,,,12.5," yields five parts and restrictedSeats falls back to "". Empty middle fields
     * are kept, so "E1,,W2,,12.5" still has W2 at index 2. With fewer than five parts the cost is
     * 0.0, while a cost field that is present but not numeric makes parseDouble throw before any
     * window is shown.
     */
    @Override
    public void start(Stage stage, Stage mainStage, String eventDetails) {
        // Parse the cart details
        String[] parts = eventDetails.split(",");
        selectedEvent = parts[0];
        
        // Check if restricted seats exist in the cart
        if (parts.length >= 6) { // If we have 6 parts, we include restricted seats
            normalSeats = parts.length > 1 ? parts[1] : "";
            wheelchairSeats = parts.length > 2 ? parts[2] : "";
            adjacentSeats = parts.length > 3 ? parts[3] : "";
            totalCost = parts.length > 4 ? Double.parseDouble(parts[4]) : 0.0;
            restrictedSeats = parts.length > 5 ? parts[5] : "";
        }
        
        // Store details for later use
        normalSeats = parts.length > 1 ? parts[1] != null ? parts[1] : "" : "";
        wheelchairSeats = parts.length > 2 ? parts[2] != null ? parts[2] : "" : "";
        adjacentSeats = parts.length > 3 ? parts[3] != null ? parts[3] : "" : "";
        totalCost = parts.length > 4 ? Double.parseDouble(parts[4]) : 0.0;
        restrictedSeats = parts.length > 5 ? parts[5] != null ? parts[5] : "" : "";
        
        BorderPane root = new BorderPane();
        VBox mainLayout = new VBox(15);
        mainLayout.setPadding(new Insets(20));
        mainLayout.setAlignment(Pos.CENTER);

        // Back button (top-left)
        Button backButton = new Button("← Back");
        // Back re-shows the caller's window and closes this one, discarding the typed email.
        backButton.setOnAction(e -> navigateBack(stage, mainStage));
        HBox backButtonLayout = new HBox(backButton);
        backButtonLayout.setAlignment(Pos.TOP_LEFT);
        backButtonLayout.setPadding(new Insets(10));

        // Display seat information
        VBox seatInfoBox = new VBox(5);
        seatInfoBox.setAlignment(Pos.CENTER_LEFT);
        // Empty seat groups get no label, so a cart with only wheelchair seats shows just the
        // EventID, the wheelchair line and the price.
        seatInfoBox.getChildren().add(new Label("EventID: " + selectedEvent));
        
        if (!normalSeats.isEmpty()) {
            seatInfoBox.getChildren().add(new Label("Regular Seats: " + normalSeats));
        }
        if (!wheelchairSeats.isEmpty()) {
            seatInfoBox.getChildren().add(new Label("Wheelchair Seats: " + wheelchairSeats));
        }
        if (!adjacentSeats.isEmpty()) {
            seatInfoBox.getChildren().add(new Label("Adjacent Seats: " + adjacentSeats));
        }
        
        // "%.2f" rounds to two decimals, so 12.5 shows as "Price: 12.50". Here the restricted line
        // follows the price, whereas the dialogs list it before the total.
        seatInfoBox.getChildren().add(new Label(String.format("Price: %.2f", totalCost)));
        if (!restrictedSeats.isEmpty()) {
            seatInfoBox.getChildren().add(new Label("Restricted Seats: " + restrictedSeats));
        }

        // Email input section
        Label emailLabel = new Label("Email:");
        TextField emailField = new TextField();
        emailField.setPromptText("Enter your email");

        // Proceed button action
        proceedButton.setOnAction(e -> {
            String email = emailField.getText().trim();

            if (!isValidEmail(email)) {
                showAlert("Invalid Email", "Please enter a valid email address (must contain @ and .)");
                return;
            }

            try {
                checkoutWithEmail(stage, mainStage, email);
            } catch (SQLException ex) {
                showAlert("Error", "An error occurred: " + ex.getMessage());
            }
        });

        VBox formLayout = new VBox(10);
        formLayout.getChildren().addAll(seatInfoBox, emailLabel, emailField, proceedButton);
        formLayout.setAlignment(Pos.CENTER);
        formLayout.setPadding(new Insets(20));

        // Set layout
        root.setTop(backButtonLayout);
        root.setCenter(formLayout);

        Scene scene = new Scene(root, 400, 400);
        stage.setScene(scene);
        stage.setTitle("Checkout - Confirm Details");
        stage.show();
    }

    private boolean isValidEmail(String email) {
        return email != null && !email.isEmpty() && 
               email.contains("@") && email.contains(".") &&
               (email.indexOf("@") < email.lastIndexOf("."));
    }

    /**
     * Shows the caller's window before closing this one, so there is no moment with neither window
     * shown.
     */
    private void navigateBack(Stage stage, Stage mainStage) {
        mainStage.show();
        stage.close();
    }

    /**
     * Opens its own connection for each lookup and closes it in the finally block on every path,
     * including cancelled dialogs and exceptions. All reads from the customer ResultSet, including
     * CustomerID while the payment string is built, happen before that close. An SQLException
     * raised here reaches the Proceed handler, which shows it.
     */
    private void checkoutWithEmail(Stage stage, Stage mainStage, String email) throws SQLException {
        if (email.isEmpty()) {
            showAlert("Missing Information", "Please enter your email address.");
            return;
        }

        // Get database connection
        InternalMySQLConnector database = new InternalMySQLConnector(
            "localhost", 8889, "in2033t07", InternalMySQLConnector.USER, InternalMySQLConnector.PASSWORD);
        database.connect();

        try {
            // Check if customer exists
            String sql = "SELECT CustomerID, Name, Phone FROM Customer WHERE Email = ?";
            ResultSet customer = database.executeQuery(sql, email);

            // Existing customer: the dialog repeats the cart and adds the stored name and the
            // email. Only Confirm leads on; Cancel or closing the dialog leaves the page open.
            if (customer.next()) {
                String name = customer.getString("Name");
                String phone = customer.getString("Phone");

                Alert confirmation = new Alert(Alert.AlertType.CONFIRMATION);
                confirmation.setTitle("Confirm Booking");
                confirmation.setHeaderText("Please confirm your booking details:");

                VBox content = new VBox(5);
                content.getChildren().add(new Label("EventID: " + selectedEvent));
                if (!normalSeats.isEmpty()) {
                    content.getChildren().add(new Label("Regular Seats: " + normalSeats));
                }
                if (!wheelchairSeats.isEmpty()) {
                    content.getChildren().add(new Label("Wheelchair Seats: " + wheelchairSeats));
                }
                if (!adjacentSeats.isEmpty()) {
                    content.getChildren().add(new Label("Adjacent Seats: " + adjacentSeats));
                }
                if (!restrictedSeats.isEmpty()) {
                    content.getChildren().add(new Label("Restricted Seats: " + restrictedSeats));
                }
                content.getChildren().add(new Label(String.format("Total: £%.2f", totalCost)));
                content.getChildren().add(new Label("\nCustomer: " + name + " (" + email + ")"));

                confirmation.getDialogPane().setContent(content);

                // This local ButtonType shadows the proceedButton field, and the dialog result is
                // compared by identity against this instance.
                ButtonType proceedButton = new ButtonType("Confirm", ButtonBar.ButtonData.OK_DONE);
                ButtonType cancelButton = new ButtonType("Cancel", ButtonBar.ButtonData.CANCEL_CLOSE);
                confirmation.getButtonTypes().setAll(proceedButton, cancelButton);

                Optional<ButtonType> result = confirmation.showAndWait();
                // The field order is the ten-field layout PaymentPage reads by index: 0 event, 1
                // email, 2 name, 3 phone, 4 to 6 seat groups, 7 cost, 8 customer ID, 9 restricted.
                // Reordering would mislabel its details and break its Cancel path.
                if (result.isPresent() && result.get() == proceedButton) {
                    // Pass all details to payment page
                    String paymentData = String.join(",",
                        selectedEvent,      // EventID
                        email,             // Email
                        name,              // Customer Name
                        phone,             // Phone
                        normalSeats,       // Regular seats
                        wheelchairSeats,   // Wheelchair seats
                        adjacentSeats,     // Adjacent seats
                        String.valueOf(totalCost), // Total cost
                        customer.getString("CustomerID"), // Customer ID
                        restrictedSeats    // Restricted seats
                    );

                    // PaymentPage receives this window as its return stage, and this window is
                    // hidden rather than closed, so a later Back, as in CheckoutPage, can show it
                    // again.
                    Stage paymentStage = new Stage();
                    PaymentPage paymentPage = new PaymentPage();
                    paymentPage.start(paymentStage, stage, paymentData);
                    stage.hide();
                }
            } else {
                // Unknown email: the dialog shows the same cart summary plus an offer to register.
                // Only Register leads on, while Try Again and Cancel both just close the dialog
                // and leave the email box for another attempt.
                Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                alert.setTitle("New Customer");
                alert.setHeaderText("This email is not registered");
                VBox content = new VBox(5);
                content.getChildren().add(new Label("EventID: " + selectedEvent));
                if (!normalSeats.isEmpty()) {
                    content.getChildren().add(new Label("Regular Seats: " + normalSeats));
                }
                if (!wheelchairSeats.isEmpty()) {
                    content.getChildren().add(new Label("Wheelchair Seats: " + wheelchairSeats));
                }
                if (!adjacentSeats.isEmpty()) {
                    content.getChildren().add(new Label("Adjacent Seats: " + adjacentSeats));
                }
                if (!restrictedSeats.isEmpty()) {
                    content.getChildren().add(new Label("Restricted Seats: " + restrictedSeats));
                }
                content.getChildren().add(new Label(String.format("Total: £%.2f", totalCost)));
                content.getChildren().add(new Label("\nWould you like to register this email?"));
                alert.getDialogPane().setContent(content);

                ButtonType registerButton = new ButtonType("Register");
                ButtonType tryAgainButton = new ButtonType("Try Again");
                ButtonType cancelButton = new ButtonType("Cancel", ButtonBar.ButtonData.CANCEL_CLOSE);
                alert.getButtonTypes().setAll(registerButton, tryAgainButton, cancelButton);

                Optional<ButtonType> result = alert.showAndWait();
                if (result.isPresent() && result.get() == registerButton) {
                    // Pass all details to checkout page
                    String checkoutData = String.join(",",
                        selectedEvent,
                        email,
                        normalSeats,
                        wheelchairSeats,
                        adjacentSeats,
                        String.valueOf(totalCost),
                        restrictedSeats
                    );
                    
                    // As with payment, this window is hidden and passed as the return stage, so
                    // Back on the registration form brings it back with the email still typed.
                    Stage checkoutStage = new Stage();
                    CheckoutPage checkoutPage = new CheckoutPage();
                    checkoutPage.start(checkoutStage, stage, checkoutData);
                    stage.hide();
                }
                // "Try Again" will just let them stay on the current page
            }
        } finally {
            database.close();
        }
    }

    /**
     * Modal error dialog with no header; showAndWait blocks the handler until the user dismisses
     * it.
     */
    private void showAlert(String title, String message) {
        Alert alert = new Alert(Alert.AlertType.ERROR);
        alert.setTitle(title);
        alert.setHeaderText(null);
        alert.setContentText(message);
        alert.showAndWait();
    }

    /**
     * Adds nothing to the interface's default table filling and only passes the call through.
     */
    @Override
    public void populateTable(TableView<ObservableList<String>> table, String query) {
        UserInterface.super.populateTable(table, query);
    }
}
