/*
 * Builds a JavaFX seat map for one event in the small hall, lets the user pick seats while a
 * running price is shown, and hands the choice to CheckEmailPage. start takes the event id from
 * the incoming value and loads the sold seats, the restricted-view seats and the base price from
 * the database before any button is built, because every button's first style and handler depend
 * on them. Each click goes to handleSelection or handleDeselection, which change the shared
 * selectedSeats, accessibilityPairs and totalCost and then call updateSeatAvailability to restyle
 * every unsold button from that state. In row A a wheelchair user's seat also takes a free
 * companion seat beside it, and only paid seats count toward the seat limit. Submit sorts the
 * selection into normal, wheelchair and companion seats and joins them into one comma-separated
 * string for the next page.
 */
package UI.AddTicket;

import DBIntegration.InternalTeamDB.InternalMySQLConnector;

import UI.UserInterface;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Line;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.stage.Stage;

/**
 * Implements UserInterface through start; all selection state lives in instance fields that start
 * and the seat handlers share, so one instance holds the state of one open map.
 */
public class SmallHallSeatingPlan implements UserInterface {
    /**
     * Seat id such as "C5" to its button, filled by createSeatButton; the handlers and
     * updateSeatAvailability look buttons up here to restyle them.
     */
    private final Map<String, Button> seatButtons = new HashMap<>();
    /**
     * Holds paid seats and free companion seats together, so the paid count is always its size
     * minus countAdjacentSeatsInSelection; its order is the order seats appear in the submitted
     * string.
     */
    private final ObservableList<String> selectedSeats = FXCollections.observableArrayList();
    /**
     * Wheelchair seat to its companion seat, for example "A4" to "A3"; a seat is a companion
     * exactly when it is a value here, which is how pricing, counting and categorizing tell free
     * seats from paid ones.
     */
    private final Map<String, String> accessibilityPairs = new HashMap<>();
    /**
     * Restricted-view seats, shown red and priced at 80% of basePrice; loaded once in start.
     */
    private Set<String> restrictedSeats; 

    /**
     * Used both for setMinSize/setMaxSize and in the CSS size properties of each seat, so buttons
     * stay 25 by 25.
     */
    private static final int SEAT_WIDTH = 25;
    private static final int SEAT_SPACING = 5;
    private static final int ROW_LABEL_WIDTH = 15;
    private static final int STAGE_WIDTH = 500;
    /**
     * Paid seats only are compared with it, before any selection and in handleSelection. The
     * max-seats alert shows it too.
     */
    private static final int MAX_SEATS = 11;
    /**
     * Sold seats, including companion seats of earlier wheelchair bookings; loaded once in start
     * and not reloaded while the map is open.
     */
    private Set<String> bookedSeats;
    private String eventId;
    private Label totalLabel;
    /**
     * Price of one unrestricted seat; a restricted seat costs basePrice * 0.80, for example 10.00
     * gives 8.00.
     */
    private double basePrice;
    /**
     * Running price of the paid seats; handleSelection adds and handleDeselection subtracts by the
     * same restricted rule, and companion seats add nothing.
     */
    private double totalCost = 0.0;

