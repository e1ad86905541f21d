package UI.Admin;

import DBIntegration.InternalTeamDB.InternalMySQLConnector;

import UI.UserInterface;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.stage.Stage;

/**
 * This class provides the UI for editing the restricted seats in the Main Hall of an event.
 * It displays a seating chart with restricted seats marked in red and allows toggling.
 * It also allows the administrator to save changes.
 */
public class EditMainHall implements UserInterface {
    /**
     * One button per seat ID, filled as buttons are created. A repeated ID would replace the
     * earlier button.
     */
    private final Map<String, Button> seatButtons = new HashMap<>();
    /**
     * This is the working copy that toggles edit. It reaches the database only through
     * saveRestrictedSeats, and leaving with Back discards unsaved changes.
     */
    private Set<String> restrictedSeats = new HashSet<>();
    private Set<String> bookedSeats;
    private String eventId;

    /**
     * Starts the Edit Main Hall window.
     *
     * @param stage The stage for this window.
     * @param prevStage The previous stage to navigate back to.
     * @param value The event ID.
     * @param events Not used here.
     */
    public void start(Stage stage, Stage prevStage, String value, List<String> events) throws SQLException {
        BorderPane root = new BorderPane();

        // Only the text before the first comma is used as the event ID. A value with no comma is
        // used whole.
        String[] parts = value.split(",");
        eventId = parts[0];
        // Both seat sets must be filled before any layout method runs, because createSeatButton
        // reads them to pick each button's style.
        bookedSeats = getBookedSeats(eventId);
        loadRestrictedSeats();

        HBox mainLayout = new HBox(50);
        mainLayout.setPadding(new Insets(10));
        mainLayout.setAlignment(Pos.CENTER);

        HBox leftSideBox = createLeftSideBox();
        VBox centerLayout = createCenterLayout();
        HBox rightSideBox = createRightSideBox();

        mainLayout.getChildren().addAll(leftSideBox, centerLayout, rightSideBox);

        Button backButton = new Button("Back");
        // Returns to the previous stage without saving.
        backButton.setOnAction(e -> {
            prevStage.show();
            stage.close();
        });

        Button saveButton = new Button("Save Restricted Seats");
        saveButton.setOnAction(e -> saveRestrictedSeats());

        HBox topBox = new HBox(20, backButton, saveButton);
        topBox.setAlignment(Pos.CENTER_LEFT);
        topBox.setPadding(new Insets(10));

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

        legend.getChildren().addAll(availableRect, availableLabel, bookedRect, bookedLabel, restrictedRect, restrictedLabel, accessRect, accessLabel);

        VBox topSection = new VBox(10, topBox, legend);
        root.setTop(topSection);

        StackPane borderedContainer = new StackPane();
        Rectangle border = new Rectangle(950, 800, Color.TRANSPARENT);
        border.setStroke(Color.BLACK);
        border.setStrokeWidth(2);

        borderedContainer.getChildren().addAll(border, mainLayout);
        root.setCenter(borderedContainer);

        Scene scene = new Scene(root, 1200, 900);
        stage.setScene(scene);
        stage.setTitle("Edit Main Hall Layout - Event: " + eventId);
        stage.show();
    }

    /**
     * Creates the left side of the seating chart (BB and AA sections).
     *
     * @return The left side HBox container.
     */
    private HBox createLeftSideBox() {
        HBox leftSideBox = new HBox(20);
        leftSideBox.setAlignment(Pos.CENTER_LEFT);
        leftSideBox.setPadding(new Insets(200, 40, 0, 40));

        VBox balconyLabelLeft = new VBox();
        balconyLabelLeft.setAlignment(Pos.CENTER);
        Text balconyTextLeft = new Text("BALCONY");
        balconyTextLeft.setFont(Font.font("Arial", FontWeight.BOLD, 14));
        balconyTextLeft.setRotate(-90);
        balconyLabelLeft.setTranslateX(40);
        balconyLabelLeft.setTranslateY(-60);
        balconyLabelLeft.getChildren().add(balconyTextLeft);

        HBox seatsContainer = new HBox(10);
        seatsContainer.setAlignment(Pos.CENTER_LEFT);

        VBox bbColumnLeft = new VBox(2);
        bbColumnLeft.setAlignment(Pos.TOP_CENTER);
        Text bbLabelLeft = new Text("BB");
        bbColumnLeft.getChildren().add(bbLabelLeft);

        // Counting down puts the highest number at the top of the left column; the right side
        // counts up instead.
        for (int s = 5; s >= 1; s--) {
            String seatId = "BB" + s;
            Button seatButton = createSeatButton(seatId, "BB", s);
            bbColumnLeft.getChildren().add(seatButton);
        }

        VBox aaColumnLeft = new VBox(2);
        aaColumnLeft.setAlignment(Pos.TOP_CENTER);
        Text aaLabelLeft = new Text("AA");
        aaColumnLeft.getChildren().add(aaLabelLeft);

        for (int s = 20; s >= 1; s--) {
            String seatId = "AA" + s;
            Button seatButton = createSeatButton(seatId, "AA", s);
            aaColumnLeft.getChildren().add(seatButton);

            // The seats count down, so the two gap regions fall between AA5 and AA4.
            if (s == 5) {
                for (int i = 0; i < 2; i++) {
                    Region gap = new Region();
                    gap.setMinSize(25, 25);
                    aaColumnLeft.getChildren().add(gap);
                }
            }
        }

        seatsContainer.getChildren().addAll(bbColumnLeft, aaColumnLeft);
        leftSideBox.getChildren().addAll(balconyLabelLeft, seatsContainer);

        return leftSideBox;
    }

