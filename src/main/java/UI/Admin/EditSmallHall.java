package UI.Admin;

import DBIntegration.InternalTeamDB.InternalMySQLConnector;

import UI.UserInterface;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.stage.Stage;

/**
 * GUI for editing restricted seating in the small hall.
 * Lets an administrator view booked seats, available seats, and accessibility
 * seats, then toggle which available seats should be marked as restricted.
 */
public class EditSmallHall implements UserInterface {
    private final Map<String, Button> seatButtons = new HashMap<>(); // Button definitions for seats
    private Set<String> restrictedSeats = new HashSet<>();
    private Set<String> bookedSeats;
    private String eventId;

    private static final int SEAT_WIDTH = 25;
    private static final int SEAT_SPACING = 5;
    private static final int ROW_LABEL_WIDTH = 15;
    private static final int STAGE_WIDTH = 500;

    /**
     * Initializes the small-hall seating editor window.
     *
     * @param stage the new stage for this screen
     * @param mainStage the main stage to return to
     * @param value comma-separated event details where the first value is the event ID
     */
    @Override
    public void start(Stage stage, Stage mainStage, String value) throws SQLException {
        BorderPane root = new BorderPane();

        // Only the first comma-separated field is used; the rest of the event details are ignored
        // here.
        String[] parts = value.split(",");
        eventId = parts[0];

        // Both seat sets must be filled before createSeatingArea runs, because each button's
        // colour and click handler are fixed from them when it is built.
        bookedSeats = getBookedSeats(eventId);
        // Reads the eventId field, so it has to come after the assignment above.
        loadRestrictedSeats();

        HBox topControls = new HBox(10);
        topControls.setAlignment(Pos.CENTER_LEFT);

        Button backButton = new Button("Back");
        // Toggles live only in memory, so going back without saving discards them.
        backButton.setOnAction(e -> {
            mainStage.show();
            stage.close();
        });

        Button saveButton = new Button("Save Restricted Seats");
        // Writes the whole current set, not just the seats changed since loading.
        saveButton.setOnAction(e -> saveRestrictedSeats());

        topControls.getChildren().addAll(backButton, saveButton);

        HBox legend = createLegend();
        VBox topSection = new VBox(10, topControls, legend);
        root.setTop(topSection);

        HBox mainContainer = new HBox();
        mainContainer.setAlignment(Pos.CENTER);

        Pane bgPane = createBackgroundLines();

        // Add AISLE label
        Text aisleLabel = new Text("AISLE");
        aisleLabel.setFont(Font.font("Arial", FontWeight.BOLD, 12));
        aisleLabel.setRotate(-90);
        VBox aisleBox = new VBox(aisleLabel);
        aisleBox.setAlignment(Pos.CENTER_LEFT);
        aisleBox.setPadding(new Insets(0, 10, 0, 10));
        aisleBox.setTranslateX(210);

        // Add ENTRANCE label
        Text entranceLabel = new Text("ENTRANCE");
        entranceLabel.setFont(Font.font("Arial", FontWeight.BOLD, 12));
        VBox entranceBox = new VBox(entranceLabel);
        entranceBox.setAlignment(Pos.TOP_CENTER);
        entranceBox.setPadding(new Insets(0, 10, 0, 10));
        entranceBox.setTranslateX(140);
        entranceBox.setTranslateY(40);

        VBox seatingArea = createSeatingArea();
        StackPane layeredPane = new StackPane(bgPane, seatingArea);

        mainContainer.getChildren().addAll(aisleBox, entranceBox, layeredPane);
        mainContainer.setTranslateX(-50);

        root.setCenter(mainContainer);

        Scene scene = new Scene(root, 700, 700);
        stage.setScene(scene);
        stage.setTitle("Edit Small Hall Layout - Event: " + eventId);
        stage.show();
    }