    /**
     * Only the first comma field of value is read here, as the event id, but the whole value is
     * forwarded unchanged on submit. An SQLException from getBookedSeats or fetchBasePrice ends
     * start before any window is shown.
     */
    @Override
    public void start(Stage stage, Stage mainStage, String value) throws SQLException {
        BorderPane root = new BorderPane();

        // With no comma in value, parts[0] is the whole string and is used as the event id.
        String[] parts = value.split(",");
        eventId = parts[0];
        // These loads must come before the rows are built, because createSeatButton reads
        // bookedSeats and restrictedSeats for each button.
        bookedSeats = getBookedSeats(eventId);
        restrictedSeats = getRestrictedSeats(eventId); 
        fetchBasePrice(eventId);
        // The label is never bound to totalCost; updateTotalDisplay rewrites its text after each
        // change.
        totalLabel = new Label("Total: £0.00");
        totalLabel.setFont(Font.font("Arial", FontWeight.BOLD, 14));

        HBox mainContainer = new HBox();
        mainContainer.setAlignment(Pos.CENTER);

        Pane bgPane = new Pane();
        bgPane.setMouseTransparent(true); // Make background pane mouse transparent
        
        // Draw outer walls
        Line rightWall1 = new Line(490, 395, 490, 550); // Vertical line going up from bottom right
        rightWall1.setStroke(javafx.scene.paint.Color.BLACK);
        rightWall1.setStrokeWidth(2);
        
        Line rightWall2 = new Line(490, 395, 460, 395); // Horizontal line going left
        rightWall2.setStroke(javafx.scene.paint.Color.BLACK);
        rightWall2.setStrokeWidth(2);
        
        Line rightWall3 = new Line(460, 395, 460, 60); // Vertical line going up
        rightWall3.setStroke(javafx.scene.paint.Color.BLACK);
        rightWall3.setStrokeWidth(2);
        
        Line topWall = new Line(460, 60, 50, 60); // Top horizontal line
        topWall.setStroke(javafx.scene.paint.Color.BLACK);
        topWall.setStrokeWidth(2);

        Line aisleWall = new Line(150, 60, 150, 400); // Vertical aisle line
        aisleWall.setStroke(javafx.scene.paint.Color.BLACK);
        aisleWall.setStrokeWidth(3);
        
        Line leftWall = new Line(50, 60, 50, 550); // Left vertical line
        leftWall.setStroke(javafx.scene.paint.Color.BLACK);
        leftWall.setStrokeWidth(2);
        
        Line bottomWall = new Line(50, 550, 490, 550); // Bottom horizontal line
        bottomWall.setStroke(javafx.scene.paint.Color.BLACK);
        bottomWall.setStrokeWidth(2);
        
        bgPane.getChildren().add(rightWall1);
        bgPane.getChildren().add(rightWall2);
        bgPane.getChildren().add(rightWall3);
        bgPane.getChildren().add(topWall);
        bgPane.getChildren().add(leftWall);
        bgPane.getChildren().add(bottomWall);
        bgPane.getChildren().add(aisleWall);

        Text aisleLabel = new Text("AISLE");
        aisleLabel.setFont(Font.font("Arial", FontWeight.BOLD, 12));
        aisleLabel.setRotate(-90);  // Rotate the text to vertical direction
        
        VBox aisleBox = new VBox(aisleLabel);
        aisleBox.setAlignment(Pos.CENTER_LEFT);
        aisleBox.setPadding(new Insets(0, 10, 0, 10));
        // Translation moves the label only on screen; the VBox keeps its layout space at its
        // original place in mainContainer.
        aisleBox.setTranslateX(210);

        // Entrance Section
        Text entranceLabel = new Text("ENTRANCE");
        entranceLabel.setFont(Font.font("Arial", FontWeight.BOLD, 12));
        
        VBox entranceBox = new VBox(entranceLabel);
        entranceBox.setAlignment(Pos.TOP_CENTER);
        entranceBox.setPadding(new Insets(0, 10, 0, 10));
        entranceBox.setTranslateX(140);
        entranceBox.setTranslateY(40);
        
        
        // Create seating layout
        VBox seatingArea = new VBox(SEAT_SPACING);
        seatingArea.setAlignment(Pos.CENTER);
        
        // Starting x-position for the seat rows
        int centerOffset = 223; // Adjust this value to fine-tune the horizontal position of seats

        // Create the M/N rows
        HBox nmBox = new HBox(10);
        nmBox.setAlignment(Pos.CENTER);
        
        VBox nmRows = new VBox(5); // Container for M/N rows
        // N and M have four seats each and are then shifted left by 75 and 44 pixels, which moves
        // them on screen without changing nmBox's layout width.
        HBox nRow = createSeatRow("N", 4, centerOffset);
        nRow.setTranslateX(-75);
        HBox mRow = createSeatRow("M", 4, centerOffset);
        mRow.setTranslateX(-44);
        
        nmRows.getChildren().addAll(nRow, mRow);
        
        // Add "Sound Desk" label
        Label soundDeskLabel = new Label("SOUND\nDESK");
        soundDeskLabel.setFont(Font.font("Arial", FontWeight.BOLD, 10));
        soundDeskLabel.setAlignment(Pos.CENTER_LEFT);
        soundDeskLabel.setPadding(new Insets(0, 0, 0, 10)); // Add some padding
        soundDeskLabel.setTranslateX(-40);
        
        // Add M/N rows and Sound Desk label to the nmBox
        nmBox.getChildren().addAll(nmRows, soundDeskLabel);
        
        // Add the M/N rows and Sound Desk label box at the beginning of seatingArea
        seatingArea.getChildren().add(nmBox);
        
        // Rows from L(7 seats) to A(8 seats)
        String[] rows = {"L", "K", "J", "I", "H", "G", "F", "E", "D", "C", "B", "A"};
        int[] seatCounts = {7, 7, 7, 7, 7, 7, 7, 7, 7, 8, 8, 8};

        // Create rows (continuing from L to A)
        for (int r = 0; r < rows.length; r++) {
            // Rows are stacked top to bottom in array order, so row A, the only row treated as
            // accessible, sits directly above the stage.
            HBox row = createSeatRow(rows[r], seatCounts[r], centerOffset);
            seatingArea.getChildren().add(row);
        }

                    // Stage as a rectangle with STAGE text
        StackPane stagePane = new StackPane();
        // The rectangle and its text get the same (35, 15) translation below, so the text stays
        // centred on the rectangle.
        Rectangle stageRect = new Rectangle(400, 40, javafx.scene.paint.Color.LIGHTGRAY);
        Text stageText = new Text("STAGE");
        stageText.setTranslateX(35);
        stageText.setTranslateY(15);
        stageText.setFont(Font.font("Arial", FontWeight.BOLD, 14));
        stagePane.getChildren().addAll(stageRect, stageText);
        stagePane.setAlignment(Pos.CENTER);
        stageRect.setTranslateX(35);
        stageRect.setTranslateY(15);
        seatingArea.getChildren().add(stagePane);
        
        // The wall drawing is the lower layer and the seat rows the upper one; both are centred in
        // the stack.
        StackPane layeredPane = new StackPane(bgPane, seatingArea);

        mainContainer.getChildren().addAll(aisleBox, entranceBox, layeredPane);

        // Shifts the whole map, including the aisle and entrance labels, 50 pixels left of where
        // the centred HBox would place it.
        mainContainer.setTranslateX(-50);
        root.setCenter(mainContainer);

        // totalLabel was created above, so the legend can include it here. The buttons are added
        // after the seat map, so they lie above it where the map overflows its area.
        setupNavigationButtons(root, stage, mainStage, value);

        Scene scene = new Scene(root, 700, 700);
        stage.setScene(scene);
        stage.setTitle("Small Hall Seating Map");
        stage.show();
        
    }

