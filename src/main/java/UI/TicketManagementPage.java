/*
 * Shows every ticket joined with its customer and event in a table, with a text filter on one
 * chosen column and a check-in action for the selected row. Each row is a list of strings stored
 * in ticketData. Row positions match the column order from setupTable and the order of the filter
 * combo's items. Filtering points the table at a new list, while ticketData keeps the full set.
 * Check-in reads the first cell as the ticket ID, marks that ticket used in the database and
 * reloads every row.
 */
package UI;

import DBIntegration.InternalTeamDB.InternalMySQLConnector;

import UI.AddTicket.SelectEventPage;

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

public class TicketManagementPage implements UserInterface {
    private TableView<ObservableList<String>> ticketTable = new TableView<>();
    /**
     * Holds all rows from the last load; reloads clear and refill this same list, so a filtered
     * view is always a separate list.
     */
    private ObservableList<ObservableList<String>> ticketData = FXCollections.observableArrayList();
    private TextField searchField = new TextField();
    /**
     * The index of the selected item doubles as the cell index that applyFilter reads from each
     * row.
     */
    private ComboBox<String> filterColumnCombo = new ComboBox<>();

    @Override
    public void start(Stage stage, Stage mainStage, String empty) throws SQLException {
        BorderPane root = new BorderPane();
        VBox mainLayout = new VBox(10);
        mainLayout.setPadding(new Insets(10));

        // Back button
        Button backButton = new Button("← Back");
        backButton.setOnAction(e -> navigateBack(stage, mainStage));

        // Search and filter controls
        HBox searchBox = new HBox(10);
        searchField.setPromptText("Search Filter");
        Button clearFilterBtn = new Button("✖");
        clearFilterBtn.setOnAction(e -> clearSearchFilter());

        // Filter column selection (same order as the table columns, since the index is used)
        filterColumnCombo.setPromptText("Filter by");
        // This order must match the columns in setupTable and the select list in
        // loadTicketsFromDatabase.
        filterColumnCombo.getItems().addAll(
                "Ticket ID", "Customer Name", "Email", "Phone",
                "Event Date", "Event ID", "Event Name", "Event Type",
                "Performance Space", "Price",
                "Purchase Date", "Purchase Time", "Seat Number"
        );

        // Setup search functionality
        searchField.textProperty().addListener((obs, oldValue, newValue) -> applyFilter());

        // Build search box
        searchBox.getChildren().addAll(searchField, clearFilterBtn);
        VBox filterBox = new VBox(5, new Label("Filter"), filterColumnCombo);

        // Table setup
        ticketTable.setPrefHeight(700);
        setupTable();

        // Bottom buttons
        HBox bottomButtons = new HBox(10);
        Button addTicketBtn = new Button("Add Ticket");
        Button printBtn = new Button("Print");
        Button checkInBtn = new Button("Check-in");
        // It stays disabled until the selection listener below sees a non-null row.
        checkInBtn.setDisable(true); // Disabled by default

        // Button actions
        addTicketBtn.setOnAction(e -> openSelectEventPage(stage));
        checkInBtn.setOnAction(e -> handleCheckIn());

        // Enable check-in button only when a row is selected
        ticketTable.getSelectionModel().selectedItemProperty().addListener((obs, oldSelection, newSelection) -> {
            checkInBtn.setDisable(newSelection == null);
        });

        bottomButtons.getChildren().addAll(addTicketBtn, printBtn, checkInBtn);

        // Assemble main layout
        mainLayout.getChildren().addAll(backButton,
                new HBox(20, searchBox, filterBox),
                ticketTable,
                bottomButtons);

        root.setCenter(mainLayout);
        Scene scene = new Scene(root, 1590, 800);

        stage.setScene(scene);
        stage.setTitle("Ticket Management");
        stage.show();

        // Rows load after the window is shown. A failed connect propagates out of start, while
        // query errors are reported by an alert inside loadTicketsFromDatabase.
        loadTicketsFromDatabase();
    }

