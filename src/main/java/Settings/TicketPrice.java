/*
 * Holds one event's ticket price: the event ID, venue, type, amount and end date. Each value sits
 * in a JavaFX property that the constructor creates once. Each accessor hands back that same
 * property, so a change made through it is seen by anyone else reading or listening to it.
 */
package Settings;

import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleStringProperty;

public class TicketPrice {
    private final SimpleStringProperty eventID;
    private final SimpleStringProperty venue;
    private final SimpleStringProperty type;
    private final SimpleDoubleProperty amount;
    private final SimpleStringProperty dateEnd;

    public TicketPrice(String eventID, String venue, String type, double amount, String dateEnd) {
        this.eventID = new SimpleStringProperty(eventID);
        this.venue = new SimpleStringProperty(venue);
        this.type = new SimpleStringProperty(type);
        // The amount is stored as a double and dateEnd as a string, with no check on either value.
        this.amount = new SimpleDoubleProperty(amount);
        this.dateEnd = new SimpleStringProperty(dateEnd);
    }

    public SimpleStringProperty eventIDProperty() {
        return eventID;
    }

    public SimpleStringProperty venueProperty() {
        return venue;
    }

    public SimpleStringProperty typeProperty() {
        return type;
    }

    public SimpleDoubleProperty amountProperty() {
        return amount;
    }

    public SimpleStringProperty dateEndProperty() {
        return dateEnd;
    }

}
