/*
 * Shows an admin window listing every row of the Tickets table, with a per-column text filter and
 * a refund action. start builds the layout, calls setupTable to create columns keyed by the same
 * names that loadTicketsFromDatabase puts into each row map, shows the stage, and only then loads
 * the rows into ticketData. applyFilter and clearSearchFilter switch the table's items between
 * ticketData and a filtered copy of it. refundSelectedTicket deletes the chosen ticket, plus a
 * paired wheelchair or adjacent ticket of the same customer, inside one transaction and then
 * reloads the list.
 */
package UI.Admin;

import DBIntegration.InternalTeamDB.InternalMySQLConnector;

import UI.AddTicket.SelectEventPage;
import UI.ChangePin;
import UI.MainView;
import UI.UserInterface;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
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
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * Each table row is a map from column name to display string, so the column headers, the filter
 * choices and the keys written while loading must all use the same eight names.
 */
public class AdminPage implements UserInterface {

    private TableView<Map<String, String>> ticketTable = new TableView<>();
    /**
     * Master list of all loaded rows; the table shows either this same list or a filtered copy
     * built from it, so filtering never changes what is stored here.
     */
    private ObservableList<Map<String, String>> ticketData = FXCollections.observableArrayList();
    private TextField searchField = new TextField();
    private ComboBox<String> filterColumnCombo = new ComboBox<>();