    /**
     * If there is no price row, basePrice falls back to 0.00, so every selection then adds 0 to
     * the total. A failed query is passed on, so no plan opens with a wrong price.
     */
    private void fetchBasePrice(String eventId) throws SQLException {
        // Each database method opens its own connection and closes it in finally, so one start
        // opens three connections in turn.
        InternalMySQLConnector database = null;
        try {
            database = new InternalMySQLConnector("localhost", 8889, "in2033t07", InternalMySQLConnector.USER, InternalMySQLConnector.PASSWORD);
            database.connect();
            
            String sql = "SELECT Price FROM Calendar WHERE EventID = ?";
            java.sql.ResultSet rs = database.executeQuery(sql, eventId);
            
            // Only the first matching row is read; further rows for the same event are ignored.
            if (rs.next()) {
                basePrice = rs.getDouble("Price");
                System.out.println("Base price fetched: " + basePrice);
            } else {
                System.out.println("No price found for event: " + eventId);
                basePrice = 0.00;
            }
        } catch (SQLException e) {
            System.out.println("Error fetching price: " + e.getMessage());
            e.printStackTrace();
            throw e;
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Builds one row as a fixed-width label followed by buttons numbered 1 to seatCount with ids
     * row + number, so "C" with 8 gives C1 to C8.
     */
    private HBox createSeatRow(String row, int seatCount, int centerOffset) {
        HBox rowBox = new HBox(SEAT_SPACING);
        rowBox.setAlignment(Pos.CENTER_LEFT);
        
        rowBox.setPadding(new Insets(0, 0, 0, centerOffset));
        
        // Row label
        Label rowLabel = new Label(row);
        // Fixing the label width keeps the seat columns lined up across rows whatever the width of
        // each letter.
        rowLabel.setMinWidth(ROW_LABEL_WIDTH);
        rowLabel.setMaxWidth(ROW_LABEL_WIDTH);
        rowLabel.setAlignment(Pos.CENTER_RIGHT); // Align the label to the right
        rowBox.getChildren().add(rowLabel);

        // Seats
        for (int s = 1; s <= seatCount; s++) {
            String seatId = row + s;
            Button seatButton = createSeatButton(seatId, row, s);
            rowBox.getChildren().add(seatButton);
        }

        return rowBox;
    }

    /**
     * Places the back button, the legend and the shared totalLabel in the top area and the submit
     * button at the bottom right; value is passed on unchanged by submit.
     */
    private void setupNavigationButtons(BorderPane root, Stage stage, Stage mainStage, String value) {
        Button backButton = new Button("Back");
        // Going back only shows mainStage and closes this window; the selection is dropped and
        // nothing is written.
        backButton.setOnAction(e -> {
            mainStage.show();
            stage.close();
        });

        // Create legend
        HBox legend = new HBox(10);
        legend.setAlignment(Pos.CENTER_LEFT);
        legend.setPadding(new Insets(5, 0, 5, 10));

        Rectangle availableRect = new Rectangle(15, 15, javafx.scene.paint.Color.WHITE);
        availableRect.setStroke(javafx.scene.paint.Color.BLACK);
        Label availableLabel = new Label("Available");

        Rectangle selectedRect = new Rectangle(15, 15, javafx.scene.paint.Color.GRAY);
        selectedRect.setStroke(javafx.scene.paint.Color.BLACK);
        Label selectedLabel = new Label("Selected");

        Rectangle bookedRect = new Rectangle(15, 15, javafx.scene.paint.Color.DARKGRAY);
        bookedRect.setStroke(javafx.scene.paint.Color.BLACK);
        Label bookedLabel = new Label("Booked");

        Rectangle restrictedRect = new Rectangle(15, 15, javafx.scene.paint.Color.RED);
        restrictedRect.setStroke(javafx.scene.paint.Color.BLACK);
        Label restrictedLabel = new Label("Restricted");

    
        // The blue outline matches the border that row A seats get in createSeatButton and
        // updateSeatAvailability.
        Rectangle accessRect = new Rectangle(15, 15, javafx.scene.paint.Color.WHITE);
        accessRect.setStroke(javafx.scene.paint.Color.BLUE);
        accessRect.setStrokeWidth(2);
        Label accessLabel = new Label("Accessibility");

        legend.getChildren().addAll(
            availableRect, availableLabel,
            selectedRect, selectedLabel,
            bookedRect, bookedLabel,
            restrictedRect, restrictedLabel,
            accessRect, accessLabel,
            totalLabel
        );

        HBox topLeftBox = new HBox();
        topLeftBox.setAlignment(Pos.TOP_LEFT);
        topLeftBox.setPadding(new Insets(10, 0, 0, 10));
        topLeftBox.getChildren().addAll(backButton, legend);

        Button submitButton = new Button("Submit");
        submitButton.setOnAction(e -> {
            // Stops the page from moving on with every seat field empty.
            if (selectedSeats.isEmpty()) {
                showAlert("No Seats Selected", "You must select at least one seat to continue.");
                return;
            }

            // categorizeSeats always fills all three keys, so none of these get calls returns
            // null.
            Map<String, List<String>> seatCategories = categorizeSeats();
            String normalSeats = String.join(" ", seatCategories.get("normal"));
            String wheelchairSeats = String.join(" ", seatCategories.get("wheelchair"));
            String adjacentSeats = String.join(" ", seatCategories.get("adjacent"));
            // A restricted seat appears both in its category field and here, so with basePrice
            // 10.00 selecting only restricted C1 gives "...,C1,,,8.0,C1".
            List<String> restrictedSelected = new ArrayList<>(selectedSeats);
            restrictedSelected.retainAll(restrictedSeats);
            // Fields are the incoming value, then the normal, wheelchair and adjacent seats (each
            // space-separated), then the total and the restricted seats. An empty category leaves
            // an empty field between commas, for example "...,A1 A2,,,20.0,".
            String dataToPass = value + "," + normalSeats + "," + wheelchairSeats + "," + adjacentSeats + "," + totalCost + "," + String.join(" ", restrictedSelected);
            // This window is closed before the next page opens and is passed to it as the second
            // argument; mainStage is not passed on.
            stage.close();

            new CheckEmailPage().start(new Stage(), stage, dataToPass);
            System.out.println("Submitted - Normal: " + normalSeats + 
                             " Wheelchair: " + wheelchairSeats + 
                             " Adjacent: " + adjacentSeats +
                             " Total: " + totalCost);
        });
        
        HBox bottomBox = new HBox();
        bottomBox.setAlignment(Pos.BOTTOM_RIGHT);
        bottomBox.setPadding(new Insets(0, 20, 30, 0));
        bottomBox.getChildren().add(submitButton);

        root.setTop(topLeftBox);
        root.setBottom(bottomBox);
    }

    /**
     * Formats to two decimals, for example 18.0 becomes "Total: £18.00"; it must run after every
     * change to totalCost.
     */
    private void updateTotalDisplay() {
        totalLabel.setText(String.format("Total: £%.2f", totalCost));
    }

    /**
     * Splits the selection in its order using accessibilityPairs: values are companions, keys are
     * wheelchair seats, all others are normal. With A4 paired to A3 and C2 also chosen, the result
     * is normal [C2], wheelchair [A4], adjacent [A3].
     */
    private Map<String, List<String>> categorizeSeats() {
        Map<String, List<String>> seatCategories = new HashMap<>();
        seatCategories.put("normal", new ArrayList<>());
        seatCategories.put("wheelchair", new ArrayList<>());
        seatCategories.put("adjacent", new ArrayList<>());
        
        Collection<String> allAdjacentSeats = accessibilityPairs.values();

        for (String seatId : selectedSeats) {
            if (allAdjacentSeats.contains(seatId)) {
                // Adjacent seats (not paid for)
                seatCategories.get("adjacent").add(seatId);
            } else if (accessibilityPairs.containsKey(seatId)) {
                // Wheelchair seats (paid for)
                seatCategories.get("wheelchair").add(seatId);
            } else {
                // Normal seats (paid for)
                seatCategories.get("normal").add(seatId);
            }
        }

        return seatCategories;
    }
    /**
     * Counts the companion seats in the selection; with A4, A3 and C2 selected and A4 paired to A3
     * it returns 1, so 3 - 1 = 2 paid seats.
     */
    private int countAdjacentSeatsInSelection() {
        int count = 0;
        for (String seatId : selectedSeats) {
            if (accessibilityPairs.containsValue(seatId)) {
                count++;
            }
        }
        return count;
    }

    /**
     * The first style follows a fixed priority: sold, then restricted, then row A, then plain.
     * Sold buttons are disabled and get no handler, so they can never enter the selection.
     */
    private Button createSeatButton(String seatId, String row, int seatNumber) {
        Button seatButton = new Button(String.valueOf(seatNumber));
        seatButton.setMinSize(SEAT_WIDTH, SEAT_WIDTH);
        seatButton.setMaxSize(SEAT_WIDTH, SEAT_WIDTH);
        
        // The same string is rebuilt in updateSeatAvailability; the two must stay identical or
        // seats would change look after the first click.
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
            SEAT_WIDTH, SEAT_WIDTH, SEAT_WIDTH, SEAT_WIDTH
        );
        
        // Check if this is an accessibility seat (Row A)
        boolean isAccessibleSeat = row.equals("A");
        boolean isBooked = bookedSeats.contains(seatId);
        boolean isRestricted = restrictedSeats.contains(seatId);
        
        if (isBooked) {
            seatButton.setStyle(baseStyle + " -fx-background-color: darkgrey; -fx-opacity: 1;");
            seatButton.setDisable(true);
        } else if (isRestricted) {
            seatButton.setStyle(baseStyle + " -fx-background-color: red;");
        } else if (isAccessibleSeat) {
            seatButton.setStyle(baseStyle + " -fx-border-color: blue; -fx-border-width: 1;");
        } else {
            seatButton.setStyle(baseStyle);
        }

        if (!isBooked) {
            // A click on a selected seat releases it; otherwise the paid count is checked before
            // handleSelection so no wheelchair dialog opens when the limit is reached. For example
            // 11 paid seats plus 2 companions gives 13 - 2 = 11, which is not below 11, so the
            // alert is shown.
            seatButton.setOnAction(e -> {
                if (selectedSeats.contains(seatId)) {
                    handleDeselection(seatId, row, seatNumber, isAccessibleSeat, baseStyle);
                } else if (selectedSeats.size() - countAdjacentSeatsInSelection() < MAX_SEATS) {
                    handleSelection(seatId, row, seatNumber, isAccessibleSeat, baseStyle);
                } else {
                    showMaxSeatsAlert();
                }
                updateSeatAvailability();
            });
        }

        // Sold buttons are registered too, though updateSeatAvailability skips them.
        seatButtons.put(seatId, seatButton);
        return seatButton;
    }

    /**
     * The price is chosen before the wheelchair dialog and charged once, even when a companion
     * seat is added. With basePrice 10.00, choosing restricted A4 as a wheelchair seat with A3
     * free adds A4 and A3 to the selection and 8.00 to the total.
     */
    private void handleSelection(String seatId, String row, int seatNumber, boolean isAccessibleSeat, String baseStyle) {
        // Recounted here because each branch below repeats the limit check before adding anything.
        int paidSeatsCount = selectedSeats.size() - countAdjacentSeatsInSelection();
        double seatPrice = restrictedSeats.contains(seatId) ? basePrice * 0.80 : basePrice;

        if (isAccessibleSeat) {
            // The dialog blocks until answered; any result other than Yes, including closing it,
            // takes the single-seat branch.
            boolean isWheelchairUser = showWheelchairConfirmation();
            if (isWheelchairUser) {
                // Checks if adding another paid seat would exceed limit
                if (paidSeatsCount >= MAX_SEATS) {
                    showMaxSeatsAlert();
                    return;
                }
                
                // Neighbours come lower number first, so A4 tries A3 and then A5; a restricted
                // neighbour may be taken, and it is still free.
                List<String> adjacentSeats = getAdjacentSeatIds(seatId, row, seatNumber);
                String adjacentToBook = null;
                
                for (String adjId : adjacentSeats) {
                    if (!selectedSeats.contains(adjId) && !bookedSeats.contains(adjId)) {
                        adjacentToBook = adjId;
                        break;
                    }
                }

                // With no free neighbour nothing is selected and the total is unchanged.
                if (adjacentToBook == null) {
                    showAlert("Accessibility Requirement",
                        "An adjacent seat must be available for wheelchair accessibility.");
                    return;
                }

                // The pair is stored with the wheelchair seat as key; deselection, counting and
                // categorizing all depend on that direction.
                selectedSeats.add(seatId);
                selectedSeats.add(adjacentToBook);
                accessibilityPairs.put(seatId, adjacentToBook);
                
                seatButtons.get(seatId).setStyle(baseStyle + " -fx-background-color: #6495ED;");
                seatButtons.get(adjacentToBook).setStyle(baseStyle + " -fx-background-color: #ADD8E6;");
                // Only the wheelchair seat is charged; the companion seat adds nothing.
                totalCost += seatPrice;
                updateTotalDisplay();
            } else {
                // Checks if adding 1 seat would exceed limit
                if (paidSeatsCount >= MAX_SEATS) {
                    showMaxSeatsAlert();
                    return;
                }
                
                selectedSeats.add(seatId);
                seatButtons.get(seatId).setStyle(baseStyle + " -fx-background-color: darkgrey;");
                totalCost += seatPrice;
                updateTotalDisplay();
            }
            
        } else {
            // Checks if adding 1 seat would exceed limit
            if (paidSeatsCount >= MAX_SEATS) {
                showMaxSeatsAlert();
                return;
            }
            
            selectedSeats.add(seatId);
            seatButtons.get(seatId).setStyle(baseStyle + " -fx-background-color: darkgrey;");
            totalCost += seatPrice;
            updateTotalDisplay();
        }
        updateSeatAvailability();
    }

    private void showMaxSeatsAlert() {
        Alert alert = new Alert(Alert.AlertType.WARNING);
        alert.setTitle("Maximum Seats Reached");
        alert.setHeaderText("You can only book up to " + MAX_SEATS + " paid seats");
        // Modal; the click handler continues only after the alert is closed.
        alert.setContentText("Adjacent seats for wheelchair users don't count toward this limit.");
        alert.showAndWait();
    }


    /**
     * Clicking either seat of a pair releases both and refunds the wheelchair seat's price once,
     * since the companion was never charged; any other seat is released alone.
     */
    private void handleDeselection(String seatId, String row, int seatNumber, boolean isAccessibleSeat, String baseStyle) {
        if (accessibilityPairs.containsKey(seatId)) {
            String adjacentSeat = accessibilityPairs.get(seatId);
            selectedSeats.remove(seatId);
            selectedSeats.remove(adjacentSeat);
            accessibilityPairs.remove(seatId);
    
            // Check if the wheelchair seat is restricted
            boolean isWheelchairRestricted = restrictedSeats.contains(seatId);
            seatButtons.get(seatId).setStyle(
                isWheelchairRestricted ? baseStyle + " -fx-background-color: red;" :
                isAccessibleSeat ? baseStyle + " -fx-border-color: blue; -fx-border-width: 1;" :
                baseStyle
            );
    
            // Check if this adjacent seat is restricted
            boolean isAdjacentRestricted = restrictedSeats.contains(adjacentSeat);
            seatButtons.get(adjacentSeat).setStyle(
                isAdjacentRestricted ? baseStyle + " -fx-background-color: red;" :
                baseStyle
            );
    
            // Update total cost with restricted pricing if applicable
            totalCost -= (restrictedSeats.contains(seatId) ? basePrice * 0.80 : basePrice);
            updateTotalDisplay();

        } else if (accessibilityPairs.containsValue(seatId)) {
            // Finds the wheelchair seat by scanning for the clicked companion; each pair takes two
            // seats of row A's eight, so there are at most four entries.
            String wheelchairSeat = null;
            for (Map.Entry<String, String> entry : accessibilityPairs.entrySet()) {
                if (entry.getValue().equals(seatId)) {
                    wheelchairSeat = entry.getKey();
                    break;
                }
            }
            
            if (wheelchairSeat != null) {
                selectedSeats.remove(wheelchairSeat);
                selectedSeats.remove(seatId);
                accessibilityPairs.remove(wheelchairSeat);

                boolean isWheelchairRestricted = restrictedSeats.contains(wheelchairSeat);
                // A wheelchair seat is always in row A, so the blue border is restored without
                // checking the row.
                seatButtons.get(wheelchairSeat).setStyle(
                    isWheelchairRestricted ? baseStyle + " -fx-background-color: red;" :
                    baseStyle + " -fx-border-color: blue; -fx-border-width: 1;"
                );

                boolean isAdjacentRestricted = restrictedSeats.contains(seatId);
                seatButtons.get(seatId).setStyle(
                    isAdjacentRestricted ? baseStyle + " -fx-background-color: red;" :
                    baseStyle
                );

                totalCost -= (restrictedSeats.contains(wheelchairSeat) ? basePrice * 0.80 : basePrice);
                updateTotalDisplay();
            }

        } else {
            // Also covers row A seats taken without a companion, which return to the blue border
            // below.
            selectedSeats.remove(seatId);

            boolean isRestricted = restrictedSeats.contains(seatId);
            seatButtons.get(seatId).setStyle(
                isRestricted ? baseStyle + " -fx-background-color: red;" :
                isAccessibleSeat ? baseStyle + " -fx-border-color: blue; -fx-border-width: 1;" :
                baseStyle
            );

            // Refunds by the same rule handleSelection used to charge, keeping totalCost equal to
            // the sum of paid seat prices.
            totalCost -= (isRestricted ? basePrice * 0.80 : basePrice);
            updateTotalDisplay();
        }
        updateSeatAvailability();
    }
    
    /**
     * Recomputes every unsold button's look from the shared state, with the priority wheelchair
     * seat, companion seat, other selected seat, restricted, row A, plain; it also re-enables
     * every unsold button.
     */
    private void updateSeatAvailability() {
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
            SEAT_WIDTH, SEAT_WIDTH, SEAT_WIDTH, SEAT_WIDTH
        );
    
        // For each seat, update its appearance based on its current state
        seatButtons.forEach((id, button) -> {
            if (!bookedSeats.contains(id)) {
                button.setDisable(false);
                // Strips the digits to get the row, so "A7" gives "A" and "C10" gives "C".
                String row = id.replaceAll("[0-9]", "");
                boolean isAccessible = row.equals("A");
                boolean isRestricted = restrictedSeats.contains(id); 
                
                if (selectedSeats.contains(id)) {
                    if (accessibilityPairs.containsKey(id)) {
                        // Main wheelchair seat (selected)
                        button.setStyle(baseStyle + " -fx-background-color: #6495ED;");
                    } else if (accessibilityPairs.containsValue(id)) {
                        // Adjacent wheelchair seat (selected)
                        button.setStyle(baseStyle + " -fx-background-color: #ADD8E6;");
                    } else {
                        // Regular selected seat
                        button.setStyle(baseStyle + " -fx-background-color: darkgrey;");
                    }
                } else {
                    // Apply restricted, accessible, or default style based on conditions
                    button.setStyle(
                        isRestricted ? baseStyle + " -fx-background-color: red;" :
                        isAccessible ? baseStyle + " -fx-border-color: blue; -fx-border-width: 1;" :
                        baseStyle
                    );
                }
            }
        });
    }

