/*
 * Holds one discount's ID, name, type, amount and end date, each in its own JavaFX property that
 * the constructor creates and nothing replaces. Each accessor returns that live property, so a
 * caller can read, set or listen to the value through it, and a change made this way is seen by
 * every other holder of the same property.
 */
package Settings;

import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleStringProperty;

public class Discount {
    private final SimpleStringProperty discountID;
    private final SimpleStringProperty name;
    private final SimpleStringProperty type;
    /**
     * The amount is a plain double and the end date an unparsed string; neither is checked.
     */
    private final SimpleDoubleProperty amount;
    private final SimpleStringProperty dateEnd;

    public Discount(String discountID, String name, String type, double amount, String dateEnd) {
        this.discountID = new SimpleStringProperty(discountID);
        this.name = new SimpleStringProperty(name);
        this.type = new SimpleStringProperty(type);
        this.amount = new SimpleDoubleProperty(amount);
        this.dateEnd = new SimpleStringProperty(dateEnd);
    }

    public SimpleStringProperty discountIDProperty() {
        return discountID;
    }

    public SimpleStringProperty nameProperty() {
        return name;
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