    @Override
    public void start(Stage stage, Stage mainStage, String pin) throws SQLException {
        BorderPane root = new BorderPane();
        VBox mainLayout = new VBox(10);
        mainLayout.setPadding(new Insets(10));

        // Top bar with Back (left) and Change Pin (right)
        HBox topBar = new HBox();
        topBar.setAlignment(Pos.CENTER_LEFT);
        topBar.setSpacing(10);

        Button backButton = new Button("← Back");
        // Opens a fresh main view in a new stage before closing this one; if that start fails, the
        // exception is rethrown unchecked and this stage stays open.
        backButton.setOnAction(e -> {
            try {
                MainView mainView = new MainView();
                mainView.start(new Stage(), null, null);
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
            stage.close();
        });

        Button changePinButton = new Button("Change PIN");
        changePinButton.setStyle("-fx-background-color: #4CAF50; -fx-text-fill: white;");
        // The change-PIN window opens alongside this one, receiving the original main stage and
        // PIN; a SQL failure only produces an alert.
        changePinButton.setOnAction(e -> {
            try {
                ChangePin changePin = new ChangePin();
                changePin.start(new Stage(), mainStage, pin);
            } catch (SQLException ex) {
                ex.printStackTrace();
                showAlert("Error", "Failed to open Change PIN: " + ex.getMessage());
            }
        });

        // Space between back and change pin
        Region spacer = new Region();
        HBox.setHgrow(spacer, Priority.ALWAYS);

        topBar.getChildren().addAll(backButton, spacer, changePinButton);

        // Search Filter
        HBox searchBox = new HBox(10);
        searchField.setPromptText("Search Filter");
        Button clearFilterBtn = new Button("✖");
        clearFilterBtn.setOnAction(e -> clearSearchFilter());

        filterColumnCombo.setPromptText("Column");
        filterColumnCombo.getItems().addAll(
                "TicketID", "CustomerID", "EventID", "Price", "PurchaseDate", "PurchaseTime", "SeatNumber", "Type");
        // Only text edits trigger refiltering, so picking a different column takes effect on the
        // next change to the search text.
        searchField.textProperty().addListener((obs, oldValue, newValue) -> applyFilter());

        searchBox.getChildren().addAll(searchField, clearFilterBtn);

        VBox filterBox = new VBox(5, new Label("Filter"), filterColumnCombo);

        ticketTable.setPrefHeight(700);
        // Columns are created before any data arrives, so the empty table already shows its
        // headers while the window appears.
        setupTable();

        // Action Buttons
        Button refundBtn = new Button("Refund");
        refundBtn.setDisable(true); // Initially disabled until a ticket is selected

        // Replacing the table's items clears the selection, which sets newSelection to null and
        // disables Refund again.
        ticketTable.getSelectionModel().selectedItemProperty().addListener((obs, oldSelection, newSelection) -> {
            refundBtn.setDisable(newSelection == null);
        });

        refundBtn.setOnAction(e -> refundSelectedTicket());

        HBox actionButtons = new HBox(10, refundBtn);

        // Bottom Controls
        HBox bottomButtons = new HBox(10);
        Button addTicketBtn = new Button("Add Ticket");
        Button printBtn = new Button("Print");

        // Event handler for "Add Ticket" button
        addTicketBtn.setOnAction(e -> openSelectEventPage(stage));

        bottomButtons.getChildren().addAll(addTicketBtn, printBtn);

        // Build UI
        mainLayout.getChildren().addAll(
                topBar,
                new HBox(20, searchBox, filterBox),
                ticketTable,
                actionButtons, // Add the action buttons before bottom controls
                bottomButtons
        );

        root.setCenter(mainLayout);

        Scene scene = new Scene(root, 1200, 800);
        stage.setScene(scene);
        stage.setTitle("Admin - Tickets");
        // The stage is shown before loading, so a load failure's alert appears over an already
        // visible window.
        stage.show();

        // Load tickets from the database
        loadTicketsFromDatabase();
    }

    private void openSelectEventPage(Stage currentStage) {
        // Create a new instance of SelectEventPage
        Stage selectEventStage = new Stage();
        SelectEventPage selectEventPage = new SelectEventPage();
        // The admin stage is passed on and hidden rather than closed, so the same stage object
        // still exists for the opened page to use.
        selectEventPage.start(selectEventStage, currentStage, null);

        // Hide the current admin page
        currentStage.hide();
    }

    @Override
    public void setupTable() {
        // Clearing first keeps repeated calls from adding a second set of eight columns.
        ticketTable.getColumns().clear();
        String[] columns = {"TicketID", "CustomerID", "EventID", "Price", "PurchaseDate", "PurchaseTime", "SeatNumber", "Type"};
        
        for (String columnName : columns) {
            TableColumn<Map<String, String>, String> column = new TableColumn<>(columnName);
            // Each cell looks up its own header name in the row map; a missing key or a null
            // database value displays as an empty string.
            column.setCellValueFactory(cellData -> {
                String value = cellData.getValue().get(columnName);
                return new SimpleStringProperty(value != null ? value : "");
            });
            ticketTable.getColumns().add(column);
        }
    }

    private void applyFilter() {
        // Both the search text and each cell value are lowercased, making the match
        // case-insensitive.
        String filterText = searchField.getText().toLowerCase();
        String columnFilter = filterColumnCombo.getValue();

        // With no text or no column chosen, the full master list is restored instead of building a
        // copy.
        if (filterText.isEmpty() || columnFilter == null) {
            ticketTable.setItems(ticketData);
            return;
        }

        ObservableList<Map<String, String>> filteredList = FXCollections.observableArrayList();
        for (Map<String, String> ticket : ticketData) {
            String value = ticket.get(columnFilter);
            // Substring match on the chosen column only: text "a1" on SeatNumber keeps "A1" and
            // "A12" but not "B1"; null values never match.
            if (value != null && value.toLowerCase().contains(filterText)) {
                filteredList.add(ticket);
            }
        }

        ticketTable.setItems(filteredList);
    }

    private void loadTicketsFromDatabase() throws SQLException {
        InternalMySQLConnector dbConnector = new InternalMySQLConnector(
                "localhost", 8889, "in2033t07", InternalMySQLConnector.USER, InternalMySQLConnector.PASSWORD);
        // Connecting happens outside the try, so a connection failure propagates to the caller
        // instead of producing the load alert.
        dbConnector.connect();

        String query = "SELECT TicketID, CustomerID, EventID, Price, PurchaseDate, PurchaseTime, SeatNumber, Type FROM Tickets";
        try {
            ResultSet resultSet = dbConnector.executeQuery(query);

            // The list is cleared and refilled in place, so the filter and clear actions, which
            // hold this same list, see the new rows.
            ticketData.clear();
            while (resultSet.next()) {
                Map<String, String> ticket = new HashMap<>();
                ticket.put("TicketID", resultSet.getString("TicketID"));
                ticket.put("CustomerID", resultSet.getString("CustomerID"));
                ticket.put("EventID", resultSet.getString("EventID"));
                // Price is read as a double and shown with two decimals, so 12.5 becomes "12.50"
                // where the default locale uses a dot separator.
                ticket.put("Price", String.format("%.2f", resultSet.getDouble("Price")));
                ticket.put("PurchaseDate", resultSet.getString("PurchaseDate"));
                ticket.put("PurchaseTime", resultSet.getString("PurchaseTime"));
                ticket.put("SeatNumber", resultSet.getString("SeatNumber"));
                ticket.put("Type", resultSet.getString("Type"));

                ticketData.add(ticket);
            }

            // Setting the master list drops any filtered view left over from before the reload.
            ticketTable.setItems(ticketData);
        } catch (SQLException e) {
            e.printStackTrace();
            showAlert("Database Error", "Failed to load tickets: " + e.getMessage());
        } finally {
            // The connection is closed whether or not the query or row reading failed.
            dbConnector.close();
        }
    }

    private void refundSelectedTicket() {
        Map<String, String> selectedTicket = ticketTable.getSelectionModel().getSelectedItem();
        
        if (selectedTicket == null) {
            showAlert("No Selection", "Please select a ticket to refund.");
            return;
        }

        String ticketId = selectedTicket.get("TicketID");
        String seatType = selectedTicket.get("Type");
        // Shown only once the refund is committed
        String message;
        InternalMySQLConnector dbConnector = new InternalMySQLConnector(
                "localhost", 8889, "in2033t07", InternalMySQLConnector.USER, InternalMySQLConnector.PASSWORD);
        
        try {
            dbConnector.connect();

            // Start transaction
            dbConnector.executeUpdate("START TRANSACTION");

            String deleteQuery = "DELETE FROM Tickets WHERE TicketID = ?";
            // The selected ticket is deleted first; its companion is then looked up by seat, event
            // and customer within the same transaction.
            dbConnector.executeUpdate(deleteQuery, ticketId);

            // If it's a wheelchair seat, find and delete its adjacent companion
            if ("wheelchair".equalsIgnoreCase(seatType)) {
                String seatNumber = selectedTicket.get("SeatNumber");
                String eventId = selectedTicket.get("EventID");
                
                // Find adjacent seat (assuming format like "A1", "A2"): the same customer's
                // companion ticket next to it in the same row, so "A6" finds A5 or A7.
                String findAdjacentQuery = "SELECT TicketID FROM Tickets WHERE EventID = ? AND Type = 'adjacent' AND SeatNumber IN (?, ?) AND CustomerID = ?";
                // Letters and digits are split apart, so seat "B12" gives row "B" and number 12,
                // and the query checks "B11" and "B13".
                String row = seatNumber.replaceAll("[0-9]", "");
                int number = Integer.parseInt(seatNumber.replaceAll("[^0-9]", ""));
                ResultSet rs = dbConnector.executeQuery(findAdjacentQuery, 
                    eventId, row + (number - 1), row + (number + 1), selectedTicket.get("CustomerID"));
                
                // Only the first matching row is deleted; if tickets sit on both sides, the other
                // one stays.
                if (rs.next()) {
                    String adjacentTicketId = rs.getString("TicketID");
                    dbConnector.executeUpdate(deleteQuery, adjacentTicketId);
                    message = "Refunded wheelchair ticket " + ticketId + " and its adjacent companion " + adjacentTicketId;
                } else {
                    message = "Refunded wheelchair ticket " + ticketId + " (no adjacent companion found)";
                }
            } 
            // If it's an adjacent seat, find and delete its wheelchair companion
            else if ("adjacent".equalsIgnoreCase(seatType)) {
                String seatNumber = selectedTicket.get("SeatNumber");
                String eventId = selectedTicket.get("EventID");
                
                String findWheelchairQuery = "SELECT TicketID FROM Tickets WHERE EventID = ? AND Type = 'wheelchair' AND SeatNumber IN (?, ?) AND CustomerID = ?";
                // Same seat split as for wheelchair seats: "A6" yields candidates "A5" and "A7",
                // and "A1" yields "A0" and "A2".
                String row = seatNumber.replaceAll("[0-9]", "");
                int number = Integer.parseInt(seatNumber.replaceAll("[^0-9]", ""));
                ResultSet rs = dbConnector.executeQuery(findWheelchairQuery, 
                    eventId, row + (number - 1), row + (number + 1), selectedTicket.get("CustomerID"));
                
                // As with the wheelchair case, at most one companion ticket is removed even if
                // both neighbouring seats match.
                if (rs.next()) {
                    String wheelchairTicketId = rs.getString("TicketID");
                    dbConnector.executeUpdate(deleteQuery, wheelchairTicketId);
                    message = "Refunded adjacent companion " + ticketId + " and its wheelchair ticket " + wheelchairTicketId;
                } else {
                    message = "Refunded adjacent companion " + ticketId + " (no wheelchair ticket found)";
                }
            } else {
                // Any other type, including a null Type, is refunded on its own with no companion
                // lookup.
                message = "Refunded ticket with ID: " + ticketId;
            }

            // Commit transaction
            dbConnector.executeUpdate("COMMIT");
            // The modal alert blocks until dismissed, so the table reload runs only after the user
            // closes the success message.
            showAlert("Success", message);
            
            // Refresh the table
            loadTicketsFromDatabase();
            
        } catch (SQLException e) {
            e.printStackTrace();
            // Closing before COMMIT rolls back whatever the refund had deleted, before the
            // dialog waits.
            dbConnector.close();
            showAlert("Database Error", "Failed to refund ticket: " + e.getMessage());
        } finally {
            dbConnector.close();
        }
    }

    private void clearSearchFilter() {
        // Clearing the text also fires the text listener, which restores the full list; the chosen
        // column is left selected.
        searchField.clear();  // Clear the search text field
        ticketTable.setItems(ticketData);  // Reset the table to show all tickets
    }

    private void showAlert(String title, String message) {
        // Every message, errors included, uses the information alert type.
        Alert alert = new Alert(Alert.AlertType.INFORMATION);
        alert.setTitle(title);
        alert.setHeaderText(null);
        alert.setContentText(message);
        // showAndWait blocks the calling handler until the dialog is closed, so code after a
        // showAlert call waits for the user.
        alert.showAndWait();
    }
}
