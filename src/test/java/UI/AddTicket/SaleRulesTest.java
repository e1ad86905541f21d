/*
 * Drives the seat plans and checkout pages through the UI and checks the sale rules they enforce:
 * the paid seat cap, wheelchair and companion pairing, seats held around earlier bookings, the
 * film balcony, and the input checks on email, name, phone and voucher. Pages are opened directly
 * with the comma separated value each one expects, so a rule can be tested without walking through
 * the whole sale.
 */
package UI.AddTicket;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import UI.UiTest;

import org.junit.jupiter.api.Test;

class SaleRulesTest extends UiTest {
    private static final String BIG = "Main Hall Seating Plan - Event: T_BIG";
    private static final String SMALL = "Small Hall Seating Map";

    @Test
    void elevenPaidSeatsAtMostWithCompanionsFree() throws Exception {
        event("T_BIG", "T Big", "Play", "Big Hall", 2, 20);
        open(new MainHallSeatingPlan(), "T_BIG");
        pick(BIG, "A1");
        // Answering Yes books A1 as a wheelchair seat with a free companion, so A1 plus the ten C
        // seats make eleven paid seats at £20 each, £220 in all.
        answer("Yes");
        pick(BIG, "C2", "C3", "C4", "C5", "C6", "C7", "C8", "C9", "C10", "C11");
        assertTrue(shows(BIG, "Total: £220.00"));

        // A twelfth paid seat would pass the cap, so it must raise an alert instead of being
        // added.
        pick(BIG, "C12");
        assertTrue(dialogText().contains("You can only book up to 11 paid seats"));
    }

    @Test
    void wheelchairSeatNeedsFreeNeighbourAndLeavesWithItsCompanion() throws Exception {
        event("T_SM", "T Small", "Play", "Small Hall", 2, 10);
        ticket("T_1", "T_C", "T_SM", "A2", "regular");
        open(new SmallHallSeatingPlan(), "T_SM");
        pick(SMALL, "A1");
        // A2 is already sold, so A1 has no free neighbour for a companion and the wheelchair
        // booking is refused.
        answer("Yes");
        assertTrue(dialogText().contains("An adjacent seat must be available"));
        answer("OK");

        pick(SMALL, "A5");
        answer("Yes");
        assertTrue(shows(SMALL, "Total: £10.00"));
        // Picking A4, the seat taken as A5's companion, must drop both seats and bring the total
        // back to £0.00, while A5 keeps its blue border.
        pick(SMALL, "A4");
        assertTrue(shows(SMALL, "Total: £0.00"));
        assertTrue(seat(SMALL, "A5").getStyle().contains("-fx-border-color: blue"));
    }

    @Test
    void accessibleSeatBlocksItsCompanionOnly() throws Exception {
        event("T_SM", "T Small", "Play", "Small Hall", 2, 10);
        ticket("T_1", "T_C", "T_SM", "A3", "regular");
        ticket("T_2", "T_C", "T_SM", "A4", "accessible");
        ticket("T_3", "T_C", "T_SM", "A7", "accessible");
        ticket("T_4", "T_C", "T_SM", "A8", "adjacent");
        open(new SmallHallSeatingPlan(), "T_SM");
        // A4's accessible ticket has no adjacent ticket beside it and A3 is sold, so A5 is held
        // for its companion; A7 already has its adjacent ticket at A8, so A6 stays open.
        assertTrue(seat(SMALL, "A5").isDisabled());
        assertFalse(seat(SMALL, "A6").isDisabled());
    }

    @Test
    void filmBooksOutTheBalconyOnly() throws Exception {
        event("T_BIG", "T Film", "Film", "Big Hall", 2, 20);
        open(new MainHallSeatingPlan(), "T_BIG");
        // For a Film event the balcony rows AA, BB and CC are disabled along their whole length,
        // while stall seats such as Q1 stay bookable.
        for (String balcony : new String[] {"AA1", "AA25", "BB6", "BB28", "CC8"}) {
            assertTrue(seat(BIG, balcony).isDisabled(), balcony);
        }
        assertFalse(seat(BIG, "Q1").isDisabled());
    }

    @Test
    void submitWithoutSeatsAlerts() throws Exception {
        event("T_BIG", "T Big", "Play", "Big Hall", 2, 20);
        open(new MainHallSeatingPlan(), "T_BIG");
        click(BIG, "Submit");
        assertTrue(dialogText().contains("You must select at least one seat"));
    }

    @Test
    void emailNeedsAtAndLaterDot() {
        open(new CheckEmailPage(), "T_BIG,C1,,,20.0");
        // This address has an @ but its only dot comes before it, so it must be rejected.
        type("Checkout - Confirm Details", "Enter your email", "name.surname@example");
        click("Checkout - Confirm Details", "Proceed to Payment");
        assertTrue(dialogText().contains("Please enter a valid email address"));
    }

    @Test
    void checkoutNeedsFullNameAndPhoneDigits() {
        String checkout = "Checkout - Customer Details";
        open(new CheckoutPage(), "T_BIG,t_x@example.com,C1,,,20.0");
        // A single name fails first; once the surname is added the name passes and the check moves
        // on to the phone, whose letter makes it invalid.
        type(checkout, "Enter your full name", "Madonna");
        type(checkout, "Enter your phone number", "0123 456");
        click(checkout, "Proceed to Checkout");
        assertTrue(dialogText().contains("Please enter both first and last name"));
        answer("OK");

        type(checkout, "Enter your full name", " Ciccone");
        type(checkout, "Enter your phone number", "x9");
        click(checkout, "Proceed to Checkout");
        assertTrue(dialogText().contains("Please enter a valid phone number"));
    }

    @Test
    void voucherNeedsCodeAndCancelReturnsToCheckout() {
        String payment = "Payment - Confirm Details";
        open(new PaymentPage(), "T_BIG,t_x@example.com,Ann Lee,0123,C1,,,20.0,T_C,");
        assertTrue(shows(payment, "Total Cost: £20.00"));
        click(payment, "Voucher");
        // Continue stays disabled until some voucher code has been typed.
        assertTrue(lookup("Continue").queryButton().isDisabled());
        type(payment, "Enter Voucher Code", "V1");
        assertFalse(lookup("Continue").queryButton().isDisabled());

        // Cancel must lead back to the customer details page rather than ending the sale.
        click(payment, "Cancel");
        window("Checkout - Customer Details");
    }
}
