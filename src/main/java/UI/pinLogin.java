/*
 * Builds a PIN form on the given stage and checks it in login: the typed digits are hashed with
 * HashID, turned to hex by ChangePin.bytesToHex and compared with ChangePin.currentPinHash. The
 * field and the message label are instance fields so the button handler can read, clear and report
 * on them after start has returned.
 */
package UI;

import Settings.HashID;

import UI.Admin.AdminPage;

import java.sql.SQLException;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * Asks for the admin PIN. The right PIN, checked against the hash ChangePin keeps, opens the admin
 * page and closes this window and the dashboard.
 */
public class pinLogin implements UserInterface {
    private final PasswordField pinField = new PasswordField();
    private final Label messageLabel = new Label();

    @Override
    public void start(Stage stage, Stage mainStage, String value) throws SQLException {
        Label titleLabel = new Label("Enter Admin PIN");
        titleLabel.setStyle("-fx-font-size: 16px; -fx-font-weight: bold;");

        pinField.setPromptText("PIN (4 digits)");
        pinField.setMaxWidth(150);
        // Reverts any edit that leaves anything other than zero to four digits, so typing a letter
        // or a fifth digit keeps the previous text, for example 1234 stays 1234 when a 5 is typed.
        pinField.textProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue.matches("\\d{0,4}")) {
                pinField.setText(oldValue);
            }
        });
        messageLabel.setStyle("-fx-text-fill: red;");

        Button loginButton = new Button("Login");
        // As the default button, pressing Enter in the field runs the same login check.
        loginButton.setDefaultButton(true);
        loginButton.setOnAction(e -> login(stage, mainStage));

        VBox layout = new VBox(10, titleLabel, pinField, messageLabel, loginButton);
        layout.setPadding(new Insets(20));
        layout.setAlignment(Pos.CENTER);

        stage.setScene(new Scene(layout, 300, 200));
        stage.setTitle("Admin Login");
        stage.show();
    }

    private void login(Stage stage, Stage mainStage) {
        String pin = pinField.getText();
        try {
            // A PIN shorter than four digits is refused before any hashing; on a miss the field is
            // cleared so the next attempt starts empty.
            if (pin.length() != 4 || !ChangePin.bytesToHex(HashID.computeHashID(pin)).equals(ChangePin.currentPinHash)) {
                messageLabel.setText("Incorrect PIN");
                pinField.clear();
                return;
            }
            new AdminPage().start(new Stage(), mainStage, pin);
        } catch (Exception e) {
            // Hashing and page start throw checked exceptions that login does not declare, so they
            // are rethrown unchecked, and neither window is closed in that case.
            throw new RuntimeException(e);
        }
        stage.close();
        mainStage.close();
    }
}
