package UI.AddTicket;

import DBIntegration.InternalTeamDB.InternalMySQLConnector;

import UI.UserInterface;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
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
 * Seating plan for an event
 */
public class MainHallSeatingPlan implements UserInterface{

    /** Stores seat buttons by their IDs. */
    private final Map<String, Button> seatButtons = new HashMap<>();

    /** List of selected seats. */
    private final ObservableList<String> selectedSeats = FXCollections.observableArrayList();

    /** Maps wheelchair seats to their adjacent seats. */
    private final Map<String, String> accessibilityPairs = new HashMap<>();

    /** Stores ticket prices for each seat. */
    private final Map<String, Double> seatPrices = new HashMap<>();

    /** Maximum number of paid seats that can be selected. */
    private final int MAX_SEATS = 11;

    /** Set of booked seat IDs. */
    private Set<String> bookedSeats;

    /** Set of restricted seat IDs. */
    private Set<String> restrictedSeats;

    /** Event ID for the selected event. */
    private String eventId;

    /** Label to display total ticket cost. */
    private Label totalLabel;

    /** Base ticket price for the event. */
    private double basePrice;

    /** Total cost of selected seats. */
    private double totalCost = 0.0;

    /**
     * Builds the whole seating screen for the event named in value. Submitting passes the
     * selection on, and Back returns to mainStage.
     */
    @Override
    public void start(Stage stage, Stage mainStage, String value) throws SQLException {

        // Create main layout
        BorderPane root = new BorderPane();
        // The first comma field is the event id. The whole value is still passed on unchanged at
        // submit.
        String[] parts = value.split(",");
        eventId = parts[0];
        // The price and both seat sets must be loaded before any layout is built, because
        // createSeatButton reads bookedSeats and restrictedSeats for every button.
        fetchBasePrice(eventId);
        bookedSeats = getBookedSeats(eventId);
        restrictedSeats = getRestrictedSeats(eventId);

        // This must exist before any selection, because updateTotalDisplay writes to it.
        totalLabel = new Label("Total: £0.00");
        totalLabel.setFont(Font.font("Arial", FontWeight.BOLD, 14));

        HBox mainLayout = new HBox(50);
        mainLayout.setPadding(new Insets(10));
        mainLayout.setAlignment(Pos.CENTER);

        // Left Side Box
        HBox leftSideBox = createLeftSideBox();

        // Center Layout
        VBox centerLayout = createCenterLayout();

        // Right Side Box
        HBox rightSideBox = createRightSideBox();

        // Assemble all components
        mainLayout.getChildren().addAll(leftSideBox, centerLayout, rightSideBox);

        // Back button
        Button backButton = new Button("Back");
        // Nothing is passed back; the previous stage is simply shown again.
        backButton.setOnAction(e-> {
            mainStage.show();
            stage.close();
        });

        HBox legend = new HBox(10);
        legend.setAlignment(Pos.CENTER_LEFT);
        legend.setPadding(new Insets(5, 0, 5, 10));

        // Available Seat Legend
        Rectangle availableRect = new Rectangle(15, 15, Color.WHITE);
        availableRect.setStroke(Color.BLACK);
        Label availableLabel = new Label("Available");

        Rectangle selectedRect = new Rectangle(15, 15, Color.GRAY);
        selectedRect.setStroke(Color.BLACK);
        Label selectedLabel = new Label("Selected");

        Rectangle bookedRect = new Rectangle(15, 15, Color.GRAY);
        bookedRect.setStroke(Color.BLACK);
        Label bookedLabel = new Label("Booked");


        // Restricted Seat Legend
        Rectangle restrictedRect = new Rectangle(15, 15, Color.RED);
        restrictedRect.setStroke(Color.BLACK);
        Label restrictedLabel = new Label("Restricted");

        // Accessibility Seat Legend
        Rectangle accessRect = new Rectangle(15, 15, Color.WHITE);
        accessRect.setStroke(Color.BLUE);
        accessRect.setStrokeWidth(2);
        Label accessLabel = new Label("Accessibility");


        // Add legend items to the HBox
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
        topLeftBox.setPadding(new Insets(10, 0, 0, 10)); // Add some padding from the edges
        topLeftBox.getChildren().addAll(backButton, legend); // Add button and then legend

        // Submit Button
        Button submitButton = new Button("Submit");
        submitButton.setOnAction(e -> {
            // Submitting requires at least one selected seat.
            if (selectedSeats.isEmpty()) {
                showAlert("No Seats Selected", "You must select at least one seat to continue.");
                return;
            }

            // Get categorized seats
            Map<String, List<String>> seatCategories = categorizeSeats();
            // categorizeSeats always creates all three keys, so these lookups never return null.
            String normalSeats = String.join(" ", seatCategories.get("normal"));
            String wheelchairSeats = String.join(" ", seatCategories.get("wheelchair"));
            String adjacentSeats = String.join(" ", seatCategories.get("adjacent"));

            // Check for restricted seats and collect them
            List<String> restrictedSelected = new ArrayList<>();
            for (String seatId : selectedSeats) {
                if (restrictedSeats.contains(seatId)) {
                    restrictedSelected.add(seatId);
                }
            }
            // The seat lists are joined with spaces so they fit inside the comma-separated
            // payload. Its fields are the incoming value, normal, wheelchair, adjacent, total cost
            // and restricted. An empty list leaves an empty field, e.g. "...,A3 A4,,,20.0,".
            // Restricted seats also appear in one of the other three lists.
            String restrictedSeatsList = String.join(" ", restrictedSelected);

            // Pass the categorized seats, price, and restricted seats to the next page
            String dataToPass = value + "," + normalSeats + "," + wheelchairSeats + "," + adjacentSeats + "," + totalCost + "," + restrictedSeatsList;
            System.out.println("EventID: " + value + " Regular Seats: " + normalSeats + " Wheelchair Seats: " + wheelchairSeats + " Adjacent Seats: " + adjacentSeats + " Price: " + totalCost + " Restricted Seats: " + restrictedSeatsList);

            // Navigate to the next page (CheckEmailPage) while passing all relevant data
            stage.close(); // Close the current window
            // This stage becomes the next page's main stage. Closing a JavaFX stage only hides it,
            // so its scene and selection remain if it is shown again.
            CheckEmailPage checkEmailPage = new CheckEmailPage();
            checkEmailPage.start(new Stage(), stage, dataToPass); // Pass the data to the next scene
        });

        HBox bottomBox = new HBox();
        bottomBox.setAlignment(Pos.BOTTOM_RIGHT);
        bottomBox.setPadding(new Insets(0, 20, 30, 0));
        bottomBox.getChildren().add(submitButton);
        root.setBottom(bottomBox);

        // Set the top section of the main layout
        root.setTop(topLeftBox);

        StackPane borderedContainer = new StackPane();
        // Drawn behind mainLayout in the StackPane as a frame; it does not clip the content.
        Rectangle border = new Rectangle(950, 800, Color.TRANSPARENT);
        border.setStroke(Color.BLACK);
        border.setStrokeWidth(2);
        borderedContainer.getChildren().addAll(border, mainLayout);

        // Set the main layout in a bordered container
        root.setCenter(borderedContainer);

        // Scene setup
        Scene scene = new Scene(root, 1200, 900);
        stage.setScene(scene);
        stage.setTitle("Main Hall Seating Plan - Event: " + eventId);
        stage.show();
    }



