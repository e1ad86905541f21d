package UI;

import DBIntegration.InternalTeamDB.InternalMySQLConnector;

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

/**
 * The GroupBookingsPage is responsible for displaying and managing group bookings.
 * It provides functionalities for searching, filtering, and viewing group booking details.
 */
public class GroupBookingsPage implements UserInterface {

    /**
     * Filters swap other lists into the table, but they hold the same row objects, and
     * bookingsData always keeps the full load.
     */
    private TableView<ObservableList<String>> bookingsTable = new TableView<>();
    private ObservableList<ObservableList<String>> bookingsData = FXCollections.observableArrayList();

    private TextField searchField = new TextField();
    private ComboBox<String> filterColumnCombo = new ComboBox<>();

    /**
     * Starts the Group Bookings page and initializes its UI components.
     *
     * @param stage     The current stage for this page.
     * @param mainStage The main stage to return to when pressing the back button.
     * @param argument  Unused parameter.
     * @throws SQLException if there is an error loading data from the database.
     */
    @Override
    public void start(Stage stage, Stage mainStage, String argument) throws SQLException {
        BorderPane root = new BorderPane();
        VBox mainLayout = new VBox(10);
        mainLayout.setPadding(new Insets(10));

        Button backBtn = new Button("← Back");
        // Shows the stage that opened this page again, then closes this one.
        backBtn.setOnAction(e -> {
            mainStage.show();
            stage.close();
        });

        HBox searchBox = new HBox(10);
        searchField.setPromptText("Search Group Bookings");
        Button clearFilterBtn = new Button("✖");
        clearFilterBtn.setOnAction(e -> clearSearchFilter());
        filterColumnCombo.setPromptText("Filter by");
        // Order matters. applyFilter uses the selected index as the row index, so "Booking ID" at
        // position 0 reads the Booking Reference column. Keep this list in step with setupTable
        // and with the row built in loadGroupBookingsFromDatabase.
        filterColumnCombo.getItems().addAll(
                "Booking ID",
                "Customer ID",
                "Event ID",
                "Number of Tickets",
                "Booking Confirmed",
                "Special Needs"
        );

        // Only text edits re-run the filter. Choosing another column takes effect on the next
        // keystroke.
        searchField.textProperty().addListener((obs, oldVal, newVal) -> applyFilter());

        searchBox.getChildren().addAll(searchField, clearFilterBtn);
        VBox filterBox = new VBox(5, new Label("Filter"), filterColumnCombo);

        bookingsTable.setPrefHeight(700);
        setupTable();
        mainLayout.getChildren().addAll(backBtn, new HBox(20, searchBox, filterBox), bookingsTable);
        root.setCenter(mainLayout);

        Scene scene = new Scene(root, 1200, 800);
        stage.setScene(scene);
        stage.setTitle("Group Bookings");
        stage.show();

        // Data loads only after the stage is shown, so a load-failure alert appears over the open
        // page.
        loadGroupBookingsFromDatabase();
    }

    /**
     * Sets up the columns of the bookings table.
     */
    @Override
    public void setupTable() {
        // Clearing first lets this run again without duplicating columns.
        bookingsTable.getColumns().clear();

        String[] columnNames = {"Booking Reference", "Customer ID", "Event ID", "Number of Tickets", "Booking Confirmed", "Special Needs"};
        for (int i = 0; i < columnNames.length; i++) {
            final int colIndex = i;
            TableColumn<ObservableList<String>, String> col = new TableColumn<>(columnNames[i]);
            // Cells read their row by position, so every row needs six entries in header order.
            col.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().get(colIndex)));
            col.setPrefWidth(150);
            bookingsTable.getColumns().add(col);
        }
    }

    /**
     * Loads group bookings from the database and populates the table.
     *
     * @throws SQLException if there is an error during database operations.
     */
    private void loadGroupBookingsFromDatabase() throws SQLException {
        InternalMySQLConnector dbConnector = new InternalMySQLConnector("localhost", 8889, "in2033t07", InternalMySQLConnector.USER, InternalMySQLConnector.PASSWORD);
        // connect() is outside the try, so anything it throws goes to the caller instead of the
        // alert.
        dbConnector.connect();

        String query = "SELECT BookingID, CustomerID, EventID, NumTickets, BookingConfirmed, SpecialNeeds FROM Bookings WHERE GroupBooking = TRUE";
        try {
            ResultSet resultSet = dbConnector.executeQuery(query);

            // Cleared before refilling so a reload replaces rows instead of appending them.
            bookingsData.clear();

            while (resultSet.next()) {
                ObservableList<String> row = FXCollections.observableArrayList();
                row.add(resultSet.getString("BookingID"));
                row.add(resultSet.getString("CustomerID"));
                row.add(resultSet.getString("EventID"));
                // getInt gives 0 for SQL NULL, so a missing count shows "0".
                row.add(String.valueOf(resultSet.getInt("NumTickets")));
                // Stored as "Yes"/"No", and NULL reads as false. Filtering matches these strings,
                // so "ye" finds confirmed bookings.
                row.add(resultSet.getBoolean("BookingConfirmed") ? "Yes" : "No");
                row.add(resultSet.getString("SpecialNeeds"));
                bookingsData.add(row);
            }

            bookingsTable.setItems(bookingsData);
        } catch (SQLException e) {
            e.printStackTrace();
            showAlert("Database Error", "Failed to load group bookings: " + e.getMessage());
        } finally {
            dbConnector.close();
        }
    }

    /**
     * Applies a filter to the table based on the search input and selected column.
     */
    private void applyFilter() {
        // Both sides are lower-cased, so "VIP" matches "vip seating".
        String searchText = searchField.getText().toLowerCase();
        String filterColumn = filterColumnCombo.getValue();

        // An empty search or no chosen column shows every row.
        if (searchText.isEmpty() || filterColumn == null) {
            bookingsTable.setItems(bookingsData);
            return;
        }

        ObservableList<ObservableList<String>> filteredData = FXCollections.observableArrayList();
        int columnIndex = filterColumnCombo.getSelectionModel().getSelectedIndex();

        for (ObservableList<String> row : bookingsData) {
            // An empty (NULL) value matches no search text.
            if (row.get(columnIndex) != null && row.get(columnIndex).toLowerCase().contains(searchText)) {
                filteredData.add(row);
            }
        }

        bookingsTable.setItems(filteredData);
    }

    /**
     * Clears the search filter and resets the table to show all data.
     */
    private void clearSearchFilter() {
        // Clearing the text fires the listener, which already restores the full list. The reset
        // below does the same directly.
        searchField.clear();
        filterColumnCombo.getSelectionModel().clearSelection();
        bookingsTable.setItems(bookingsData);
    }

    /**
     * Displays an error alert with the specified title and message.
     *
     * @param title   The title of the alert.
     * @param message The message content of the alert.
     */
    private void showAlert(String title, String message) {
        Alert alert = new Alert(Alert.AlertType.ERROR);
        alert.setTitle(title);
        // A null header leaves only the title and content text.
        alert.setHeaderText(null);
        alert.setContentText(message);
        alert.showAndWait();
    }
}
