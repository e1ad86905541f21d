/*
 * Runs whole sales through the box office windows, from the dashboard or the Events page to the
 * receipt, and checks the receipt text, the Tickets rows written and the seats disabled
 * afterwards. Further tests cover choosing an event, an unknown venue and a save that fails. Each
 * test creates its own event, customers and restricted seats with T_ or CUS_TES ids before
 * clicking through.
 */
package UI.AddTicket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import UI.UiTest;

import java.util.List;

import org.junit.jupiter.api.Test;

class SaleTest extends UiTest {
    private static final String BIG = "Main Hall Seating Plan - Event: T_BIG";
    private static final String SMALL = "Small Hall Seating Map";
    private static final String EMAIL = "Checkout - Confirm Details";
    private static final String PAYMENT = "Payment - Confirm Details";

    @Test
    void bigHallSaleToKnownEmailByCard() throws Exception {
        event("T_BIG", "T Big Sale", "Play", "Big Hall", 2, 20);
        sql("INSERT INTO Customer VALUES ('T_C1', 'Kim Known', 't_known@example.com', '0123')");
        openDashboard();
        clickOn("T Big Sale");
        click("Box Office", "Add Ticket");

        pick(BIG, "C7", "C8");
        click(BIG, "Submit");
        type(EMAIL, "Enter your email", "t_known@example.com");
        click(EMAIL, "Proceed to Payment");
        // The email belongs to an existing customer, so the dialog offers Confirm and the sale
        // keeps that customer's ID.
        answer("Confirm");
        click(PAYMENT, "Card");
        click(PAYMENT, "Continue");

        assertTrue(shows("Booking Receipt", "Payment Method: Card"));
        assertTrue(shows("Booking Receipt", "Customer ID: T_C1"));
        assertTrue(shows("Booking Receipt", "Standard Seats: C7, C8"));
        // Two regular rows at £20 with no discount, both paid by card and tied to T_C1.
        assertEquals(List.of(List.of("C7", "regular", "20.00", "0.00", "Card", "T_C1"), List.of("C8", "regular", "20.00", "0.00", "Card", "T_C1")),
                rows("SELECT SeatNumber, Type, Price, Discount, PaymentMethod, CustomerID FROM Tickets WHERE EventID = 'T_BIG' ORDER BY SeatNumber"));

        click("Booking Receipt", "Back to Dashboard");
        window("Box Office");
        // Reopening the plan must show the sold seats disabled and a neighbouring seat still free.
        open(new MainHallSeatingPlan(), "T_BIG");
        assertTrue(seat(BIG, "C7").isDisabled());
        assertFalse(seat(BIG, "C9").isDisabled());
    }

