/*
 * Lets the user pick cash, card or a voucher code for a booking and forwards the choice. start
 * splits the ten-field string from CheckEmailPage or CheckoutPage and shows its details. The radio
 * and voucher handlers keep selectedPaymentMethod and the Continue button's enabled state in step.
 * Continue appends the method to the received string and opens ReceiptPage; Cancel rebuilds the
 * seven-field checkout string and reopens CheckoutPage.
 */
package UI.AddTicket;

import UI.UserInterface;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

public class PaymentPage implements UserInterface {
    private ToggleGroup paymentGroup = new ToggleGroup();
    private Button continueButton = new Button("Continue");
    private Button cancelButton = new Button("Cancel");
    private TextField voucherField = new TextField();
    private String selectedPaymentMethod = null;
    /**
     * Kept as a field so the Cancel handler can rebuild the checkout string after start returns.
     */
    private String[] paymentDataParts; // Store payment data parts as instance variable

    @Override
    public void start(Stage stage, Stage mainStage, String value) {
        paymentDataParts = value.split(",", -1);
        VBox layout = new VBox(15);
        layout.setPadding(new Insets(20));
        layout.setAlignment(Pos.CENTER);

        // Display booking details
        Label title = new Label("Select Payment Method");
        VBox bookingDetails = new VBox(5);
        bookingDetails.setAlignment(Pos.CENTER_LEFT);
        
        // Details are only shown when the data includes the customer ID and restricted seats
        if (paymentDataParts.length >= 10) {
            bookingDetails.getChildren().addAll(
                new Label("Event: " + paymentDataParts[0]),                    // EventID
                new Label("Customer: " + paymentDataParts[2] + " (" + paymentDataParts[1] + ")"), // Name and Email
                new Label("Phone: " + paymentDataParts[3]),                    // Phone
                new Label("Customer ID: " + paymentDataParts[8])               // Customer ID
            );
            
            if (!paymentDataParts[4].isEmpty()) 
                bookingDetails.getChildren().add(new Label("Regular Seats: " + paymentDataParts[4]));
            if (!paymentDataParts[5].isEmpty()) 
                bookingDetails.getChildren().add(new Label("Wheelchair Seats: " + paymentDataParts[5]));
            if (!paymentDataParts[6].isEmpty()) 
                bookingDetails.getChildren().add(new Label("Adjacent Seats: " + paymentDataParts[6]));
            if (!paymentDataParts[9].isEmpty())
                bookingDetails.getChildren().add(new Label("Restricted Seats: " + paymentDataParts[9]));
                
            // Cost text from either sender is reformatted, so "12.5" displays as "£12.50"; a
            // non-numeric cost throws NumberFormatException here.
            bookingDetails.getChildren().add(
                new Label(String.format("Total Cost: £%.2f", Double.parseDouble(paymentDataParts[7])))
            );
        }

        RadioButton cashButton = new RadioButton("Cash");
        RadioButton cardButton = new RadioButton("Card");
        RadioButton voucherButton = new RadioButton("Voucher");

        cashButton.setToggleGroup(paymentGroup);
        cardButton.setToggleGroup(paymentGroup);
        voucherButton.setToggleGroup(paymentGroup);

        // Button enable state
        continueButton.setDisable(true);

        // Handle radio button selections
        cashButton.setOnAction(e -> {
            selectedPaymentMethod = "Cash";
            continueButton.setDisable(false);
            voucherField.setVisible(false);
        });

        cardButton.setOnAction(e -> {
            selectedPaymentMethod = "Card";
            continueButton.setDisable(false);
            voucherField.setVisible(false);
        });

        // Picking Voucher clears any earlier cash or card choice and keeps Continue disabled until
        // a key is released in the code box, even if the box still holds text from before.
        voucherButton.setOnAction(e -> {
            selectedPaymentMethod = null;
            continueButton.setDisable(true);
            voucherField.setVisible(true);
        });

        voucherField.setPromptText("Enter Voucher Code");
        voucherField.setVisible(false);
        // Each key release recomputes the method from the trimmed text, so " AB12 " becomes
        // "Voucher:AB12", and clearing the box disables Continue.
        voucherField.setOnKeyReleased(e -> {
            if (!voucherField.getText().trim().isEmpty()) {
                selectedPaymentMethod = "Voucher:" + voucherField.getText().trim();
                continueButton.setDisable(false);
            } else {
                continueButton.setDisable(true);
            }
        });

        // The receipt string is the original string with the method as an eleventh field, for
        // example "...,CUS_ANN48211,,Card". This page is closed before ReceiptPage starts, and
        // mainStage is passed on unchanged.
        continueButton.setOnAction(e -> {
            if (selectedPaymentMethod != null) {
                // Pass all receipt data to ReceiptPage
                String receiptData = value + "," + selectedPaymentMethod;
                
                // Close current stage before opening ReceiptPage
                stage.close();
                
                ReceiptPage receiptPage = new ReceiptPage();
                receiptPage.start(new Stage(), mainStage, receiptData);
            }
        });

        // Return to the checkout page with the data in the layout it reads
        cancelButton.setOnAction(e -> {
            // Name, phone and customer ID (indices 2, 3 and 8) are dropped, so the checkout form
            // opens empty even when the booking came from an existing customer.
            stage.close();
            String checkoutData = String.join(",", 
                paymentDataParts[0],    // EventID
                paymentDataParts[1],    // Email
                paymentDataParts[4],    // Regular seats
                paymentDataParts[5],    // Wheelchair seats
                paymentDataParts[6],    // Adjacent seats
                paymentDataParts[7],    // Total cost
                paymentDataParts.length > 9 ? paymentDataParts[9] : ""     // Restricted seats
            );
            
            CheckoutPage checkoutPage = new CheckoutPage();
            checkoutPage.start(new Stage(), mainStage, checkoutData);
        });

        // This is the top-to-bottom order on screen; the hidden voucher box still takes its space
        // in the VBox below the voucher option.
        layout.getChildren().addAll(
            title,
            bookingDetails,
            new Label("Select payment method:"),
            cashButton,
            cardButton,
            voucherButton,
            voucherField,
            continueButton,
            cancelButton
        );

        Scene scene = new Scene(layout, 500, 550);
        stage.setScene(scene);
        stage.setTitle("Payment - Confirm Details");
        stage.show();
    }
}