    /**
     * Draws the background wall outline behind the small-hall seating.
     *
     * @return pane containing the non-interactive wall guide lines
     */
    private Pane createBackgroundLines() {
        Pane bgPane = new Pane();
        // The lines sit behind the seats and only guide the eye, so clicks pass through them.
        bgPane.setMouseTransparent(true);

        // Right wall segments
        Line rightWall1 = new Line(490, 395, 490, 550);
        rightWall1.setStroke(Color.BLACK);
        rightWall1.setStrokeWidth(2);
        
        Line rightWall2 = new Line(490, 395, 460, 395);
        rightWall2.setStroke(Color.BLACK);
        rightWall2.setStrokeWidth(2);
        
        Line rightWall3 = new Line(460, 395, 460, 60);
        rightWall3.setStroke(Color.BLACK);
        rightWall3.setStrokeWidth(2);

        // Top wall
        Line topWall = new Line(460, 60, 50, 60);
        topWall.setStroke(Color.BLACK);
        topWall.setStrokeWidth(2);

        // Aisle
        Line aisleWall = new Line(150, 60, 150, 400);
        aisleWall.setStroke(Color.BLACK);
        aisleWall.setStrokeWidth(3);

        // Left wall
        Line leftWall = new Line(50, 60, 50, 550);
        leftWall.setStroke(Color.BLACK);
        leftWall.setStrokeWidth(2);

        // Bottom wall
        Line bottomWall = new Line(50, 550, 490, 550);
        bottomWall.setStroke(Color.BLACK);
        bottomWall.setStrokeWidth(2);

        bgPane.getChildren().addAll(
            rightWall1, rightWall2, rightWall3, 
            topWall, aisleWall, leftWall, bottomWall
        );

        return bgPane;
    }

    /**
     * Builds the legend explaining the seat color states used in the editor.
     *
     * @return horizontal legend with colored samples and descriptions
     */
    private HBox createLegend() {
        HBox legend = new HBox(10);
        legend.setAlignment(Pos.CENTER_LEFT);
        legend.setPadding(new Insets(5, 0, 5, 10));

        Rectangle availableRect = new Rectangle(15, 15, Color.WHITE);
        availableRect.setStroke(Color.BLACK);
        Label availableLabel = new Label("Available");

        Rectangle bookedRect = new Rectangle(15, 15, Color.DARKGRAY);
        bookedRect.setStroke(Color.BLACK);
        Label bookedLabel = new Label("Booked");

        Rectangle restrictedRect = new Rectangle(15, 15, Color.RED);
        restrictedRect.setStroke(Color.BLACK);
        Label restrictedLabel = new Label("Restricted");

        Rectangle accessRect = new Rectangle(15, 15, Color.WHITE);
        accessRect.setStroke(Color.BLUE);
        accessRect.setStrokeWidth(2);
        Label accessLabel = new Label("Accessibility");

        legend.getChildren().addAll(
            availableRect, availableLabel,
            bookedRect, bookedLabel,
            restrictedRect, restrictedLabel,
            accessRect, accessLabel
        );

        return legend;
    }

