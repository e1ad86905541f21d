/*
 * Lists every event from the Calendar table and lets the user narrow the list by one chosen
 * column. For the selected event it opens either a seating plan to add a ticket or a layout
 * editor. The event's PerformanceSpace picks the screen: "Big Hall" leads to the main hall classes
 * and "Small Hall" to the small hall ones. eventData holds all events, loaded once in start
 * through a connection opened and closed just for that load. The table shows either that list or a
 * filtered copy. Add Ticket and Edit Layout are enabled only while a row is selected.
 */
package UI;

import DBIntegration.InternalTeamDB.InternalMySQLConnector;

import Seating.Show;

import UI.AddTicket.MainHallSeatingPlan;
import UI.AddTicket.SmallHallSeatingPlan;
import UI.Admin.EditMainHall;
import UI.Admin.EditSmallHall;

import java.sql.ResultSet;
import java.sql.SQLException;

import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

public class EventsPage implements UserInterface {
    private TableView<Show> eventTable = new TableView<>();
    private ObservableList<Show> eventData = FXCollections.observableArrayList();
    private TextField searchField = new TextField();
    /**
     * Its chosen entry is passed as the column name to Show.matchesFilter. While nothing is
     * chosen, no filtering happens.
     */
    private ComboBox<String> filterColumnCombo = new ComboBox<>();
    private Button selectButton = new Button("Add Ticket");