    /**
     * Creates the right side of the seating chart (AA and BB sections).
     *
     * @return The right side HBox container.
     */
    private HBox createRightSideBox() {
        HBox rightSideBox = new HBox(20);
        rightSideBox.setAlignment(Pos.CENTER_RIGHT);
        rightSideBox.setPadding(new Insets(200, 40, 0, 40));

        HBox seatsContainer = new HBox(10);
        seatsContainer.setAlignment(Pos.CENTER_RIGHT);

        VBox aaColumnRight = new VBox(2);
        aaColumnRight.setAlignment(Pos.TOP_CENTER);
        Text aaLabelRight = new Text("AA");
        aaColumnRight.getChildren().add(aaLabelRight);

        for (int s = 34; s <= 53; s++) {
            String seatId = "AA" + s;
            Button seatButton = createSeatButton(seatId, "AA", s);
            aaColumnRight.getChildren().add(seatButton);

            // The gap falls between AA49 and AA50, matching the aisle on the left column.
            if (s == 49) {
                for (int i = 0; i < 2; i++) {
                    Region gap = new Region();
                    gap.setMinSize(25, 25);
                    aaColumnRight.getChildren().add(gap);
                }
            }
        }

        VBox bbColumnRight = new VBox(2);
        bbColumnRight.setAlignment(Pos.TOP_CENTER);
        Text bbLabelRight = new Text("BB");
        bbColumnRight.getChildren().add(bbLabelRight);

        for (int s = 24; s <= 28; s++) {
            String seatId = "BB" + s;
            Button seatButton = createSeatButton(seatId, "BB", s);
            bbColumnRight.getChildren().add(seatButton);
        }

        seatsContainer.getChildren().addAll(aaColumnRight, bbColumnRight);

        VBox balconyLabelRight = new VBox();
        balconyLabelRight.setAlignment(Pos.CENTER);
        Text balconyTextRight = new Text("BALCONY");
        balconyTextRight.setFont(Font.font("Arial", FontWeight.BOLD, 14));
        balconyTextRight.setRotate(90);
        balconyTextRight.setTranslateX(-40);
        balconyTextRight.setTranslateY(-60);
        balconyLabelRight.getChildren().add(balconyTextRight);

        rightSideBox.getChildren().addAll(seatsContainer, balconyLabelRight);

        return rightSideBox;
    }

