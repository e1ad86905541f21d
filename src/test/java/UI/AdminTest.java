/*
 * Tests the admin side: PIN login, changing the PIN, the ticket table with its filter and refunds,
 * and the way back to the dashboard. PIN state lives in ChangePin's static hash and in its
 * preferences node, so after each test both are reset to the default PIN. Refund tests build their
 * own event and tickets and then compare the Tickets table with the rows shown.
 */
package UI;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Settings.HashID;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javafx.scene.control.ComboBox;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TableView;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.testfx.util.WaitForAsyncUtils;

class AdminTest extends UiTest {
    private static final String ADMIN = "Admin - Tickets";
    private static final String LOGIN = "Admin Login";

    @AfterEach
    void resetPin() throws Exception {
        // Restores the static hash and removes the stored preference, so a PIN changed by one test
        // does not carry into the next.
        ChangePin.currentPinHash = ChangePin.bytesToHex(HashID.computeHashID("0000"));
        ChangePin.PREFERENCES.remove("pinHash");
    }

    private void login(String pin) {
        type(LOGIN, "PIN (4 digits)", pin);
        click(LOGIN, "Login");
    }

    private void loginAsAdmin() {
        openDashboard();
        click("Box Office", "Admin");
        login("0000");
    }

    @Test
    void rightPinOpensAdminAndClosesDashboard() {
        loginAsAdmin();
        window(ADMIN);
        // A right PIN closes both the dashboard and the login window.
        assertFalse(titles().contains("Box Office"));
        assertFalse(titles().contains(LOGIN));
    }

    @Test
    void wrongOrShortPinOpensNothing() {
        openDashboard();
        click("Box Office", "Admin");
        // A wrong four digit PIN and a two digit one both fail the same way: the message shows,
        // the field is cleared and no admin window opens.
        for (String pin : new String[] {"1234", "00"}) {
            login(pin);
            assertTrue(shows(LOGIN, "Incorrect PIN"));
            assertEquals("", lookup(".password-field").queryTextInputControl().getText());
            assertFalse(titles().contains(ADMIN));
        }
    }

    @Test
    void changedPinReplacesTheOldOne() throws Exception {
        loginAsAdmin();
        changePin("0000", "4321", "4321");
        assertTrue(shows("Change PIN", "PIN changed successfully!"));
        // The Change PIN window closes by itself after success, so the test waits up to five
        // seconds for it before reading the stored hash.
        WaitForAsyncUtils.waitFor(5, TimeUnit.SECONDS, () -> !titles().contains("Change PIN"));
        // The new PIN's hash is stored in hex under pinHash in the preferences.
        assertEquals(ChangePin.bytesToHex(HashID.computeHashID("4321")), ChangePin.PREFERENCES.get("pinHash", null));

        click(ADMIN, "← Back");
        click("Box Office", "Admin");
        // After the change the old PIN is refused and only the new one opens the admin page.
        login("0000");
        assertTrue(shows(LOGIN, "Incorrect PIN"));
        login("4321");
        window(ADMIN);
    }

    @Test
    void changePinRefusals() {
        loginAsAdmin();
        // Each row gives current, new and confirm PINs and the expected message: a short PIN, new
        // PINs that differ, a new PIN equal to the old one, and a wrong current PIN.
        String[][] cases = {
                {"000", "4321", "4321", "All PINs must be 4 digits"},
                {"0000", "4321", "4322", "New PINs don't match"},
                {"0000", "0000", "0000", "New PIN must be different"},
                {"9999", "4321", "4321", "Current PIN is incorrect"},
        };
        for (String[] c : cases) {
            changePin(c[0], c[1], c[2]);
            assertTrue(shows("Change PIN", c[3]), c[3]);
            interact(() -> window("Change PIN").close());
        }
        click(ADMIN, "Change PIN");
        PasswordField pin = lookup(".password-field").queryAs(PasswordField.class);
        // Text with a letter and more than four digits is refused whole, leaving the field empty,
        // while 1a2 keeps its digits as 12.
        interact(() -> pin.setText("12a345"));
        assertEquals("", pin.getText());
        interact(() -> pin.setText("1a2"));
        assertEquals("12", pin.getText());
        interact(() -> window("Change PIN").close());

        interact(() -> window(ADMIN).close());
        openDashboard();
        click("Box Office", "Admin");
        // None of the refused changes took effect, so the default PIN still logs in.
        login("0000");
        window(ADMIN);
    }