    /**
     * Neighbours lie in the same row only: the first seat has just the next one, the last seat
     * just the one before, and any other seat both, lower first. A1 gives [A2], A8 gives [A7] and
     * A4 gives [A3, A5].
     */
    private List<String> getAdjacentSeatIds(String seatId, String row, int seatNumber) {
        List<String> adjacentSeats = new ArrayList<>();
        int totalSeats = getSeatCountForRow(row);
        
        if (seatNumber == 1) {
            adjacentSeats.add(row + (seatNumber + 1));
        } else if (seatNumber == totalSeats) {
            adjacentSeats.add(row + (seatNumber - 1));
        } else {
            adjacentSeats.add(row + (seatNumber - 1));
            adjacentSeats.add(row + (seatNumber + 1));
        }
        
        return adjacentSeats;
    }

    /**
     * The Yes and No buttons replace the default ones; only the yesButton instance itself makes
     * this return true.
     */
    private boolean showWheelchairConfirmation() {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle("Accessibility Seat");
        alert.setHeaderText("Is this for a wheelchair user?");
        alert.setContentText("Please confirm if you need the adjacent seat for wheelchair access.");

        ButtonType yesButton = new ButtonType("Yes", ButtonBar.ButtonData.YES);
        ButtonType noButton = new ButtonType("No", ButtonBar.ButtonData.NO);
        alert.getButtonTypes().setAll(yesButton, noButton);

        Optional<ButtonType> result = alert.showAndWait();
        return result.isPresent() && result.get() == yesButton;
    }

