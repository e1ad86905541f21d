/*
 * Checks the restricted view editors of both halls: sold seats are disabled there, a saved
 * selection replaces the event's RestrictedView rows, and the seating plan then shows those seats
 * red and sells them at 20% off.
 */
package UI.Admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import UI.AddTicket.MainHallSeatingPlan;
import UI.AddTicket.SmallHallSeatingPlan;
import UI.UiTest;

import java.util.List;

import org.junit.jupiter.api.Test;

class LayoutEditorTest extends UiTest {
    /** Opens the event's editor from the Events page, as the dashboard's Events button does. */
    private void openEditor(String eventId) {
        openDashboard();
        click("Box Office", "Events");
        clickOn(eventId);
        click("Current Events", "Edit Layout");
    }

    @Test
    void bigHallEditorSavesRestrictedSeatsThatThePlanDiscounts() throws Exception {
        event("T_BIG", "T Big", "Play", "Big Hall", 2, 20);
        sql("INSERT INTO RestrictedView VALUES ('T_BIG', 'E1')");
        ticket("T_1", "T_C", "T_BIG", "C5", "regular");
        String editor = "Edit Main Hall Layout - Event: T_BIG";
        openEditor("T_BIG");
        // C5 is sold, so the editor disables it.
        assertTrue(seat(editor, "C5").isDisabled());
        // E1 starts restricted, so picking it clears it while D4 and AA30 are added; the saved
        // rows must then be AA30 and D4 only.
        pick(editor, "E1", "D4", "AA30");
        click(editor, "Save Restricted Seats");
        answer("OK");
        assertEquals(List.of(List.of("AA30"), List.of("D4")), rows("SELECT Seat FROM RestrictedView WHERE EventID = 'T_BIG' ORDER BY Seat"));

        String plan = "Main Hall Seating Plan - Event: T_BIG";
        open(new MainHallSeatingPlan(), "T_BIG");
        assertTrue(seat(plan, "D4").getStyle().contains("-fx-background-color: red"));
        pick(plan, "D4");
        // A restricted seat at £20 less 20% costs £16.00.
        assertTrue(shows(plan, "Total: £16.00"));
    }

    @Test
    void smallHallEditorSavesRestrictedSeatsThatThePlanDiscounts() throws Exception {
        event("T_SM", "T Small", "Play", "Small Hall", 2, 10);
        ticket("T_1", "T_C", "T_SM", "B2", "regular");
        String editor = "Edit Small Hall Layout - Event: T_SM";
        openEditor("T_SM");
        // B2 is sold, so the editor disables it.
        assertTrue(seat(editor, "B2").isDisabled());
        pick(editor, "D3");
        click(editor, "Save Restricted Seats");
        answer("OK");
        assertEquals(List.of(List.of("D3")), rows("SELECT Seat FROM RestrictedView WHERE EventID = 'T_SM'"));

        open(new SmallHallSeatingPlan(), "T_SM");
        assertTrue(seat("Small Hall Seating Map", "D3").getStyle().contains("-fx-background-color: red"));
        pick("Small Hall Seating Map", "D3");
        // £10 less 20% gives £8.00.
        assertTrue(shows("Small Hall Seating Map", "Total: £8.00"));
    }
}