    private void changePin(String current, String fresh, String confirm) {
        click(ADMIN, "Change PIN");
        type("Change PIN", "Current PIN", current);
        type("Change PIN", "New PIN (4 digits)", fresh);
        type("Change PIN", "Confirm New PIN", confirm);
        click("Change PIN", "Change PIN");
    }

    @Test
    void adminListsFiltersAndRefundsWheelchairWithItsCompanion() throws Exception {
        event("T_E", "T Event", "Play", "Small Hall", 2, 10);
        ticket("T_W", "T_C", "T_E", "A4", "wheelchair");
        ticket("T_A", "T_C", "T_E", "A3", "adjacent");
        ticket("T_R", "T_C", "T_E", "B5", "regular");
        loginAsAdmin();
        TableView<Map<String, String>> tickets = table(ADMIN);
        assertEquals(rows("SELECT * FROM Tickets").size(), tickets.getItems().size());

        interact(() -> lookup(".combo-box").queryAs(ComboBox.class).getSelectionModel().select("EventID"));
        // Filtering EventID by the lower case t_e must still find all three tickets of T_E.
        type(ADMIN, "Search Filter", "t_e");
        assertEquals(3, tickets.getItems().size());

        clickOn("T_W");
        // Refunding the wheelchair ticket also removes its adjacent companion T_A and names it in
        // the dialog, while the regular ticket stays.
        click(ADMIN, "Refund");
        assertTrue(dialogText().contains("and its adjacent companion T_A"));
        answer("OK");
        assertEquals(List.of(List.of("T_R")), rows("SELECT TicketID FROM Tickets WHERE EventID = 'T_E'"));
        // The table reloads after the refund, so its size again matches the Tickets table.
        assertEquals(rows("SELECT * FROM Tickets").size(), tickets.getItems().size());
    }

    @Test
    void refundPairsAdjacentWithWheelchairAndLeavesOthersAlone() throws Exception {
        event("T_E", "T Event", "Play", "Small Hall", 2, 10);
        ticket("T_W", "T_C", "T_E", "A6", "wheelchair");
        ticket("T_A", "T_C", "T_E", "A7", "adjacent");
        ticket("T_R", "T_C", "T_E", "B5", "regular");
        ticket("T_S", "T_C", "T_E", "B6", "regular");
        ticket("T_9", "T_C2", "T_E", "A3", "adjacent");
        ticket("T_V", "T_C2", "T_E", "A4", "wheelchair");
        loginAsAdmin();

        // Refunding an adjacent ticket also removes its wheelchair ticket, a regular ticket goes
        // alone, and the second wheelchair ticket takes its own companion T_9 with it, leaving
        // only T_S.
        clickOn("T_A");
        click(ADMIN, "Refund");
        assertTrue(dialogText().contains("and its wheelchair ticket T_W"));
        answer("OK");
        clickOn("T_R");
        click(ADMIN, "Refund");
        answer("OK");
        clickOn("T_V");
        click(ADMIN, "Refund");
        assertTrue(dialogText().contains("and its adjacent companion T_9"));
        answer("OK");
        assertEquals(List.of(List.of("T_S")), rows("SELECT TicketID FROM Tickets WHERE EventID = 'T_E'"));
    }

    @Test
    void adminAddTicketOpensSelectEventAndBackOpensDashboard() {
        loginAsAdmin();
        click(ADMIN, "Add Ticket");
        window("Select Event");
        click("Select Event", "← Back");
        click(ADMIN, "← Back");
        window("Box Office");
    }
}