    /**
     * Builds the left balcony columns, BB5 down to BB1 and AA20 down to AA1, so numbers descend
     * towards the bottom.
     */
    private HBox createLeftSideBox() {
        HBox leftSideBox = new HBox(20); // Spacing between labels and seat columns
        leftSideBox.setAlignment(Pos.CENTER_LEFT);
        leftSideBox.setPadding(new Insets(200, 40, 0, 40));

        // Add "Balcony" Label on the left side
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

        // Add "BB" column
        VBox bbColumnLeft = new VBox(2);
        bbColumnLeft.setAlignment(Pos.TOP_CENTER);
        Text bbLabelLeft = new Text("BB");
        bbColumnLeft.getChildren().add(bbLabelLeft);

        for (int s = 5; s >= 1; s--) {
            String seatId = "BB" + s;
            Button seatButton = createSeatButton(seatId, "BB", s);
            bbColumnLeft.getChildren().add(seatButton);
        }

        // Add "AA" column
        VBox aaColumnLeft = new VBox(2);
        aaColumnLeft.setAlignment(Pos.TOP_CENTER);
        Text aaLabelLeft = new Text("AA");
        aaColumnLeft.getChildren().add(aaLabelLeft);

        for (int s = 20; s >= 1; s--) {
            String seatId = "AA" + s;
            Button seatButton = createSeatButton(seatId, "AA", s);
            aaColumnLeft.getChildren().add(seatButton);
            // The aisle gap goes between AA5 and AA4, leaving four seats below it, like the gap
            // after AA49 on the right.
            if (s == 5) {
                for (int i = 0; i < 2; i++) {
                    Region gap = new Region();
                    gap.setMinSize(25, 25);
                    aaColumnLeft.getChildren().add(gap);
                }
            }
        }

        // Add columns to seats container
        seatsContainer.getChildren().addAll(bbColumnLeft, aaColumnLeft);

        // Add labels and seats to leftSideBox
        leftSideBox.getChildren().addAll(balconyLabelLeft, seatsContainer);

        return leftSideBox;
    }

