/*
 * Base class for the UI tests, built on TestFX's FxRobot. Each test seeds rows straight into the
 * MySQL database with sql(), event() and ticket(), then opens windows with openDashboard() or
 * open(). Windows are found by exact title, and their buttons, fields, tables, seats and dialogs
 * by text or style class. After every test cleanUp() closes all stages and deletes the "T_" rows,
 * so tests must use that prefix for anything they insert.
 */
package UI;

import DBIntegration.InternalTeamDB.InternalMySQLConnector;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.stage.Window;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;

/**
 * Drives the program's windows on the real database. Rows the tests write use IDs starting with
 * "T_" and are removed after each test.
 */
public abstract class UiTest extends FxRobot {
    @BeforeAll
    static void toolkit() throws Exception {
        // Runs once per test class, before any stage is created.
        FxToolkit.registerPrimaryStage();
    }

    @AfterEach
    void cleanUp() throws Exception {
        // Windows are closed before the rows they show are deleted.
        FxToolkit.cleanupStages();
        // In the SQL pattern the backslash escapes the underscore, so only IDs beginning with a
        // literal "T_" match. Tickets are removed first, including real-ID tickets tied to a test
        // event or customer.
        sql("DELETE FROM Tickets WHERE TicketID LIKE 'T\\_%' OR EventID LIKE 'T\\_%' OR CustomerID LIKE 'T\\_%'");
        sql("DELETE FROM Calendar WHERE EventID LIKE 'T\\_%'");
        // Customers are also matched by an email beginning "t_", so test customers are caught
        // whatever their ID.
        sql("DELETE FROM Customer WHERE CustomerID LIKE 'T\\_%' OR Email LIKE 't\\_%'");
        sql("DELETE FROM Bookings WHERE BookingID LIKE 'T\\_%'");
        sql("DELETE FROM RestrictedView WHERE EventID LIKE 'T\\_%'");
    }

    public static void sql(String sql, Object... params) throws SQLException {
        // Every call opens its own connection and closes it in finally, even when the statement
        // fails.
        InternalMySQLConnector db = new InternalMySQLConnector("localhost", 8889, "in2033t07", InternalMySQLConnector.USER, InternalMySQLConnector.PASSWORD);
        db.connect();
        try {
            db.executeUpdate(sql, params);
        } finally {
            db.close();
        }
    }