    @Test
    void smallHallSaleWithRestrictedAndWheelchairSeatsToNewEmailByVoucher() throws Exception {
        event("T_SMALL", "T Small Sale", "Concert", "Small Hall", 2, 10);
        sql("INSERT INTO RestrictedView VALUES ('T_SMALL', 'C3')");
        // Fills CUS_TES10 to CUS_TES99, IDs with the same prefix the new customer gets; the
        // generated ID is still expected to be CUS_TES followed by five digits.
        for (int i = 10; i < 100; i++) {
            sql("INSERT INTO Customer VALUES (?, 'Tess Other', ?, '0')", "CUS_TES" + i, "t_other" + i + "@example.com");
        }
        openDashboard();
        click("Box Office", "Events");
        clickOn("T_SMALL");
        click("Current Events", "Add Ticket");

        pick(SMALL, "C3", "A4");
        answer("Yes");
        // C3 is restricted, £10 less 20% giving £8, A4 is a wheelchair seat at £10 and its
        // companion A3 is free, so the total is £18.00.
        assertTrue(shows(SMALL, "Total: £18.00"));
        click(SMALL, "Submit");
        type(EMAIL, "Enter your email", "t_new@example.com");
        click(EMAIL, "Proceed to Payment");
        answer("Register");
        type("Checkout - Customer Details", "Enter your full name", "Tess Newman");
        // A phone number with a plus sign, spaces, brackets and a hyphen must be accepted.
        type("Checkout - Customer Details", "Enter your phone number", "+44 (0)20-1234");
        click("Checkout - Customer Details", "Proceed to Checkout");
        click(PAYMENT, "Voucher");
        type(PAYMENT, "Enter Voucher Code", "GIFT10");
        click(PAYMENT, "Continue");

        // The asterisk marks C3 on the receipt as a restricted view seat.
        assertTrue(shows("Booking Receipt", "Standard Seats: C3*"));
        assertTrue(shows("Booking Receipt", "Payment Method: Voucher:GIFT10"));
        List<List<String>> customer = rows("SELECT CustomerID FROM Customer WHERE Email = 't_new@example.com'");
        assertTrue(customer.get(0).get(0).matches("CUS_TES\\d{5}"));
        sql("UPDATE Customer SET CustomerID = 'T_NEW' WHERE Email = 't_new@example.com'");
        // The companion is stored as an adjacent ticket at 0.00, and the restricted seat stores
        // its reduced price with a 0.20 discount.
        assertEquals(List.of(
                        List.of("A3", "adjacent", "0.00", "0.00", "Voucher:GIFT10"),
                        List.of("A4", "wheelchair", "10.00", "0.00", "Voucher:GIFT10"),
                        List.of("C3", "regular", "8.00", "0.20", "Voucher:GIFT10")),
                rows("SELECT SeatNumber, Type, Price, Discount, PaymentMethod FROM Tickets WHERE EventID = 'T_SMALL' ORDER BY SeatNumber"));

        open(new SmallHallSeatingPlan(), "T_SMALL");
        for (String booked : List.of("A3", "A4", "C3")) {
            assertTrue(seat(SMALL, booked).isDisabled(), booked);
        }
        assertFalse(seat(SMALL, "A5").isDisabled());
    }

    @Test
    void selectEventOpensBigHallPlanForChosenEvent() {
        // Expects event asd342 to be listed and the sixth column of the first row to read 10:00.
        open(new SelectEventPage(), null);
        assertEquals("10:00", table("Select Event").getColumns().get(5).getCellData(0));
        clickOn("asd342");
        click("Select Event", "Select Event");
        window("Main Hall Seating Plan - Event: asd342");
    }

    @Test
    void unknownVenueWarnsAndKeepsTheWindowOpen() throws Exception {
        event("T_ODD", "T Odd Venue", "Play", "Garden", 2, 10);
        openDashboard();
        clickOn("T Odd Venue");
        click("Box Office", "Add Ticket");
        // The dashboard and the Events page report the unknown venue with different messages, and
        // the Events window must stay open afterwards.
        assertTrue(dialogText().contains("No seating plan available for: Garden"));
        answer("OK");

        click("Box Office", "Events");
        clickOn("T_ODD");
        click("Current Events", "Add Ticket");
        assertTrue(dialogText().contains("Unknown performance space: Garden"));
        answer("OK");
        window("Current Events");
    }

    @Test
    void failedSaveIsReportedAndKeepsNoTicketOfTheBooking() throws Exception {
        event("T_BIG", "T Big Sale", "Play", "Big Hall", 2, 20);
        sql("INSERT INTO Customer VALUES ('T_C1', 'Kim Known', 't_known@example.com', '0123')");
        // The second seat field holds SEAT-TOO-LONG so the save fails; C7 must not be kept either,
        // so no ticket of the booking remains.
        open(new PaymentPage(), "T_BIG,t_known@example.com,Kim Known,0123,C7,SEAT-TOO-LONG,,40.0,T_C1,");
        click(PAYMENT, "Cash");
        click(PAYMENT, "Continue");
        assertTrue(dialogText().contains("Booking Failed"));
        assertEquals(List.of(), rows("SELECT SeatNumber FROM Tickets WHERE EventID = 'T_BIG'"));
    }
}