    /**
     * Creates the center seating area including the STALLS grid.
     *
     * @return The VBox containing the center seating layout.
     */
    private VBox createCenterLayout() {
        VBox centerLayout = new VBox(5);
        centerLayout.setAlignment(Pos.TOP_CENTER);

        StackPane stagePane = new StackPane();
        Rectangle stageRect = new Rectangle(250, 50, Color.LIGHTGRAY);
        Text stageText = new Text("STAGE");
        stagePane.getChildren().addAll(stageRect, stageText);

        StackPane backgroundContainer = new StackPane();
        backgroundContainer.setPadding(new Insets(10));

        Rectangle borderRect = new Rectangle(500, 550, Color.TRANSPARENT);
        borderRect.setStroke(Color.BLACK);
        borderRect.setStrokeWidth(2);
        borderRect.setTranslateY(90);

        Text stallsLeft = new Text("STALLS");
        stallsLeft.setFont(Font.font("Arial", FontWeight.BOLD, 14));
        stallsLeft.setTranslateX(-200);
        stallsLeft.setTranslateY(-170);

        Text stallsRight = new Text("STALLS");
        stallsRight.setFont(Font.font("Arial", FontWeight.BOLD, 14));
        stallsRight.setTranslateX(200);
        stallsRight.setTranslateY(-170);

        GridPane seatingGrid = new GridPane();
        seatingGrid.setHgap(2);
        seatingGrid.setVgap(5);
        seatingGrid.setAlignment(Pos.CENTER);

        // Rows 0-19 get a minimum height of 25 so that empty gap rows still take space.
        for (int i = 0; i < 20; i++) {
            RowConstraints rowConstraints = new RowConstraints();
            rowConstraints.setMinHeight(25);
            seatingGrid.getRowConstraints().add(rowConstraints);
        }

        // rows and seatCounts are parallel arrays read by the same index and must keep the same
        // length. CC is placed first, at the top, farthest from the stage, which is added below
        // the grid.
        String[] rows = {"CC", "BB", "AA", "Q", "P", "O", "N", "M", "L", "K", "J", "I", "H", "G", "F", "E", "D", "C", "B", "A"};
        int[] seatCounts = {8, 18, 13, 10, 11, 20, 19, 16, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19};

        HBox balconyRow = new HBox(2);
        balconyRow.setAlignment(Pos.CENTER);
        Text balconyText = new Text("BALCONY");
        balconyText.setFont(Font.font("Arial", FontWeight.BOLD, 14));
        balconyRow.getChildren().add(balconyText);
        // The balcony heading spans all three columns (left label, seats, right label) of grid row
        // 0.
        seatingGrid.add(balconyRow, 0, 0, 3, 1);

        int gridRow = 1;
        for (int r = 0; r < rows.length; r++) {
            String row = rows[r];
            addRowToGrid(seatingGrid, gridRow++, row, seatCounts[r], seatCounts);
            if (row.equals("AA")) {
                Region gapRegion = new Region();
                gapRegion.setMinHeight(50);
                seatingGrid.add(gapRegion, 0, gridRow++, 3, 1);
                // gridRow - 1 is the gap row just added (index 4, after CC, BB and AA). It falls
                // within the 20 constraints created above, and its minimum height is raised to 30.
                seatingGrid.getRowConstraints().get(gridRow - 1).setMinHeight(30);
            }
        }

        backgroundContainer.getChildren().addAll(borderRect, seatingGrid, stallsLeft, stallsRight);

        centerLayout.getChildren().addAll(backgroundContainer, stagePane);
        return centerLayout;
    }

