/*
 * Shows a modal window where the user types the current PIN, a new PIN and the new PIN again, and
 * replaces the stored PIN hash when all checks pass. The hash lives in a static field that is
 * loaded from user preferences when the class is loaded. The typed current PIN is hashed and
 * compared with it, and the new hash then overwrites the field and is written back under the key
 * "pinHash". changePin runs its checks in order and stops at the first failure, showing the reason
 * in the message label. On success the window closes itself about 1.5 seconds later.
 */
package UI;

import Settings.HashID;

import java.sql.SQLException;
import java.util.prefs.Preferences;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class ChangePin implements UserInterface {
    /**
     * Static, so every ChangePin window shares one hash. A changed PIN's hash is kept in the
     * user's preferences, so it is read back when the program starts again; until a change, the
     * PIN is 0000. pinLogin checks PINs against it.
     */
    static String currentPinHash;
    /**
     * Preferences node of the current user for the package UI. Any class in that package asking
     * for its node reaches the same store.
     */
    static final Preferences PREFERENCES = Preferences.userNodeForPackage(ChangePin.class);

    static {
        try {
            // Any failure while reading or hashing is wrapped in a RuntimeException, so
            // initialising the class fails and no ChangePin can be used at all.
            currentPinHash = PREFERENCES.get("pinHash", bytesToHex(HashID.computeHashID("0000")));
        } catch (Exception e) {
            throw new RuntimeException("Failed to initialize PIN hash", e);
        }
    }

    /**
     * These four controls are created in start and read by changePin, so changePin can only run
     * after start has built them.
     */
    private PasswordField currentPinField;
    private PasswordField newPinField;
    private PasswordField confirmPinField;
    private Label messageLabel;

    @Override
    public void start(Stage stage, Stage mainStage, String empty) throws SQLException {
        Label titleLabel = new Label("Change Your PIN");
        titleLabel.setStyle("-fx-font-size: 16px; -fx-font-weight: bold;");

        currentPinField = new PasswordField();
        currentPinField.setPromptText("Current PIN");
        currentPinField.setMaxWidth(150);
        setupPinField(currentPinField);

        newPinField = new PasswordField();
        newPinField.setPromptText("New PIN (4 digits)");
        newPinField.setMaxWidth(150);
        setupPinField(newPinField);

        confirmPinField = new PasswordField();
        confirmPinField.setPromptText("Confirm New PIN");
        confirmPinField.setMaxWidth(150);
        setupPinField(confirmPinField);

        messageLabel = new Label();
        messageLabel.setStyle("-fx-text-fill: red;");

        Button submitButton = new Button("Change PIN");
        // changePin receives the stage so it can close the window after a successful change.
        submitButton.setOnAction(e -> changePin(stage));

        VBox layout = new VBox(10);
        layout.setPadding(new Insets(20));
        layout.setAlignment(Pos.CENTER);
        layout.getChildren().addAll(
                titleLabel,
                currentPinField,
                newPinField,
                confirmPinField,
                messageLabel,
                submitButton
        );

        Scene scene = new Scene(layout, 300, 300);
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initStyle(StageStyle.UTILITY);
        stage.setTitle("Change PIN");
        stage.setScene(scene);
        stage.setResizable(false);
        stage.show();
    }

    /**
     * Keeps the field to at most four digits. Non-digits are stripped, and text that would still
     * be longer than four digits, such as a pasted "12a345", is reverted to oldValue.
     */
    private void setupPinField(PasswordField field) {
        field.textProperty().addListener((observable, oldValue, newValue) -> {
            String digits = newValue.replaceAll("[^\\d]", "");
            // Each setText fires this listener again with the corrected text, which it leaves as
            // it is.
            if (digits.length() > 4) {
                field.setText(oldValue);
            } else if (!digits.equals(newValue)) {
                field.setText(digits);
            }
        });
    }

    private void changePin(Stage stage) {
        try {
            String currentPin = currentPinField.getText();
            String newPin = newPinField.getText();
            String confirmPin = confirmPinField.getText();

            // Validate input
            if (currentPin.length() != 4 || newPin.length() != 4 || confirmPin.length() != 4) {
                messageLabel.setText("All PINs must be 4 digits");
                return;
            }

            // Checks run from cheapest to costliest. With current 1234, new 5678 and confirm 5679,
            // this check fails before the current PIN is ever hashed.
            if (!newPin.equals(confirmPin)) {
                messageLabel.setText("New PINs don't match");
                return;
            }

            if (newPin.equals(currentPin)) {
                messageLabel.setText("New PIN must be different");
                return;
            }

            // Verify current PIN
            String currentPinHashAttempt = bytesToHex(HashID.computeHashID(currentPin));
            // Both sides come from bytesToHex, so they are compared as lowercase hex strings. On a
            // wrong PIN only the current field is cleared, and the two new entries stay as typed.
            if (!currentPinHashAttempt.equals(currentPinHash)) {
                messageLabel.setText("Current PIN is incorrect");
                currentPinField.setText("");
                return;
            }

            // Setting the static field makes the new PIN take effect at once in this run, and the
            // preference keeps it for later runs.
            currentPinHash = bytesToHex(HashID.computeHashID(newPin));
            PREFERENCES.put("pinHash", currentPinHash);

            messageLabel.setText("PIN changed successfully!");
            messageLabel.setStyle("-fx-text-fill: green;");
            currentPinField.setText("");
            newPinField.setText("");
            confirmPinField.setText("");

            // Close after short delay. The timer's thread is a daemon and ends after its one task.
            java.util.Timer timer = new java.util.Timer(true);
            timer.schedule(
                new java.util.TimerTask() {
                    @Override
                    public void run() {
                        // The task runs on the timer's thread, not the JavaFX thread, so closing
                        // the stage is handed to Platform.runLater. The delay before it is 1500
                        // ms.
                        javafx.application.Platform.runLater(() -> stage.close());
                        timer.cancel();
                    }
                },
                1500
            );

        } catch (Exception e) {
            // Any exception lands here, including one thrown while hashing. The fields are left as
            // the user typed them.
            messageLabel.setText("Error changing PIN");
            e.printStackTrace();
        }
    }

    /**
     * Each byte becomes exactly two lowercase hex digits, so the result is twice as long as the
     * input. %02x treats a byte as unsigned: byte -1 gives "ff" and byte 10 gives "0a".
     */
    static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