    /**
     * Builds the full grid of small-hall seats, including accessibility seats,
     * special rows, and the stage position.
     *
     * @return vertical container holding all seating rows and the stage
     */
    private VBox createSeatingArea() {
        VBox seatingArea = new VBox(SEAT_SPACING);
        seatingArea.setAlignment(Pos.CENTER);

        // Every row gets the same 223px left padding; N and M are shifted further by their own
        // translateX values.
        int centerOffset = 223;

        // Create M/N row first with special layout
        HBox nmBox = new HBox(10);
        nmBox.setAlignment(Pos.CENTER);
        
        VBox nmRows = new VBox(5);
        
        // N row - 4 seats, shifted left
        HBox nRow = createSeatRow("N", 4, centerOffset);
        nRow.setTranslateX(-75);
        
        // M row - 4 seats, shifted left
        HBox mRow = createSeatRow("M", 4, centerOffset);
        mRow.setTranslateX(-44);
        
        nmRows.getChildren().addAll(nRow, mRow);

        // Add SOUND DESK to the right of M/N
        Label soundDeskLabel = new Label("SOUND\nDESK");
        soundDeskLabel.setFont(Font.font("Arial", FontWeight.BOLD, 10));
        soundDeskLabel.setAlignment(Pos.CENTER_LEFT);
        soundDeskLabel.setPadding(new Insets(0, 0, 0, 10));
        soundDeskLabel.setTranslateX(-40);

        nmBox.getChildren().addAll(nmRows, soundDeskLabel);
        seatingArea.getChildren().add(nmBox);

        // Create remaining rows
        String[] rows = {"L", "K", "J", "I", "H", "G", "F", "E", "D", "C", "B", "A"};
        int[] seatCounts = {7, 7, 7, 7, 7, 7, 7, 7, 7, 8, 8, 8};

        for (int r = 0; r < rows.length; r++) {
            HBox row = createSeatRow(rows[r], seatCounts[r], centerOffset);
            seatingArea.getChildren().add(row);
        }

        // Add stage
        StackPane stagePane = new StackPane();
        Rectangle stageRect = new Rectangle(400, 40, Color.LIGHTGRAY);
        Text stageText = new Text("STAGE");
        stageText.setTranslateX(35);
        stageText.setTranslateY(15);
        stageText.setFont(Font.font("Arial", FontWeight.BOLD, 14));
        stagePane.getChildren().addAll(stageRect, stageText);
        stagePane.setAlignment(Pos.CENTER);
        stageRect.setTranslateX(35);
        stageRect.setTranslateY(15);

        seatingArea.getChildren().add(stagePane);

        return seatingArea;
    }

    /**
     * Creates a row of seat buttons for a given row label.
     *
     * @param row seat row label
     * @param seatCount number of seats in that row
     * @param centerOffset horizontal indent used to center the row
     * @return horizontal row colored by seat state
     */
    private HBox createSeatRow(String row, int seatCount, int centerOffset) {
        HBox rowBox = new HBox(SEAT_SPACING);
        rowBox.setAlignment(Pos.CENTER_LEFT);
        rowBox.setPadding(new Insets(0, 0, 0, centerOffset));

        Label rowLabel = new Label(row);
        rowLabel.setMinWidth(ROW_LABEL_WIDTH);
        rowLabel.setMaxWidth(ROW_LABEL_WIDTH);
        rowLabel.setAlignment(Pos.CENTER_RIGHT);
        rowBox.getChildren().add(rowLabel);

        for (int s = 1; s <= seatCount; s++) {
            // Seat IDs are the row letter followed by the number, e.g. "C8". They must match the
            // strings stored in Tickets.SeatNumber and RestrictedView.Seat for lookups to succeed.
            String seatId = row + s;
            Button seatButton = createSeatButton(seatId, row, s);
            rowBox.getChildren().add(seatButton);
        }

        return rowBox;
    }

