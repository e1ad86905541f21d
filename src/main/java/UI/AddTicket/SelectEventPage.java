/*
 * Lists events in a table and leads on to seat selection. start builds the window, shows it, then
 * fills the table from a fixed list of Show objects created in code. Selecting a row enables the
 * select button, which opens MainHallSeatingPlan for that row's show ID and hides this window. The
 * back button shows the main stage again and closes this window.
 */
package UI.AddTicket;

import Seating.Show;

import UI.UserInterface;

import java.sql.SQLException;

import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

public class SelectEventPage implements UserInterface {

    /**
     * The table, its backing list and the button are instance fields, so each further call to
     * start on the same object adds the columns and rows a second time.
     */
    private TableView<Show> eventTable = new TableView<>();
    private ObservableList<Show> eventData = FXCollections.observableArrayList();
    private Button selectButton = new Button("Select Event");

    @Override
    public void start(Stage stage, Stage mainStage, String parameters) {
        BorderPane root = new BorderPane();
        VBox mainLayout = new VBox(10);
        mainLayout.setPadding(new Insets(10));

        // Back button at top
        Button backButton = new Button("← Back");
        backButton.setOnAction(e -> navigateBack(stage, mainStage));

        // Setup table
        eventTable.setPrefHeight(700);
        setupTable();

        // Setup select button
        selectButton.setDisable(true); // Initially disabled until row is selected
        selectButton.setOnAction(e -> {
            try {
                selectEvent(stage);
            } catch (SQLException ex) {
                // The event handler cannot throw a checked exception, so a SQLException from
                // opening the seating plan is wrapped as unchecked.
                throw new RuntimeException(ex);
            }
        });

        // Enable/disable the button based on table selection
        eventTable.getSelectionModel().selectedItemProperty().addListener(
                (obs, oldSelection, newSelection) -> {
                    selectButton.setDisable(newSelection == null);
                });

        // Add components to layout
        HBox bottomButtons = new HBox(10);
        bottomButtons.getChildren().add(selectButton);

        mainLayout.getChildren().addAll(backButton, eventTable, bottomButtons);
        root.setCenter(mainLayout);

        Scene scene = new Scene(root, 1200, 800);
        stage.setScene(scene);
        stage.setTitle("Select Event");
        stage.show();

        // Load events
        loadEventData();
    }

    @Override
    public void setupTable() {
        TableColumn<Show, String> eventIDCol = new TableColumn<>("EventID");
        eventIDCol.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getShowID()));

        TableColumn<Show, String> nameCol = new TableColumn<>("Name");
        nameCol.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getName()));

        TableColumn<Show, String> typeCol = new TableColumn<>("Type");
        typeCol.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getType()));

        TableColumn<Show, String> performanceSpaceCol = new TableColumn<>("Performance Space");
        performanceSpaceCol
                .setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getPerformanceSpace()));

        TableColumn<Show, String> dateCol = new TableColumn<>("Date");
        dateCol.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getDate()));

        TableColumn<Show, String> timeCol = new TableColumn<>("Time");
        timeCol.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getTime()));

        TableColumn<Show, String> seatingPlanCol = new TableColumn<>("Seating Plan");
        // The Seating Plan column shows the show ID, the same value as the EventID column.
        seatingPlanCol.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getShowID()));

        eventTable.getColumns().addAll(eventIDCol, nameCol, typeCol, performanceSpaceCol, dateCol, timeCol,
                seatingPlanCol);
    }

    private void loadEventData() {
        // Sample events
        eventData.add(new Show("asd342", "Hamlet", "Play", "Big Hall", "15/02/2025", "10:00"));
        eventData.add(new Show("asd342", "Hamlet", "Play", "Big Hall", "15/02/2025", "10:00"));

        // The table shows the observable list itself, so later additions to eventData appear
        // without another setItems call.
        eventTable.setItems(eventData);
    }

    private void selectEvent(Stage stage) throws SQLException {
        Show selectedEvent = eventTable.getSelectionModel().getSelectedItem();
        // Clicking while no row is selected does nothing.
        if (selectedEvent != null) {
            System.out.println("Event selected: " + selectedEvent.getShowID());

            // Open the seating plan for the chosen event
            Stage seatingPlanStage = new Stage();
            // This window is passed as the seating plan's second stage argument. It is then
            // hidden, not closed, so it can still be shown again.
            new MainHallSeatingPlan().start(seatingPlanStage, stage, selectedEvent.getShowID());
            stage.hide();
        }
    }

    private void navigateBack(Stage currentStage, Stage mainStage) {
        // mainStage must not be null here. The main stage is shown before this window closes.
        mainStage.show();
        currentStage.close();
    }

    @Override
    public void populateTable(TableView<ObservableList<String>> table, String query) {
        // Uses the default table filling from UserInterface unchanged.
        UserInterface.super.populateTable(table, query);
    }
}