    private void handleCheckIn() {
        ObservableList<String> selectedRow = ticketTable.getSelectionModel().getSelectedItem();
        if (selectedRow == null) {
            showAlert("No Selection", "Please select a ticket to check in");
            return;
        }

        // Index 0 holds the ticket ID, given the column order shared with setupTable and the
        // query.
        String ticketId = selectedRow.get(0); // Assuming ticket ID is first column
        // Escape the value before embedding it in SQL
        String safeTicketId = ticketId == null ? null : ticketId.replace("\\", "\\\\").replace("'", "''");
        InternalMySQLConnector dbConnector = new InternalMySQLConnector("localhost", 8889, "in2033t07", InternalMySQLConnector.USER, InternalMySQLConnector.PASSWORD);

        try {
            dbConnector.connect();

            // First check if ticket is already used
            String checkQuery = "SELECT Used FROM Tickets WHERE TicketID = '" + safeTicketId + "'";
            ResultSet resultSet = dbConnector.executeQuery(checkQuery);

            // When no ticket has this ID, nothing changes and no alert is shown.
            if (resultSet.next()) {
                boolean isUsed = resultSet.getBoolean("Used");
                if (isUsed) {
                    showAlert("Ticket Already Used", "This ticket has already been checked in.");
                } else {
                    // Update the ticket to used
                    String updateQuery = "UPDATE Tickets SET Used = TRUE WHERE TicketID = '" + safeTicketId + "'";
                    int rowsAffected = dbConnector.executeUpdate(updateQuery);

                    // Zero affected rows means the update matched no ticket.
                    if (rowsAffected > 0) {
                        showAlert("Success", "Ticket " + ticketId + " has been successfully checked in.");
                        // The reload points the table back at ticketData, so any filtered view is
                        // dropped while the search text stays.
                        loadTicketsFromDatabase(); // Refresh the table
                    } else {
                        showAlert("Error", "Failed to check in ticket " + ticketId);
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            showAlert("Database Error", "Failed to check ticket status: " + e.getMessage());
        } finally {
            // The connection is closed on every path, including when connect itself throws.
            dbConnector.close();
        }
    }

    @Override
    public void setupTable() {
        // Clearing first lets this run again without duplicating columns.
        ticketTable.getColumns().clear();

        // Define columns
        String[] columnNames = {
                "Ticket ID", "Customer Name", "Email", "Phone",
                "Event Date", "Event ID", "Event Name", "Event Type",
                "Performance Space", "Price",
                "Purchase Date", "Purchase Time", "Seat Number"
        };

        for (int i = 0; i < columnNames.length; i++) {
            // A per-iteration copy is needed because the lambda captures it. Each cell reads its
            // row's string at that index, so every row needs all thirteen entries.
            final int colIndex = i;
            TableColumn<ObservableList<String>, String> column = new TableColumn<>(columnNames[i]);
            column.setCellValueFactory(cellData ->
                    new SimpleStringProperty(cellData.getValue().get(colIndex)));
            column.setPrefWidth(120);
            ticketTable.getColumns().add(column);
        }
    }

    /**
     * Only connect can throw out of this method; query and read errors are caught below and shown
     * as an alert.
     */
    private void loadTicketsFromDatabase() throws SQLException {
        InternalMySQLConnector dbConnector =
                new InternalMySQLConnector("localhost", 8889, "in2033t07", InternalMySQLConnector.USER, InternalMySQLConnector.PASSWORD);
        dbConnector.connect();

        // Tickets joined with their customer and event details
        String query = "SELECT t.TicketID, c.Name AS CustomerName, c.Email, c.Phone, " +
                "ca.Date AS EventDate, t.EventID, ca.Name AS EventName, ca.Type, " +
                "ca.PerformanceSpace, t.Price, " +
                "t.PurchaseDate, t.PurchaseTime, t.SeatNumber " +
                "FROM Tickets t " +
                "JOIN Customer c ON t.CustomerID = c.CustomerID " +
                "JOIN Calendar ca ON t.EventID = ca.EventID";

        try {
            ResultSet resultSet = dbConnector.executeQuery(query);
            // The list is cleared only after the query succeeds, so a failed query leaves the
            // previous rows in place.
            ticketData.clear();

            while (resultSet.next()) {
                ObservableList<String> row = FXCollections.observableArrayList();
                // The Price column becomes text with two decimals, e.g. 12.5 as "£12.50". A SQL
                // NULL price reads as 0 through getDouble and shows as "£0.00". Other values keep
                // the driver's string form and may be null.
                for (int i = 1; i <= resultSet.getMetaData().getColumnCount(); i++) {
                    if ("Price".equals(resultSet.getMetaData().getColumnName(i))) {
                        row.add(String.format("£%.2f", resultSet.getDouble(i)));
                    } else {
                        row.add(resultSet.getString(i));
                    }
                }
                ticketData.add(row);
            }

            // This replaces any filtered list the table was showing.
            ticketTable.setItems(ticketData);

        } catch (SQLException e) {
            e.printStackTrace();
            showAlert("Database Error", "Failed to load tickets: " + e.getMessage());
        } finally {
            dbConnector.close();
        }
    }

    private void applyFilter() {
        // Both sides are lower-cased, so the substring match ignores case: "smi" matches "Smith".
        String filterText = searchField.getText().toLowerCase();
        String columnFilter = filterColumnCombo.getValue();

        // All rows are shown whenever the text is empty or no column is chosen.
        if (filterText.isEmpty() || columnFilter == null) {
            ticketTable.setItems(ticketData);
            return;
        }

        ObservableList<ObservableList<String>> filteredList = FXCollections.observableArrayList();
        int columnIndex = filterColumnCombo.getSelectionModel().getSelectedIndex();

        for (ObservableList<String> row : ticketData) {
            // An empty (NULL) value matches no filter text.
            if (row.get(columnIndex) != null && row.get(columnIndex).toLowerCase().contains(filterText)) {
                filteredList.add(row);
            }
        }

        // A fresh list is built on every call, so it does not follow later reloads of ticketData.
        ticketTable.setItems(filteredList);
    }

    // A "Success" title is shown as information, any other as an error.
    private void showAlert(String title, String message) {
        Alert alert = new Alert(title.equals("Success") ? Alert.AlertType.INFORMATION : Alert.AlertType.ERROR);
        alert.setTitle(title);
        alert.setHeaderText(null);
        alert.setContentText(message);
        alert.showAndWait();
    }

    private void openSelectEventPage(Stage currentStage) {
        Stage selectEventStage = new Stage();
        SelectEventPage selectEventPage = new SelectEventPage();
        // This stage goes in as the second argument and is hidden rather than closed, so it can be
        // shown again with its state intact.
        selectEventPage.start(selectEventStage, currentStage, null);
        currentStage.hide();
    }

    private void navigateBack(Stage stage, Stage mainStage) {
        mainStage.show();
        stage.close();
    }

    private void clearSearchFilter() {
        searchField.clear();
        // Clearing the text already fires the listener that restores all rows. The explicit reset
        // below covers the case where the text was already empty.
        filterColumnCombo.getSelectionModel().clearSelection();
        ticketTable.setItems(ticketData);
    }
}