    /**
     * Creates a seat button with state styling and click behavior.
     *
     * @param seatId reservation seat identifier
     * @param row row label used for accessibility lookup
     * @param seatNumber seat number within the row
     * @return a styled seat button
     */
    private Button createSeatButton(String seatId, String row, int seatNumber) {
        Button seatButton = new Button(String.valueOf(seatNumber));
        // Min and max are set to the same value so every seat stays a fixed 25px square whatever
        // its label.
        seatButton.setMinSize(SEAT_WIDTH, SEAT_WIDTH);
        seatButton.setMaxSize(SEAT_WIDTH, SEAT_WIDTH);

        // This style string is built again in toggleRestrictedSeat; both copies must stay the
        // same, or a seat's look changes after it is clicked.
        String baseStyle = String.format(
            "-fx-font-size: 10px; " +
            "-fx-padding: 0; " +
            "-fx-min-width: %dpx; " +
            "-fx-max-width: %dpx; " +
            "-fx-min-height: %dpx; " +
            "-fx-max-height: %dpx; " +
            "-fx-background-insets: 0; " +
            "-fx-border-insets: 0; " +
            "-fx-text-fill: black; " +
            "-fx-content-display: center;", 
            SEAT_WIDTH, SEAT_WIDTH, SEAT_WIDTH, SEAT_WIDTH);

        boolean isBooked = bookedSeats.contains(seatId);
        boolean isRestricted = restrictedSeats.contains(seatId);
        boolean isAccessible = isSeatAccessible(seatId, row, seatNumber);

        // Precedence is booked, then restricted, then accessible. A restricted accessibility seat
        // shows red with no blue border.
        if (isBooked) {
            seatButton.setStyle(baseStyle + " -fx-background-color: darkgrey;");
            // Booked seats are disabled and get no handler, so their restriction state cannot be
            // changed here. If one is already restricted in the database, it stays in the set and
            // is saved again.
            seatButton.setDisable(true);
        } else if (isRestricted) {
            seatButton.setStyle(baseStyle + " -fx-background-color: red;");
        } else if (isAccessible) {
            seatButton.setStyle(baseStyle + " -fx-border-color: blue; -fx-border-width: 1;");
        } else {
            seatButton.setStyle(baseStyle);
        }

        if (!isBooked) {
            seatButton.setOnAction(e -> toggleRestrictedSeat(seatId, seatButton));
        }

        seatButtons.put(seatId, seatButton);
        return seatButton;
    }

    /**
     * Toggles whether a seat is currently marked as restricted.
     *
     * @param seatId reservation seat identifier
     * @param seatButton button representing that seat
     */
    private void toggleRestrictedSeat(String seatId, Button seatButton) {
        String baseStyle = String.format(
            "-fx-font-size: 10px; " +
            "-fx-padding: 0; " +
            "-fx-min-width: %dpx; " +
            "-fx-max-width: %dpx; " +
            "-fx-min-height: %dpx; " +
            "-fx-max-height: %dpx; " +
            "-fx-background-insets: 0; " +
            "-fx-border-insets: 0; " +
            "-fx-text-fill: black; " +
            "-fx-content-display: center;", 
            SEAT_WIDTH, SEAT_WIDTH, SEAT_WIDTH, SEAT_WIDTH);

        // Splits the ID back into its parts: "A3" gives row "A" and seat number 3.
        String row = seatId.replaceAll("[0-9]", "");
        int seatNumber = Integer.parseInt(seatId.replaceAll("[^0-9]", ""));
        boolean isAccessible = isSeatAccessible(seatId, row, seatNumber);

        if (restrictedSeats.contains(seatId)) {
            restrictedSeats.remove(seatId);
            // Unrestricting restores the blue accessibility border, so the seat looks the same as
            // when it was first drawn.
            seatButton.setStyle(isAccessible ? baseStyle + " -fx-border-color: blue; -fx-border-width: 1;" : baseStyle);
        } else {
            restrictedSeats.add(seatId);
            seatButton.setStyle(baseStyle + " -fx-background-color: red;");
        }
    }

    /**
     * Determines whether a seat is in the accessibility section.
     *
     * @param seatId reservation seat identifier
     * @param row row label
     * @param seatNumber seat number within the row
     * @return {@code true} if the seat is accessibility-only; otherwise {@code false}
     */
    private boolean isSeatAccessible(String seatId, String row, int seatNumber) {
        // Every seat in row A is an accessibility seat
        return row.equals("A");
    }

    /**
     * Loads the currently restricted seats for the selected event from the database.
     */
    private void loadRestrictedSeats() {
        InternalMySQLConnector db = new InternalMySQLConnector(
            "localhost", 8889, "in2033t07", InternalMySQLConnector.USER, InternalMySQLConnector.PASSWORD);
        try {
            db.connect();
            
            String query = "SELECT Seat FROM RestrictedView WHERE EventID = ?";
            ResultSet rs = db.executeQuery(query, eventId);
            
            // Adds to the existing set rather than replacing it. If the query fails, an alert is
            // shown and the set keeps whatever it held before.
            while (rs.next()) {
                restrictedSeats.add(rs.getString("Seat"));
            }
        } catch (SQLException e) {
            e.printStackTrace();
            showAlert("Database Error", "Failed to load restricted seats: " + e.getMessage());
        } finally {
            db.close();
        }
    }