    /** The rows of a query, each as a list of strings. */
    public static List<List<String>> rows(String sql, Object... params) throws SQLException {
        InternalMySQLConnector db = new InternalMySQLConnector("localhost", 8889, "in2033t07", InternalMySQLConnector.USER, InternalMySQLConnector.PASSWORD);
        db.connect();
        try {
            ResultSet rs = db.executeQuery(sql, params);
            List<List<String>> rows = new ArrayList<>();
            while (rs.next()) {
                List<String> row = new ArrayList<>();
                // JDBC columns are 1-based. getString turns numbers and flags into text, such as
                // "1", and SQL NULL into null.
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    row.add(rs.getString(i));
                }
                rows.add(row);
            }
            return rows;
        } finally {
            db.close();
        }
    }

    /**
     * daysAhead counts from today and may be negative for a past event. The time is always 19:00
     * and the last column takes the price.
     */
    public static void event(String id, String name, String type, String space, int daysAhead, double price) throws SQLException {
        sql("INSERT INTO Calendar VALUES (?, ?, ?, ?, CURRENT_DATE + INTERVAL ? DAY, '19:00:00', ?)", id, name, type, space, daysAhead, price);
    }

    public static void ticket(String id, String customer, String event, String seat, String type) throws SQLException {
        // Every ticket gets Big Hall, price 20, card payment, no discount and today's date at
        // 10:00, and is neither refunded nor used. Tests change these fields afterwards with sql()
        // when needed.
        sql("INSERT INTO Tickets (TicketID, CustomerID, Name, EventID, PerformanceSpace, SeatNumber, Price, PaymentMethod, Discount, Type, PurchaseDate, PurchaseTime, Refunded, Used) "
                + "VALUES (?, ?, 'Test Person', ?, 'Big Hall', ?, 20, 'Card', 0, ?, CURRENT_DATE, '10:00:00', FALSE, FALSE)", id, customer, event, seat, type);
    }

    /** Opens the program as Main does: the dashboard on a fresh stage. */
    public void openDashboard() {
        // interact runs the code on the JavaFX thread. A Runnable cannot throw checked exceptions,
        // so they are rethrown unchecked.
        interact(() -> {
            try {
                new Main().start(new Stage());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** Opens a page as its caller does, with a fresh stage and a hidden one to return to. */
    public void open(UserInterface page, String value) {
        interact(() -> {
            try {
                page.start(new Stage(), new Stage(), value);
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** The showing window with this title. */
    public Stage window(String title) {
        // Only showing Stage windows count. If several share the title the first one found wins,
        // and the error lists the titles that are showing.
        return (Stage) listTargetWindows().stream()
                .filter(w -> w instanceof Stage && w.isShowing() && title.equals(((Stage) w).getTitle()))
                .findFirst().orElseThrow(() -> new AssertionError("no window " + title + " in " + titles()));
    }

    public List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (Window w : listTargetWindows()) {
            if (w instanceof Stage && w.isShowing()) {
                titles.add(((Stage) w).getTitle());
            }
        }
        return titles;
    }

    /** Clicks the button with this text in the window with this title. */
    public void click(String title, String buttonText) {
        // Matches any Labeled control whose text is exactly buttonText, searching only inside that
        // window.
        clickOn(from(window(title).getScene().getRoot()).lookup((Labeled l) -> buttonText.equals(l.getText())).queryLabeled());
    }

    /** Types the text into the window's text field with this prompt. */
    public void type(String title, String prompt, String text) {
        // Appends to whatever the field already holds; it does not clear it first.
        clickOn(from(window(title).getScene().getRoot()).lookup((TextField f) -> prompt.equals(f.getPromptText())).queryAs(TextField.class)).write(text);
    }

    /** Whether the window shows a label or text with exactly this text. */
    public boolean shows(String title, String text) {
        return from(window(title).getScene().getRoot()).lookup((Node n) -> n instanceof Labeled && text.equals(((Labeled) n).getText())
                || n instanceof Text && text.equals(((Text) n).getText())).tryQuery().isPresent();
    }

    /** The seat button, found by its number and the row label beside it. */
    public Button seat(String title, String seatId) {
        // Letters and digits are split, so "A12" gives row "A" and number "12". Many buttons share
        // a number, so the row label is needed too.
        String row = seatId.replaceAll("[0-9]", "");
        String number = seatId.replaceAll("[^0-9]", "");
        return from(window(title).getScene().getRoot()).lookup((Button b) -> number.equals(b.getText()) && row.equals(rowOf(b))).queryButton();
    }

    /**
     * The row is the first Label or Text beside the button. Failing that, when the button's
     * container sits in a GridPane, it is the Text in the same grid row. A null result never
     * equals a row, so the button is skipped.
     */
    private static String rowOf(Button seat) {
        Parent parent = seat.getParent();
        for (Node n : parent.getChildrenUnmodifiable()) {
            if (n instanceof Label) {
                return ((Label) n).getText();
            }
            if (n instanceof Text) {
                return ((Text) n).getText();
            }
        }
        if (parent.getParent() instanceof GridPane) {
            for (Node n : ((GridPane) parent.getParent()).getChildren()) {
                if (n instanceof Text && GridPane.getRowIndex(parent).equals(GridPane.getRowIndex(n))) {
                    return ((Text) n).getText();
                }
            }
        }
        return null;
    }

    /** Clicks each seat in turn. */
    public void pick(String title, String... seats) {
        for (String id : seats) {
            clickOn(seat(title, id));
        }
    }

    @SuppressWarnings("unchecked")
    public <T> TableView<T> table(String title) {
        // Returns the first table in the window, with the row type chosen by the caller.
        return from(window(title).getScene().getRoot()).lookup(".table-view").queryAs(TableView.class);
    }

    /** The text of the dialog now showing, header and content. */
    public String dialogText() {
        DialogPane pane = lookup(".dialog-pane").queryAs(DialogPane.class);
        // Joins header and content with a space, so callers check with contains.
        return pane.getHeaderText() + " " + pane.getContentText();
    }

    /** Presses the dialog's button with this text. */
    public void answer(String buttonText) {
        // Searches only the dialog pane, so a button with the same text in the window behind is
        // not pressed.
        clickOn(from(lookup(".dialog-pane").queryAs(DialogPane.class)).lookup((Labeled l) -> buttonText.equals(l.getText())).queryLabeled());
    }

    public static List<String> column(TableView<ObservableList<String>> table, int index) {
        List<String> values = new ArrayList<>();
        // index is 0-based into each row's list of cell strings.
        table.getItems().forEach(row -> values.add(row.get(index)));
        return values;
    }
}