    /**
     * Creates a seat button with appropriate styles based on booked and restricted status.
     *
     * @param seatId The seat identifier.
     * @param row The row label.
     * @param seatNumber The seat number in that row.
     * @return A Button representing the seat.
     */
    private Button createSeatButton(String seatId, String row, int seatNumber) {
        Button seatButton = new Button(String.valueOf(seatNumber));
        seatButton.setMinSize(15, 15);
        seatButton.setMaxSize(15, 15);
        String baseStyle = "-fx-font-size: 8px; -fx-padding: 0; -fx-min-width: 15px; -fx-max-width: 15px; " +
                "-fx-min-height: 15px; -fx-max-height: 15px; -fx-background-insets: 0; " +
                "-fx-border-insets: 0; -fx-text-fill: black; -fx-content-display: center;";

        // Each seat is exactly one of booked, restricted, accessible or plain, checked in that
        // order. Restricted red hides the accessibility border.
        boolean isBooked = bookedSeats.contains(seatId);
        boolean isRestricted = restrictedSeats.contains(seatId);
        boolean isAccessible = isSeatAccessible(seatId, row, seatNumber);

        // Booked takes precedence over restricted. A booked seat is disabled and gets no toggle
        // handler, so if it is also in restrictedSeats it stays there and is written back on save.
        if (isBooked) {
            seatButton.setStyle(baseStyle + " -fx-background-color: darkgrey;");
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
     * Toggles the restricted status of a seat.
     *
     * @param seatId The seat identifier.
     * @param seatButton The button representing the seat.
     */
    private void toggleRestrictedSeat(String seatId, Button seatButton) {
        String baseStyle = "-fx-font-size: 8px; -fx-padding: 0; -fx-min-width: 15px; -fx-max-width: 15px; " +
                "-fx-min-height: 15px; -fx-max-height: 15px; -fx-background-insets: 0; " +
                "-fx-border-insets: 0; -fx-text-fill: black; -fx-content-display: center;";
        // Row and number are recovered from the ID by stripping digits or non-digits, e.g. "AA21"
        // gives row "AA" and seat 21. This restores the accessibility border when the restriction
        // is removed.
        boolean isAccessible = isSeatAccessible(seatId, seatId.replaceAll("[0-9]", ""),
                Integer.parseInt(seatId.replaceAll("[^0-9]", "")));

        // Toggling a restricted seat clears the red fill and brings back the plain or accessible
        // style. Toggling any other seat adds it and turns it red.
        if (restrictedSeats.contains(seatId)) {
            restrictedSeats.remove(seatId);
            seatButton.setStyle(isAccessible ? baseStyle + " -fx-border-color: blue; -fx-border-width: 1;" : baseStyle);
        } else {
            restrictedSeats.add(seatId);
            seatButton.setStyle(baseStyle + " -fx-background-color: red;");
        }
    }

    /**
     * Loads restricted seats from the database for the current event.
     */
    private void loadRestrictedSeats() {
        InternalMySQLConnector db = new InternalMySQLConnector("localhost", 8889, "in2033t07", InternalMySQLConnector.USER, InternalMySQLConnector.PASSWORD);
        try {
            db.connect();
            String query = "SELECT Seat FROM RestrictedView WHERE EventID = ?";
            ResultSet rs = db.executeQuery(query, eventId);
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
     * Saves the current set of restricted seats to the database.
     */
    private void saveRestrictedSeats() {
        InternalMySQLConnector db = new InternalMySQLConnector("localhost", 8889, "in2033t07", InternalMySQLConnector.USER, InternalMySQLConnector.PASSWORD);
        try {
            db.connect();

            // Saving replaces the event's whole restricted set, so an empty set clears every row
            // for the event. If an insert fails after the delete, the connection closes before
            // COMMIT, so the earlier set stays, and an error alert is shown.
            db.executeUpdate("START TRANSACTION");
            String deleteQuery = "DELETE FROM RestrictedView WHERE EventID = ?";
            db.executeUpdate(deleteQuery, eventId);

            String insertQuery = "INSERT INTO RestrictedView (EventID, Seat) VALUES (?, ?)";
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
     * Utility for showing alerts.
     *
     * @param title The title of the alert.
     * @param message The message content.
     */
    private void showAlert(String title, String message) {
        // The alert type is chosen from the title, so only the exact title "Success" gives an
        // information alert.
        Alert alert = new Alert(title.equals("Success") ? Alert.AlertType.INFORMATION : Alert.AlertType.ERROR);
        alert.setTitle(title);
        // A null header hides the header area, so only the content text is shown.
        alert.setHeaderText(null);
        alert.setContentText(message);
        alert.showAndWait();
    }

    /**
     * Adds a row of seats to the GridPane for the STALLS layout.
     *
     * @param seatingGrid The GridPane to add the row to.
     * @param gridRow The grid row index.
     * @param row The row label.
     * @param seatCount Number of seats in this row.
     * @param seatCounts Array of seat counts for all rows (unused).
     */
    private void addRowToGrid(GridPane seatingGrid, int gridRow, String row, int seatCount, int[] seatCounts) {
        HBox rowBox = new HBox(2);
        rowBox.setAlignment(Pos.CENTER);

        Text rowLabelLeft = new Text(row);
        Text rowLabelRight = new Text(row);

        rowLabelLeft.setStyle("-fx-padding: 0 20px 0 0;");
        rowLabelRight.setStyle("-fx-padding: 0 0 0 20px;");

        seatingGrid.add(rowLabelLeft, 0, gridRow);
        seatingGrid.add(rowBox, 1, gridRow);
        seatingGrid.add(rowLabelRight, 2, gridRow);

        // Centre numbering continues after the balcony side columns, so every seat ID is distinct.
        // AA runs 1-20 on the left, 21-33 in the centre (13 seats) and 34-53 on the right. BB runs
        // 1-5 on the left, 6-23 in the centre (18 seats) and 24-28 on the right. Overlapping
        // ranges would overwrite entries in seatButtons and merge two seats into one stored ID.
        int startNumber = 1;
        if (row.equals("BB")) {
            startNumber = 6;
        } else if (row.equals("AA")) {
            startNumber = 21;
        }

        // Seats are placed left to right in ascending number from startNumber.
        for (int s = 0; s < seatCount; s++) {
            int seatNumber = startNumber + s;
            String seatId = row + seatNumber;
            Button seatButton = createSeatButton(seatId, row, seatNumber);
            rowBox.getChildren().add(seatButton);
        }
    }

    /**
     * Determines if a seat is one of the accessible seats.
     *
     * @param seatId The seat identifier.
     * @param row The row of the seat.
     * @param seatNumber The seat number within the row.
     * @return True if accessible, false otherwise.
     */
    private boolean isSeatAccessible(String seatId, String row, int seatNumber) {
        // && binds tighter than ||, so a seat is accessible when it is in row A or L or at either
        // end of its row, provided the row index is at most 16 (A to P), or when it is an end seat
        // of row Q. For example, L7, P1 and P11 qualify, while Q5 does not. Balcony rows AA, BB
        // and CC map to 18 and never qualify.
        return (row.equals("A") || row.equals("L") ||
                seatNumber == 1 || seatNumber == getSeatCountForRow(row)) &&
                getRowIndex(row) <= 16 ||
                row.equals("Q") &&
                        (seatNumber == 1 || seatNumber == getSeatCountForRow(row));
    }

    /**
     * Returns the seat count for a given row.
     *
     * @param row The row label.
     * @return The number of seats in that row.
     */
    private int getSeatCountForRow(String row) {
        // These counts must match the seatCounts array in createCenterLayout, because they decide
        // which seat counts as the last one in its row. The map is rebuilt on every call, and an
        // unknown row gives 0.
        Map<String, Integer> seatCounts = new HashMap<>();
        seatCounts.put("AA", 13);
        seatCounts.put("BB", 18);
        seatCounts.put("CC", 8);
        seatCounts.put("Q", 10);
        seatCounts.put("P", 11);
        seatCounts.put("O", 20);
        seatCounts.put("N", 19);
        seatCounts.put("M", 16);
        seatCounts.put("L", 19);
        seatCounts.put("K", 19);
        seatCounts.put("J", 19);
        seatCounts.put("I", 19);
        seatCounts.put("H", 19);
        seatCounts.put("G", 19);
        seatCounts.put("F", 19);
        seatCounts.put("E", 19);
        seatCounts.put("D", 19);
        seatCounts.put("C", 19);
        seatCounts.put("B", 19);
        seatCounts.put("A", 19);
        return seatCounts.getOrDefault(row, 0);
    }

    /**
     * Returns a numeric index for a given row label.
     *
     * @param row The row label.
     * @return The numeric index for that row.
     */
    private int getRowIndex(String row) {
        switch (row) {
            case "A": return 1;
            case "B": return 2;
            case "C": return 3;
            case "D": return 4;
            case "E": return 5;
            case "F": return 6;
            case "G": return 7;
            case "H": return 8;
            case "I": return 9;
            case "J": return 10;
            case "K": return 11;
            case "L": return 12;
            case "M": return 13;
            case "N": return 14;
            case "O": return 15;
            case "P": return 16;
            case "Q": return 17;
            // Any row not listed, including AA, BB and CC, returns 18.
            default: return 18;
        }
    }

    /**
     * Retrieves the set of booked seats for a given event from the database.
     *
     * @param eventId The event ID.
     * @return A set of booked seat identifiers.
     */
    private Set<String> getBookedSeats(String eventId) throws SQLException {
        Set<String> bookedSeats = new HashSet<>();
        InternalMySQLConnector database = null;
        try {
            database = new InternalMySQLConnector("localhost", 8889, "in2033t07", InternalMySQLConnector.USER, InternalMySQLConnector.PASSWORD);
            database.connect();
            String sql = "SELECT SeatNumber FROM Tickets WHERE EventID = ?";
            ResultSet rs = database.executeQuery(sql, eventId);
            while (rs.next()) {
                bookedSeats.add(rs.getString("SeatNumber"));
            }
        } catch (SQLException e) {
            // Passed on, so the chart does not open with sold seats shown as unbooked.
            System.out.println("Error fetching booked seats: " + e.getMessage());
            e.printStackTrace();
            throw e;
        } finally {
            if (database != null) {
                database.close();
            }
        }
        return bookedSeats;
    }

    /**
     * The three-argument form delegates with an empty event list.
     */
    @Override
    public void start(Stage stage, Stage prevStage, String value) throws SQLException {
        start(stage, prevStage, value, new ArrayList<>());
    }

    @Override
    public void setupTable() {
        // No table setup needed for this UI.
    }
}