    /**
     * Removes existing restrictions for the event and saves the current selection.
     */
    private void saveRestrictedSeats() {
        InternalMySQLConnector db = new InternalMySQLConnector(
            "localhost", 8889, "in2033t07", InternalMySQLConnector.USER, InternalMySQLConnector.PASSWORD);
        try {
            db.connect();
            // The delete and inserts are kept only together, at COMMIT
            db.executeUpdate("START TRANSACTION");
            
            // First delete existing restricted seats for this event
            String deleteQuery = "DELETE FROM RestrictedView WHERE EventID = ?";
            db.executeUpdate(deleteQuery, eventId);
            
            // Then insert new restricted seats
            String insertQuery = "INSERT INTO RestrictedView (EventID, Seat) VALUES (?, ?)";
            // Each seat is inserted in a separate statement. If one insert fails, the alert
            // reports it, and closing before COMMIT keeps the earlier restrictions.
            for (String seat : restrictedSeats) {
                db.executeUpdate(insertQuery, eventId, seat);
            }
            
            db.executeUpdate("COMMIT");
            db.close();
            showAlert("Success", "Restricted seats saved successfully!");
        } catch (SQLException e) {
            e.printStackTrace();
            db.close();
            showAlert("Database Error", "Failed to save restricted seats: " + e.getMessage());
        }
    }

    /**
     * Shows a simple information or error alert for this screen.
     *
     * @param title alert title
     * @param message alert message text
     */
    private void showAlert(String title, String message) {
        // The alert type depends on the title matching "Success" exactly; any other title is shown
        // as an error.
        Alert alert = new Alert(title.equals("Success") ? Alert.AlertType.INFORMATION : Alert.AlertType.ERROR);
        alert.setTitle(title);
        alert.setHeaderText(null);
        alert.setContentText(message);
        alert.showAndWait();
    }

    /**
     * Returns the number of valid seats in each supported row.
     *
     * @param row row label
     * @return number of seats available in that row
     */
    private int getSeatCountForRow(String row) {
        // These counts repeat the seatCounts array and the N/M rows in createSeatingArea, so both
        // places must change together. Unknown rows give 0.
        switch (row) {
            case "A": case "B": case "C": return 8;
            case "D": case "E": case "F": case "G": case "H": case "I": case "J": case "K": case "L": return 7;
            case "M": case "N": return 4;
            default: return 0;
        }
    }

    /**
     * Fetches all already booked seats for the selected event.
     *
     * @param eventId event whose seats should be checked
     * @return a set of seat identifiers already sold
     */
    private Set<String> getBookedSeats(String eventId) throws SQLException {
        Set<String> bookedSeats = new HashSet<>();
        InternalMySQLConnector database = null;

        try {
            database = new InternalMySQLConnector(
                "localhost",
                8889,
                "in2033t07",
                InternalMySQLConnector.USER,
                InternalMySQLConnector.PASSWORD
            );
            database.connect();

            String sql = "SELECT SeatNumber FROM Tickets WHERE EventID = ?";

            ResultSet rs = database.executeQuery(sql, eventId);

            while (rs.next()) {
                bookedSeats.add(rs.getString("SeatNumber"));
            }

        } catch (SQLException e) {
            // Passed on, so the editor does not open with sold seats shown as available.
            System.out.println("Error fetching booked seats: " + e.getMessage());
            e.printStackTrace();
            throw e;
        } finally {
            // Runs whether or not the query succeeded; database stays null only if the constructor
            // threw.
            if (database != null) {
                database.close();
            }
        }

        return bookedSeats;
    }


    /**
     * Required UserInterface hook that is not used by this editor screen.
     */
    @Override
    public void setupTable() {

    }
}
