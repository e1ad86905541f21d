package UI;

import Meetings.Meeting;

import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.scene.Scene;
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

/**
 * This page allows users to view and filter meeting details.
 * It includes functionality for searching and filtering meeting data.
 */
public class MeetingManagementPage implements UserInterface {
    /**
     * MeetingData always holds every meeting. Filters swap in a separate list of the same Meeting
     * objects.
     */
    private TableView<Meeting> MeetingTable = new TableView<>();
    private ObservableList<Meeting> MeetingData = FXCollections.observableArrayList();

    private TextField searchField = new TextField();
    private ComboBox<String> filterColumnCombo = new ComboBox<>();

    /**
     * Starts the Meeting Management page, setting up the UI, layout, and functionalities.
     *
     * @param stage     The current stage for this page.
     * @param mainStage The main stage to return to when pressing the back button.
     * @param argument  Unused parameter.
     */
    @Override
    public void start(Stage stage, Stage mainStage, String argument) {
        // Main layout
        BorderPane mainLayout = new BorderPane();

        // Main content in VBox
        VBox centerLayout = new VBox(10);
        centerLayout.setPadding(new Insets(10));

        // Create the back button at the top
        Button backBtn = new Button("← Back");
        backBtn.setOnAction(e -> {
            mainStage.show();
            stage.close();
        });

        HBox searchBox = new HBox(10);
        searchField.setPromptText("Search Filter");
        Button clearFilterBtn = new Button("✖");
        // Clearing the text fires the listener, which also resets the list. The chosen column is
        // kept.
        clearFilterBtn.setOnAction(e -> {
            searchField.clear();
            MeetingTable.setItems(MeetingData);
        });
        filterColumnCombo.setPromptText("Type");
        // These labels are passed to Meeting.matchesFilter as the column name, so they must be
        // names it recognises.
        filterColumnCombo.getItems().addAll("MeetingID", "Title", "Client", "Location", "Date", "Time");

        // Only typing re-runs the filter. Changing the column alone does not.
        searchField.textProperty().addListener((obs, oldVal, newVal) -> applyFilter());

        searchBox.getChildren().addAll(searchField, clearFilterBtn);

        // Create the filter section
        VBox filterBox = new VBox(5, new Label("Filter"), filterColumnCombo);

        MeetingTable.setPrefHeight(700);
        // Columns are appended without clearing, so this must run once per page instance or they
        // are duplicated.
        setupTable();

        HBox bottomButtons = new HBox(10);
        Button printBtn = new Button("Print");
        bottomButtons.getChildren().addAll(printBtn);
        HBox filterRow = new HBox(20, searchBox, filterBox);
        centerLayout.getChildren().addAll(backBtn, filterRow, MeetingTable, bottomButtons);

        mainLayout.setCenter(centerLayout);

        Scene scene = new Scene(mainLayout, 1200, 800);
        stage.setScene(scene);
        stage.setTitle("Meeting Management");
        stage.show();
        // Loaded after the stage is shown. It appends without clearing, so each call adds the
        // samples again.
        loadDummyData();
    }

    /**
     * Sets up the table columns for displaying meeting data.
     * Each column corresponds to a property of the Meeting object.
     */
    @Override
    public void setupTable() {
        TableColumn<Meeting, String> meetingIDCol = new TableColumn<>("MeetingID");
        // Each cell gets a new property built from the accessor's current value.
        meetingIDCol.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().returnID()));

        TableColumn<Meeting, String> titleCol = new TableColumn<>("Title");
        titleCol.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().returnTitle()));

        TableColumn<Meeting, String> clientCol = new TableColumn<>("Client");
        clientCol.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().returnClient()));

        TableColumn<Meeting, String> locationCol = new TableColumn<>("Location");
        locationCol.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().returnLocation()));

        TableColumn<Meeting, String> dateCol = new TableColumn<>("Date");
        dateCol.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().returnDate()));

        TableColumn<Meeting, String> timeCol = new TableColumn<>("Time");
        timeCol.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().returnTime()));

        MeetingTable.getColumns().addAll(meetingIDCol, titleCol, clientCol, locationCol, dateCol, timeCol);
    }

    /**
     * Applies a search filter to the table based on the input text and selected filter column.
     * The filter is dynamically applied as the user types into the search field.
     */
    private void applyFilter() {
        // Lower-cased once here, so matchesFilter always receives lower-case text.
        String filterText = searchField.getText().toLowerCase(); // made the filter variable not case sensitive
        String selectedColumn = filterColumnCombo.getValue();

        // Empty text or no chosen column restores the full list.
        if (filterText.isEmpty() || selectedColumn == null) {
            MeetingTable.setItems(MeetingData); // reset to default full list if the search field is empty etc.
            return;
        }

        // list that stores the filtered results
        ObservableList<Meeting> filteredList = FXCollections.observableArrayList();

        for (Meeting meeting : MeetingData) {
            // Matching rules live in Meeting.matchesFilter. Matches keep their MeetingData order.
            if (meeting.matchesFilter(selectedColumn, filterText)) {
                filteredList.add(meeting);
            }
        }

        // apply the filtered list to the TableView so only matches are shown
        MeetingTable.setItems(filteredList);
    }

    /**
     * Loads dummy meetings data for demonstration.
     * This method is used to populate the table with sample data.
     */
    private void loadDummyData() {
        // set up a few sample meetings
        MeetingData.add(new Meeting("01", "Audition", "Sample Client A", "Lancaster Hall", "11-07-25","11:00"));
        MeetingData.add(new Meeting("02", "Interview", "Sample Client B", "Lancaster Room 3", "19-04-25", "13:00"));

        // This is the same list the filter and clear button reset to, so resets show these rows.
        MeetingTable.setItems(MeetingData);
    }
}