    /**
     * Modal warning with no header text; the caller continues after it is closed.
     */
    private void showAlert(String title, String message) {
        Alert alert = new Alert(Alert.AlertType.WARNING);
        alert.setTitle(title);
        alert.setHeaderText(null);
        alert.setContentText(message);
        alert.showAndWait();
    }

    // Database query to get booked seats. A failed query is passed on, so no plan opens that
    // shows sold seats as free.
    private Set<String> getBookedSeats(String eventId) throws SQLException {
        // Accessible bookings' neighbour lists are kept until all companion rows are read, so each
        // companion can be matched before a fallback seat is chosen.
        Set<String> bookedSeats = new HashSet<>();
        List<List<String>> accessibleNeighbours = new ArrayList<>();
        Set<String> companions = new HashSet<>();
        InternalMySQLConnector database = null;
        
        try {
            database = new InternalMySQLConnector("localhost", 8889, "in2033t07", InternalMySQLConnector.USER, InternalMySQLConnector.PASSWORD);
            database.connect();
            
            // Query excludes adjacent seats
            String sql = "SELECT SeatNumber, Type FROM Tickets WHERE EventID = ? AND Type != 'adjacent'";
            
            // Rows of type 'adjacent' are read by the second query below. An accessible booking's
            // companion is worked out from its neighbours once both queries are read.
            java.sql.ResultSet rs = database.executeQuery(sql, eventId);
            
            while (rs.next()) {
                String seatNumber = rs.getString("SeatNumber");
                String type = rs.getString("Type");
                bookedSeats.add(seatNumber);
                
                // If the seat is accessible type, block its adjacent seat as well
                if ("Accessible".equalsIgnoreCase(type)) {
                    // Extract row and number from seat number (e.g., "A1" -> row="A", num=1)
                    String row = seatNumber.replaceAll("[0-9]", "");
                    // All digits form the seat number, so "A10" gives 10.
                    int seatNum = Integer.parseInt(seatNumber.replaceAll("[^0-9]", ""));
                    
                    // Get the neighbours, one of which is its companion
                    List<String> adjacentSeats = getAdjacentSeatIds(seatNumber, row, seatNum);
                    accessibleNeighbours.add(adjacentSeats);
                }
            }

            // Companion seats sold with a wheelchair seat are booked too.
            rs = database.executeQuery("SELECT SeatNumber FROM Tickets WHERE EventID = ? AND Type = 'adjacent'", eventId);
            while (rs.next()) {
                companions.add(rs.getString("SeatNumber"));
            }
            // Companions are added before the loop below, so the first-unsold-neighbour rule
            // already treats them as sold.
            bookedSeats.addAll(companions);
            // An accessible seat's companion is a neighbour sold as 'adjacent', or else the first
            // neighbour not sold, as handleSelection chose it: A4 blocks A3, or A5 if A3 is sold.
            for (List<String> neighbours : accessibleNeighbours) {
                // bookedSeats grows inside this loop, so a neighbour taken for an earlier
                // accessible booking counts as sold for later ones.
                if (neighbours.stream().noneMatch(companions::contains)) {
                    neighbours.stream().filter(seat -> !bookedSeats.contains(seat)).findFirst().ifPresent(bookedSeats::add);
                }
            }
            
        } catch (SQLException e) {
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
     * Must agree with the seatCounts array in start; a row not listed gives 0.
     */
    private int getSeatCountForRow(String row) {
        switch (row) {
            case "A": case "B": case "C": return 8;
            case "D": case "E": case "F": case "G": case "H": 
            case "I": case "J": case "K": case "L": return 7;
            case "M": case "N": return 4;
            default: return 0;
        }
    }

    /**
     * Unlike the other two queries, a failure here is only logged, so the plan still opens with
     * whatever seats were read before it, and seats missing from the set are shown and priced as
     * unrestricted.
     */
    private Set<String> getRestrictedSeats(String eventId) {
        Set<String> restrictedSeats = new HashSet<>();
        InternalMySQLConnector database = null;
        
        try {
            database = new InternalMySQLConnector("localhost", 8889, "in2033t07", InternalMySQLConnector.USER, InternalMySQLConnector.PASSWORD);
            database.connect();
            
            String sql = "SELECT Seat FROM RestrictedView WHERE EventID = ?";
            java.sql.ResultSet rs = database.executeQuery(sql, eventId);
            
            while (rs.next()) {
                restrictedSeats.add(rs.getString("Seat"));
            }
            
        } catch (SQLException e) {
            System.out.println("Error fetching restricted seats: " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
        }
        
        return restrictedSeats;
    }   
}