    @Override
    public void start(Stage stage, Stage mainStage, String value) {

        BorderPane root = new BorderPane();
        VBox mainLayout = new VBox(10);
        mainLayout.setPadding(new Insets(10));

        Button backButton = new Button("Back");
        // No connection stays open on this page, so going back only swaps the visible windows.
        backButton.setOnAction(e -> {
            mainStage.show();
            stage.close();
        });

        HBox searchBox = new HBox(10);
        searchField.setPromptText("Search Events");
        Button clearFilterBtn = new Button("✖");
        clearFilterBtn.setOnAction(e -> {
            searchField.clear();
            eventTable.setItems(eventData);
        });

        filterColumnCombo.setPromptText("Filter by");
        // These names go to Show.matchesFilter as they are. The table's second column is titled
        // "Space", but its filter choice is "Venue".
        filterColumnCombo.getItems().addAll("EventID", "Venue", "Type", "Date", "Time");

        // Only a text change runs the filter again. Choosing another column in the combo takes
        // effect at the next text change.
        searchField.textProperty().addListener((obs, oldValue, newValue) -> applyFilter());

        searchBox.getChildren().addAll(searchField, clearFilterBtn);

        VBox filterBox = new VBox(5);
        filterBox.getChildren().addAll(new Label("Filter"), filterColumnCombo);

        eventTable.setPrefHeight(700);
        setupTable();

        // Starts disabled, and the selection listener below enables it whenever a row is selected.
        selectButton.setDisable(true);
        selectButton.setOnAction(e -> {
            try {
                selectEvent(stage);
            } catch (SQLException ex) {
                ex.printStackTrace();
                showAlert("Database Error", "Failed to open seating plan: " + ex.getMessage());
            }
        });

        eventTable.getSelectionModel().selectedItemProperty().addListener((obs, oldSelection, newSelection) -> {
            selectButton.setDisable(newSelection == null);
        });

        HBox bottomButtons = new HBox(10);
        Button printBtn = new Button("Print");
        
        // Button to edit a layout
        Button editLayoutBtn = new Button("Edit Layout");
        editLayoutBtn.setDisable(true);
        // A second listener on the same selection property. Both listeners run on each selection
        // change, keeping the two buttons enabled together.
        eventTable.getSelectionModel().selectedItemProperty().addListener((obs, oldSelection, newSelection) -> {
            editLayoutBtn.setDisable(newSelection == null);
        });

        editLayoutBtn.setOnAction(e -> {
            Show selectedEvent = eventTable.getSelectionModel().getSelectedItem();
            if (selectedEvent != null) {
                try {
                    // Unlike Add Ticket, this leaves the events window visible. It also passes
                    // this window as the editor's other stage.
                    openLayoutEditor(new Stage(), stage, selectedEvent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    showAlert("Error", "Failed to open layout editor: " + ex.getMessage());
                }
            }
        });

        bottomButtons.getChildren().addAll(printBtn, editLayoutBtn, selectButton);

        HBox filterRow = new HBox(20);
        filterRow.getChildren().addAll(searchBox, filterBox);

        mainLayout.getChildren().addAll(backButton, filterRow, eventTable, bottomButtons);

        root.setCenter(mainLayout);

        Scene scene = new Scene(root, 1200, 800);
        stage.setScene(scene);
        stage.setTitle("Current Events");
        stage.show();

        // The load runs after the window is shown, so a database error alert appears over an empty
        // table.
        loadDataFromDB();
    }

    @Override
    public void setupTable() {
        TableColumn<Show, String> eventIdCol = new TableColumn<>("EventID");
        // Each call wraps the current getter value in a new property, so a cell shows the value at
        // render time and does not follow later changes to the Show.
        eventIdCol.setCellValueFactory(data -> new SimpleStringProperty(data.getValue().getShowID()));

        TableColumn<Show, String> venueCol = new TableColumn<>("Space");
        venueCol.setCellValueFactory(data -> new SimpleStringProperty(data.getValue().getPerformanceSpace()));

        TableColumn<Show, String> typeCol = new TableColumn<>("Type");
        typeCol.setCellValueFactory(data -> new SimpleStringProperty(data.getValue().getType()));

        TableColumn<Show, String> dateCol = new TableColumn<>("Date");
        dateCol.setCellValueFactory(data -> new SimpleStringProperty(data.getValue().getDate()));

        TableColumn<Show, String> timeCol = new TableColumn<>("Time");
        timeCol.setCellValueFactory(data -> new SimpleStringProperty(data.getValue().getTime()));

        eventTable.getColumns().addAll(eventIdCol, venueCol, typeCol, dateCol, timeCol);
    }

    private void applyFilter() {
        // Lowercased here, so matchesFilter always receives lowercase text.
        String filterText = searchField.getText().toLowerCase();
        String columnFilter = filterColumnCombo.getValue();

        // Typing "jazz" with no column chosen leaves every event visible, because both conditions
        // lead here.
        if (filterText.isEmpty() || columnFilter == null) {
            eventTable.setItems(eventData);
            return;
        }

        ObservableList<Show> filteredList = FXCollections.observableArrayList();

        for (Show event : eventData) {
            if (event.matchesFilter(columnFilter, filterText)) {
                filteredList.add(event);
            }
        }

        eventTable.setItems(filteredList);
    }

    /**
     * Opens the seating plan first and then hides this window, unless no plan opened. The plan
     * gets this stage so it can show it again.
     */
    private void selectEvent(Stage stage) throws SQLException {
        Show selectedEvent = eventTable.getSelectionModel().getSelectedItem();
        if (selectedEvent != null) {
            System.out.println("Event selected: " + selectedEvent.getShowID());
            
            Stage seatingStage = new Stage();
            openSeatingPlan(seatingStage, stage, selectedEvent);
            
            // If no plan opened, this window stays. For a space such as "Studio", openSeatingPlan
            // only shows an alert, seatingStage is never shown, and stage remains visible.
            if (seatingStage.isShowing()) {
                stage.hide();
            }
        }
    }

    private void openSeatingPlan(Stage newStage, Stage currentStage, Show event) throws SQLException {
        String performanceSpace = event.getPerformanceSpace();
        String eventId = event.getShowID(); // Get the show ID
        
        // equalsIgnoreCase means "big hall" and "BIG HALL" match too. A null space fails both
        // tests and reaches the alert.
        if ("Big Hall".equalsIgnoreCase(performanceSpace)) {
            // The event ID goes in as start's third argument, and this window as the stage the
            // plan can show again.
            new MainHallSeatingPlan().start(newStage, currentStage, eventId);
        } else if ("Small Hall".equalsIgnoreCase(performanceSpace)) {
            new SmallHallSeatingPlan().start(newStage, currentStage, eventId);
        } else {
            showAlert("Invalid Space", "Unknown performance space: " + performanceSpace);
        }
    }

    private void openLayoutEditor(Stage newStage, Stage currentStage, Show event) throws SQLException {
        String performanceSpace = event.getPerformanceSpace();
        String eventId = event.getShowID(); // Get the show ID
        
        // The same hall test as openSeatingPlan, but it opens the layout editors for that hall.
        if ("Big Hall".equalsIgnoreCase(performanceSpace)) {
            new EditMainHall().start(newStage, currentStage, eventId);
        } else if ("Small Hall".equalsIgnoreCase(performanceSpace)) {
            new EditSmallHall().start(newStage, currentStage, eventId);
        } else {
            showAlert("Invalid Space", "Unknown performance space: " + performanceSpace);
        }
    }

    /**
     * Opens a fresh connection for each load and closes it afterwards, even when the load fails.
     */
    private void loadDataFromDB() {
        // Cleared before connecting, so a failed load leaves the table empty, not showing stale
        // rows.
        eventData.clear();
        InternalMySQLConnector db = new InternalMySQLConnector("localhost", 8889, "in2033t07", InternalMySQLConnector.USER, InternalMySQLConnector.PASSWORD);
        try {
            db.connect();
            
            String query = "SELECT EventID, Name, Type, PerformanceSpace, Date, Time FROM Calendar";
            ResultSet rs = db.executeQuery(query);
            
            while (rs.next()) {
                String eventId = rs.getString("EventID");
                String name = rs.getString("Name");
                String type = rs.getString("Type");
                String performanceSpace = rs.getString("PerformanceSpace");
                String date = rs.getString("Date");
                String time = rs.getString("Time");
                
                // Name is stored in each Show even though no column displays it.
                eventData.add(new Show(eventId, name, type, performanceSpace, date, time));
            }
            
            eventTable.setItems(eventData);
        } catch (SQLException e) {
            e.printStackTrace();
            showAlert("Database Error", "Failed to load events: " + e.getMessage());
        } finally {
            db.close();
        }
    }

    /**
     * Every message here uses the ERROR alert type with no header, and showAndWait blocks the
     * caller until the user dismisses it.
     */
    private void showAlert(String title, String message) {
        Alert alert = new Alert(Alert.AlertType.ERROR);
        alert.setTitle(title);
        alert.setHeaderText(null);
        alert.setContentText(message);
        alert.showAndWait();
    }
}