    /**
     * Builds the right balcony columns, AA34-53 and BB24-28, in ascending order.
     */
    private HBox createRightSideBox() {
        HBox rightSideBox = new HBox(20); // Spacing between seat columns and label
        rightSideBox.setAlignment(Pos.CENTER_RIGHT);
        rightSideBox.setPadding(new Insets(200, 40, 0, 40)); // Adjust padding for alignment

        // Add seat columns (AA and BB)
        HBox seatsContainer = new HBox(10); // Horizontal container for AA and BB columns
        seatsContainer.setAlignment(Pos.CENTER_RIGHT);

        // Add "AA" column
        VBox aaColumnRight = new VBox(2);
        aaColumnRight.setAlignment(Pos.TOP_CENTER);
        Text aaLabelRight = new Text("AA");
        aaColumnRight.getChildren().add(aaLabelRight);

        for (int s = 34; s <= 53; s++) {
            String seatId = "AA" + s;
            Button seatButton = createSeatButton(seatId, "AA", s);
            aaColumnRight.getChildren().add(seatButton);
            // Add spaces for aisle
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

        // Add "BB" column
        for (int s = 24; s <= 28; s++) {
            String seatId = "BB" + s;
            Button seatButton = createSeatButton(seatId, "BB", s);
            bbColumnRight.getChildren().add(seatButton);
        }

        // Add columns to seats container
        seatsContainer.getChildren().addAll(aaColumnRight, bbColumnRight);

        // Add "Balcony" label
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
     * Builds the stalls and centre balcony grid above the stage.
     */
    private VBox createCenterLayout() {
        VBox centerLayout = new VBox(5);  // Spacing between main components
        centerLayout.setAlignment(Pos.TOP_CENTER);

        // "STAGE" label with background
        StackPane stagePane = new StackPane();
        Rectangle stageRect = new Rectangle(250, 50, Color.LIGHTGRAY);
        Text stageText = new Text("STAGE");
        stagePane.getChildren().addAll(stageRect, stageText);

        // Background container wrapping the grid and stalls labels
        StackPane backgroundContainer = new StackPane();
        backgroundContainer.setPadding(new Insets(10));

        // Create the bordered rectangle
        Rectangle borderRect = new Rectangle(500, 550, Color.TRANSPARENT);
        borderRect.setStroke(Color.BLACK);
        borderRect.setStrokeWidth(2);
        borderRect.setTranslateY(90);

        // "STALLS" label
        Text stallsLeft = new Text("STALLS");
        stallsLeft.setFont(Font.font("Arial", FontWeight.BOLD, 14));
        stallsLeft.setTranslateX(-200);
        stallsLeft.setTranslateY(-170);

        // "STALLS" label
        Text stallsRight = new Text("STALLS");
        stallsRight.setFont(Font.font("Arial", FontWeight.BOLD, 14));
        stallsRight.setTranslateX(200);
        stallsRight.setTranslateY(-170);

        // Grid for seating, part of the background container
        GridPane seatingGrid = new GridPane();
        seatingGrid.setHgap(2);     // Horizontal gap between columns
        seatingGrid.setVgap(5);     // Vertical gap between rows
        seatingGrid.setAlignment(Pos.CENTER);

        // Add row constraints to ensure consistent spacing
        for (int i = 0; i < 20; i++) {
            RowConstraints rowConstraints = new RowConstraints();
            rowConstraints.setMinHeight(25);
            seatingGrid.getRowConstraints().add(rowConstraints);
        }

        // Arrays for rows and seat counts
        String[] rows = {"CC", "BB", "AA", "Q", "P", "O", "N", "M", "L", "K", "J", "I", "H", "G", "F", "E", "D", "C", "B", "A"};
        int[] seatCounts = {8, 18, 13, 10, 11, 20, 19, 16, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19};

        // Add "BALCONY" label to the top of the grid
        HBox balconyRow = new HBox(2);
        balconyRow.setAlignment(Pos.CENTER);
        Text balconyText = new Text("BALCONY");
        balconyText.setFont(Font.font("Arial", FontWeight.BOLD, 14));
        balconyRow.getChildren().add(balconyText);
        // Spans all three columns: left row label, seats, right row label.
        seatingGrid.add(balconyRow, 0, 0, 3, 1);

        // Grid row 0 holds the BALCONY label.
        int gridRow = 1; // Start grid rows after the "BALCONY" row
        for (int r = 0; r < rows.length; r++) {
            String row = rows[r];
            addRowToGrid(seatingGrid, gridRow++, row, seatCounts[r], seatCounts);

            // Add space after "AA" row
            if (row.equals("AA")) {
                Region gapRegion = new Region();
                gapRegion.setMinHeight(50);
                seatingGrid.add(gapRegion, 0, gridRow++, 3, 1); // Adjust grid row
                // Update the row constraints to match the gap
                seatingGrid.getRowConstraints().get(gridRow-1).setMinHeight(30);
            }
        }

        // Add grid and labels to background container
        backgroundContainer.getChildren().addAll(borderRect, seatingGrid, stallsLeft, stallsRight);

        // Add components to vertical layout
        centerLayout.getChildren().addAll(
                backgroundContainer,
                stagePane
        );

        return centerLayout;
    }

    private Button createSeatButton(String seatId, String row, int seatNumber) {
        Button seatButton = new Button(String.valueOf(seatNumber));
        seatButton.setMinSize(15, 15);
        seatButton.setMaxSize(15, 15);
        String baseStyle =  "-fx-font-size: 8px; " +
                "-fx-padding: 0; " +
                "-fx-min-width: 15px; " +
                "-fx-max-width: 15px; " +
                "-fx-min-height: 15px; " +
                "-fx-max-height: 15px; " +
                "-fx-background-insets: 0; " +
                "-fx-border-insets: 0; " +
                "-fx-text-fill: black; " +
                "-fx-content-display: center;";

        boolean isBlueSeat = isSeatAccessible(seatId, row, seatNumber);  // Check if it's a blue seat (accessible seat)
        boolean isBooked = bookedSeats.contains(seatId);  // Check if the seat is booked
        boolean isRestricted = restrictedSeats.contains(seatId);  // Check if the seat is restricted
        // Apply style based on seat status
        if (isBooked) {
            seatButton.setStyle(baseStyle + " -fx-background-color: darkgrey; -fx-opacity: 1;");
            seatButton.setDisable(true);  // Disable the button to prevent selection
        } else if (isRestricted) {
            seatButton.setStyle(baseStyle + " -fx-background-color: red;");  // Red for restricted seats
        } else if (isBlueSeat) {
            // If it's an accessible seat (Wheelchair), add blue border (no fill color)
            seatButton.setStyle(baseStyle + " -fx-border-color: blue; -fx-border-width: 1;");
        } else {
            seatButton.setStyle(baseStyle);  // Default seat style for normal seats (not booked, not restricted, not Wheelchair)
        }

        // If the seat is not booked, allow selection
        if (!isBooked) {
            seatButton.setOnAction(e -> {
                if (selectedSeats.contains(seatId)) {
                    handleDeselection(seatId, row, seatNumber, isBlueSeat, baseStyle);
                } else if (selectedSeats.size() - countAdjacentSeatsInSelection() < MAX_SEATS) {
                    handleSelection(seatId, row, seatNumber, isBlueSeat, baseStyle);
                } else {
                    showMaxSeatsAlert();
                }
                // Every click ends by restyling all unbooked seats from the current selection
                // state. This overrides the styles just set by handleSelection or
                // handleDeselection.
                updateSeatAvailability();
            });
        }

        // Every id later looked up through seatButtons.get must have been registered here.
        seatButtons.put(seatId, seatButton);
        return seatButton;
    }

    private void handleSelection(String seatId, String row, int seatNumber, boolean isBlueSeat, String baseStyle) {
        // Calculate paid seats (non-adjacent seats from accessibility pairs)
        int paidSeatsCount = selectedSeats.size() - countAdjacentSeatsInSelection();
        // Restricted-view seats cost 80% of the base price, e.g. 20.00 becomes 16.00.
        double seatPrice = restrictedSeats.contains(seatId) ? basePrice * 0.80 : basePrice;

        if (isBlueSeat) {
            boolean isWheelchairUser = showWheelchairConfirmation();

            if (isWheelchairUser) {
                // Check if adding a wheelchair seat would exceed the limit
                if (paidSeatsCount >= MAX_SEATS) {
                    showMaxSeatsAlert();
                    return; // Exit without selecting
                }

                // For wheelchair selection, find and select adjacent seat
                List<String> adjacentSeats = getAdjacentSeatIds(seatId, row, seatNumber);
                String adjacentToBook = null;

                // Find the first available adjacent seat
                for (String adjId : adjacentSeats) {
                    if (!selectedSeats.contains(adjId) && !bookedSeats.contains(adjId)) {
                        adjacentToBook = adjId;
                        break;
                    }
                }

                if (adjacentToBook == null) {
                    showAlert("Accessibility Requirement", "An adjacent seat must be available for wheelchair accessibility.");
                    return;
                }

                // Add both seats to selection
                selectedSeats.add(seatId);
                selectedSeats.add(adjacentToBook);
                // The key is the wheelchair seat and the value is its companion. Deselection,
                // categorizeSeats and the paid-seat count all find partners through this map.
                accessibilityPairs.put(seatId, adjacentToBook);

                // Style the wheelchair seat (darker blue)
                seatButtons.get(seatId).setStyle(baseStyle + " -fx-background-color: #6495ED;");

                // Style the adjacent seat (lighter blue)
                seatButtons.get(adjacentToBook).setStyle(baseStyle + " -fx-background-color: #ADD8E6;");

                // Price: wheelchair seat gets price, adjacent seat is free
                seatPrices.put(seatId, seatPrice);
                // The companion is stored at 0.00, so releasing the pair only subtracts the
                // wheelchair seat's price.
                seatPrices.put(adjacentToBook, 0.00);
                totalCost += seatPrice;
                updateTotalDisplay();
                return;
            }

            // Regular selection if non-wheelchair user
            if (paidSeatsCount >= MAX_SEATS) {
                showMaxSeatsAlert();
                return;
            }
            selectedSeats.add(seatId);
            seatButtons.get(seatId).setStyle(baseStyle + " -fx-background-color: GREY;");
            seatPrices.put(seatId, seatPrice);
            totalCost += seatPrice;
            updateTotalDisplay();
        } else {
            // Regular seat selection for non-blue seats
            if (paidSeatsCount >= MAX_SEATS) {
                showMaxSeatsAlert();
                return;
            }
            selectedSeats.add(seatId);
            seatButtons.get(seatId).setStyle(baseStyle + " -fx-background-color: GREY;");
            seatPrices.put(seatId, seatPrice);
            totalCost += seatPrice;
            updateTotalDisplay();
        }
    }

    private void handleDeselection(String seatId, String row, int seatNumber, boolean isBlueSeat, String baseStyle) {
        // Clicking either seat of a pair releases both. This branch handles a click on the
        // wheelchair seat.
        if (accessibilityPairs.containsKey(seatId)) {
            // This is a wheelchair seat, find and deselect its adjacent partner
            String adjacentSeat = accessibilityPairs.get(seatId);

            // Remove both seats from selection
            selectedSeats.remove(seatId);
            selectedSeats.remove(adjacentSeat);
            accessibilityPairs.remove(seatId);

            // Update wheelchair seat appearance
            boolean isWheelchairRestricted = restrictedSeats.contains(seatId);
            seatButtons.get(seatId).setStyle(isWheelchairRestricted ?
                    baseStyle + " -fx-background-color: red;" :
                    baseStyle + " -fx-border-color: blue; -fx-border-width: 1;");

            // Update adjacent seat appearance
            boolean isAdjacentRestricted = restrictedSeats.contains(adjacentSeat);
            seatButtons.get(adjacentSeat).setStyle(isAdjacentRestricted ?
                    baseStyle + " -fx-background-color: red;" :
                    isSeatAccessible(adjacentSeat, row, Integer.parseInt(adjacentSeat.replaceAll("[^0-9]", ""))) ?
                            baseStyle + " -fx-border-color: blue; -fx-border-width: 1;" : baseStyle);

            // Update price
            totalCost -= seatPrices.getOrDefault(seatId, 0.00);
            seatPrices.remove(seatId);
            seatPrices.remove(adjacentSeat);
        } else if (accessibilityPairs.containsValue(seatId)) {
            // This is an adjacent seat, find and deselect its wheelchair partner
            String wheelchairSeat = accessibilityPairs.entrySet().stream()
                    .filter(entry -> entry.getValue().equals(seatId))
                    .map(Map.Entry::getKey)
                    .findFirst()
                    .orElse(null);

            // containsValue has just matched, so the search finds a key unless the map changes in
            // between.
            if (wheelchairSeat != null) {
                // Remove both seats from selection
                selectedSeats.remove(wheelchairSeat);
                selectedSeats.remove(seatId);
                accessibilityPairs.remove(wheelchairSeat);

                // Update wheelchair seat appearance
                boolean isWheelchairRestricted = restrictedSeats.contains(wheelchairSeat);
                seatButtons.get(wheelchairSeat).setStyle(isWheelchairRestricted ?
                        baseStyle + " -fx-background-color: red;" :
                        baseStyle + " -fx-border-color: blue; -fx-border-width: 1;");

                // Update adjacent seat appearance
                boolean isAdjacentRestricted = restrictedSeats.contains(seatId);
                seatButtons.get(seatId).setStyle(isAdjacentRestricted ?
                        baseStyle + " -fx-background-color: red;" :
                        isBlueSeat ? baseStyle + " -fx-border-color: blue; -fx-border-width: 1;" : baseStyle);

                // Update price
                totalCost -= seatPrices.getOrDefault(wheelchairSeat, 0.00);
                seatPrices.remove(wheelchairSeat);
                seatPrices.remove(seatId);
            }
        } else {
            // Normal seat deselection
            selectedSeats.remove(seatId);
            boolean isRestricted = restrictedSeats.contains(seatId);
            seatButtons.get(seatId).setStyle(isRestricted ?
                    baseStyle + " -fx-background-color: red;" :
                    isBlueSeat ? baseStyle + " -fx-border-color: blue; -fx-border-width: 1;" : baseStyle);

            // Update price
            totalCost -= seatPrices.getOrDefault(seatId, 0.00);
            seatPrices.remove(seatId);
        }
        updateTotalDisplay();
        updateSeatAvailability();
    }

    /**
     * Pairs are removed on deselection, so normally every companion is selected. The filter keeps
     * the count correct regardless.
     */
    private int countAdjacentSeatsInSelection() {
        return (int) accessibilityPairs.values().stream()
                .filter(selectedSeats::contains)
                .count();
    }

    private void showMaxSeatsAlert() {
        Alert alert = new Alert(Alert.AlertType.WARNING);
        alert.setTitle("Maximum Seats Reached");
        alert.setHeaderText("You can only book up to " + MAX_SEATS + " paid seats");
        alert.setContentText("Adjacent seats for wheelchair users don't count toward this limit.");
        alert.showAndWait();
    }

    private boolean showWheelchairConfirmation() {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle("Accessibility Seat");
        alert.setHeaderText("Is this for a wheelchair user?");
        alert.setContentText("Please confirm if you need the adjacent seat for wheelchair access.");

        ButtonType yesButton = new ButtonType("Yes", ButtonBar.ButtonData.YES);
        ButtonType noButton = new ButtonType("No", ButtonBar.ButtonData.NO);
        alert.getButtonTypes().setAll(yesButton, noButton);

        Optional<ButtonType> result = alert.showAndWait();
        // Closing the dialog without choosing counts as No.
        return result.orElse(noButton) == yesButton;
    }

    private void showAlert(String title, String message) {
        Alert alert = new Alert(Alert.AlertType.WARNING);
        alert.setTitle(title);
        alert.setHeaderText(null);
        alert.setContentText(message);
        alert.showAndWait();
    }

    private void updateTotalDisplay() {
        // Repeated adding and subtracting of doubles can leave tiny residues. The two-decimal
        // format hides them here, but the raw totalCost is what gets passed on.
        totalLabel.setText(String.format("Total: £%.2f", totalCost));
    }

    /**
     * Each list keeps the order in which seats were selected.
     */
    private Map<String, List<String>> categorizeSeats() {
        Map<String, List<String>> seatCategories = new HashMap<>();
        seatCategories.put("normal", new ArrayList<>());
        seatCategories.put("wheelchair", new ArrayList<>());
        seatCategories.put("adjacent", new ArrayList<>());

        // Get wheelchair and adjacent seats from accessibilityPairs
        Set<String> wheelchairSeats = new HashSet<>(accessibilityPairs.keySet());
        Set<String> adjacentSeats = new HashSet<>(accessibilityPairs.values());

        for (String seatId : selectedSeats) {
            if (wheelchairSeats.contains(seatId)) {
                seatCategories.get("wheelchair").add(seatId);
            } else if (adjacentSeats.contains(seatId)) {
                seatCategories.get("adjacent").add(seatId);
            } else {
                seatCategories.get("normal").add(seatId);
            }
        }

        return seatCategories;
    }

    private void updateSeatAvailability() {
        String baseStyle = "-fx-font-size: 8px; " +
                "-fx-padding: 0; " +
                "-fx-min-width: 15px; " +
                "-fx-max-width: 15px; " +
                "-fx-min-height: 15px; " +
                "-fx-max-height: 15px; " +
                "-fx-background-insets: 0; " +
                "-fx-border-insets: 0; " +
                "-fx-text-fill: black; " +
                "-fx-content-display: center;";

        seatButtons.forEach((seatId, button) -> {
            // Booked buttons stay disabled and keep their styling.
            if (!bookedSeats.contains(seatId)) {  // Only update seats that are not booked
                button.setDisable(false);
                // The id is split the same way as at creation, e.g. "BB7" gives row "BB" and
                // number 7.
                boolean isBlueSeat = isSeatAccessible(seatId, seatId.replaceAll("[0-9]", ""), Integer.parseInt(seatId.replaceAll("[^0-9]", "")));
                boolean isRestricted = restrictedSeats.contains(seatId);

                // Preserve the appearance of selected seats
                if (selectedSeats.contains(seatId)) {
                    if (accessibilityPairs.containsKey(seatId)) {
                        // Wheelchair seat styling (darker blue)
                        button.setStyle(baseStyle + " -fx-background-color: #6495ED;");
                    } else if (accessibilityPairs.containsValue(seatId)) {
                        // Adjacent seat styling (lighter blue)
                        button.setStyle(baseStyle + " -fx-background-color: #ADD8E6;");
                    } else {
                        // Normal selected seat
                        button.setStyle(baseStyle + " -fx-background-color: darkgrey;");
                    }
                } else {
                    // Preserve styling for unselected seats
                    button.setStyle(isRestricted ? baseStyle + " -fx-background-color: red;" :
                            isBlueSeat ? baseStyle + " -fx-border-color: blue; -fx-border-width: 1;" : baseStyle);
                }
            }
        });
    }

    private List<String> getAdjacentSeatIds(String seatId, String row, int seatNumber) {
        List<String> adjacentSeats = new ArrayList<>();
        int totalSeats = getSeatCountForRow(row);

        // Neighbours are listed lower number first, and both callers rely on that order.
        // handleSelection takes the first free one, and getBookedSeats blocks the first one not
        // sold, so booking A5 as Accessible also blocks A4. A1 only has A2.
        if (seatNumber == 1) {
            // first
            adjacentSeats.add(row + (seatNumber + 1));
        } else if (seatNumber == totalSeats) {
            // last
            adjacentSeats.add(row + (seatNumber - 1));
        } else {
            // middle
            adjacentSeats.add(row + (seatNumber - 1));
            adjacentSeats.add(row + (seatNumber + 1));
        }
        return adjacentSeats;
    }

    private boolean isSeatAccessible(String seatId, String row, int seatNumber) {
        // Balcony rows (AA, BB, CC) fall to the default index 18 in getRowIndex, so the first
        // clause never holds for them. Row Q (17) qualifies only through the second clause, at Q1
        // and Q10. In stalls rows A to P, every seat in A and L qualifies, plus seat 1 and the
        // last seat of each other row, e.g. M1 and M16.
        return ((row.equals("A") || row.equals("L") || seatNumber == 1 || seatNumber == getSeatCountForRow(row)) &&
                getRowIndex(row) <= 16) || (row.equals("Q") && (seatNumber == 1 || seatNumber == getSeatCountForRow(row)));
    }

    /**
     * This must agree with the seatCounts array in createCenterLayout. For AA and BB it gives the
     * centre-grid count (13 and 18), not the highest seat number. Unknown rows give 0.
     */
    private int getSeatCountForRow(String row) {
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

    private void addRowToGrid(GridPane seatingGrid, int gridRow, String row, int seatCount, int[] seatCounts) {
        HBox rowBox = new HBox(2);
        rowBox.setAlignment(Pos.CENTER);

        // Create row labels for both sides
        Text rowLabelLeft = new Text(row);
        Text rowLabelRight = new Text(row);

        // Set padding to add space between text and seats
        rowLabelLeft.setStyle("-fx-padding: 0 20px 0 0;");
        rowLabelRight.setStyle("-fx-padding: 0 0 0 20px;");

        // Column 0 holds the left label, column 1 the seats and column 2 the right label.
        seatingGrid.add(rowLabelLeft, 0, gridRow);
        seatingGrid.add(rowBox, 1, gridRow);
        seatingGrid.add(rowLabelRight, 2, gridRow);

        // Centre balcony numbering carries on from the side columns. BB runs 1-5 on the left, 6-23
        // here and 24-28 on the right. AA runs 1-20 on the left, 21-33 here and 34-53 on the
        // right. CC is 1-8 and appears only here.
        int startNumber = 1;
        if (row.equals("BB")) {
            startNumber = 6;
        } else if (row.equals("AA")) {
            startNumber = 21;
        }

        for (int s = 0; s < seatCount; s++) {
            int seatNumber = startNumber + s;
            String seatId = row + seatNumber;
            Button seatButton = createSeatButton(seatId, row, seatNumber);
            rowBox.getChildren().add(seatButton);
        }
    }

    /**
     * Every row not listed, including the balcony rows, maps to 18.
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
            default: return 18;
        }
    }

    /**
     * Retrieves a set of booked seats for a given event.
     * If the event is a film, all balcony seats (AA, BB, CC) are treated as booked.
     *
     * @param eventId The ID of the event whose booked seats need to be retrieved.
     * @return A set of booked seat identifiers.
     */
    private Set<String> getBookedSeats(String eventId) throws SQLException {
        Set<String> bookedSeats = new HashSet<>();
        List<List<String>> accessibleNeighbours = new ArrayList<>();
        Set<String> companions = new HashSet<>();
        InternalMySQLConnector database = null;

        try {
            // Connect to the database
            database = new InternalMySQLConnector("localhost", 8889, "in2033t07", InternalMySQLConnector.USER, InternalMySQLConnector.PASSWORD);
            database.connect();

            // First check if the event is a film
            boolean isFilm = false;
            String typeCheckSql = "SELECT Type FROM Calendar WHERE EventID = ?";
            ResultSet typeRs = database.executeQuery(typeCheckSql, eventId);

            // With no Calendar row, the event is treated as not a film.
            if (typeRs.next()) {
                String eventType = typeRs.getString("Type");
                isFilm = "Film".equalsIgnoreCase(eventType);
            }


            // Query to get booked seats
            String sql = "SELECT SeatNumber, Type FROM Tickets WHERE EventID = ?";
            ResultSet rs = database.executeQuery(sql, eventId);

            while (rs.next()) {
                String seatNumber = rs.getString("SeatNumber");
                String type = rs.getString("Type");
                bookedSeats.add(seatNumber);
                if ("adjacent".equalsIgnoreCase(type)) {
                    companions.add(seatNumber);
                }


                // If booked seat is accessible, add the neighbor to booked list
                if ("Accessible".equalsIgnoreCase(type)) {
                    // Row letters and number are separated by stripping, e.g. "AA12" gives "AA"
                    // and 12.
                    String row = seatNumber.replaceAll("[0-9]", "");
                    int seatNum = Integer.parseInt(seatNumber.replaceAll("[^0-9]", ""));

                    // Find the neighbours, one of which is its companion
                    List<String> adjacentSeats = getAdjacentSeatIds(seatNumber, row, seatNum);
                    accessibleNeighbours.add(adjacentSeats);
                }


            }
            // An accessible seat's companion is a neighbour sold as 'adjacent', or else the first
            // neighbour not sold, as handleSelection chose it.
            for (List<String> neighbours : accessibleNeighbours) {
                if (neighbours.stream().noneMatch(companions::contains)) {
                    neighbours.stream().filter(seat -> !bookedSeats.contains(seat)).findFirst().ifPresent(bookedSeats::add);
                }
            }

            // For films all balcony seats are marked booked, which disables every AA, BB and CC
            // button. The ranges cover every balcony seat created.
            if (isFilm) {
                // Add all balcony seats to booked list
                // AA (1-53)
                for (int i = 1; i <= 53; i++) {
                    bookedSeats.add("AA" + i);
                }
                // BB (1-28)
                for (int i = 1; i <= 28; i++) {
                    bookedSeats.add("BB" + i);
                }
                // CC (1-8)
                for (int i = 1; i <= 8; i++) {
                    bookedSeats.add("CC" + i);
                }
            }


        } catch (SQLException e) {
            // Passed on, so no plan opens that shows sold seats as free.
            System.out.println("Error fetching booked seats: " + e.getMessage());
            e.printStackTrace();
            throw e;
        } finally {
            // The connection is closed on both success and error.
            if (database != null) {
                database.close();
            }
        }

        return bookedSeats;
    }

    /**
     * Retrieves a set of restricted seats for a given event.
     *
     * @param eventId The ID of the event whose restricted seats need to be retrieved.
     * @return A set of restricted seat identifiers.
     */
    private Set<String> getRestrictedSeats(String eventId) {
        Set<String> restrictedSeats = new HashSet<>();
        InternalMySQLConnector database = null;

        try {
            database = new InternalMySQLConnector("localhost", 8889, "in2033t07", InternalMySQLConnector.USER, InternalMySQLConnector.PASSWORD);
            database.connect();

            String sql = "SELECT Seat FROM RestrictedView WHERE EventID = ?";
            ResultSet rs = database.executeQuery(sql, eventId);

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

    /**
     * Fetches the base ticket price for a given event.
     *
     * @param eventId The ID of the event whose price is being fetched.
     */
    private void fetchBasePrice(String eventId) throws SQLException {
        InternalMySQLConnector database = null;
        try {
            database = new InternalMySQLConnector("localhost", 8889, "in2033t07", InternalMySQLConnector.USER, InternalMySQLConnector.PASSWORD);
            database.connect();

            String sql = "SELECT Price FROM Calendar WHERE EventID = ?";
            ResultSet rs = database.executeQuery(sql, eventId);

            if (rs.next()) {
                basePrice = rs.getDouble("Price");
                System.out.println("Base price fetched: " + basePrice);
            } else {
                System.out.println("No price found for event: " + eventId);
                // With a 0.00 base price every selected seat adds nothing to the total.
                basePrice = 0.00; // Default price if not found
            }

        } catch (SQLException e) {
            System.out.println("Error fetching price: " + e.getMessage());
            e.printStackTrace();
            throw e; // Passed on, so no seat is sold at a price of 0.00
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Stub method
     */
    @Override
    public void setupTable() {

    }
}
