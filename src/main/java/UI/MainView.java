package UI;

import DBIntegration.InternalTeamDB.InternalMySQLConnector;

import UI.AddTicket.MainHallSeatingPlan;
import UI.AddTicket.SmallHallSeatingPlan;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.Tooltip;
import javafx.scene.effect.Glow;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * The MainView class serves as the primary dashboard where key event information is displayed
 * including upcoming events, seat availability, and scheduled meetings.
 */
public class MainView implements UserInterface {
    private TableView<ObservableList<String>> ticketSalesTable = new TableView<>();
    private TableView<ObservableList<String>> activeEventsTable = new TableView<>();
    private TableView<ObservableList<String>> meetingTable = new TableView<>();

    /**
     * Starts the main view UI.
     *
     * @param stage     The current stage for this page.
     * @param mainStage Unused parameter.
     * @param argument  Unused parameter.
     */
    @Override
    public void start(Stage stage, Stage mainStage, String argument) throws SQLException {
        BorderPane mainLayout = new BorderPane();
        // Both parts get this page's own stage as mainStage. Pages opened from them receive it and
        // show it again from their back buttons.
        VBox sidebar = setupSidebar(stage);
        VBox mainContent = setupMainContent(stage);
        // The content width follows the viewport, so only vertical scrolling is needed.
        ScrollPane scrollContent = new ScrollPane(mainContent);
        scrollContent.setFitToWidth(true);

        mainLayout.setLeft(sidebar);
        mainLayout.setCenter(scrollContent);

        Scene scene = new Scene(mainLayout, 1200, 800);
        stage.setScene(scene);
        stage.setTitle("Box Office");
        stage.show();
    }

    /**
     * Sets up the sidebar navigation menu.
     *
     * @param mainStage The main JavaFX stage reference for back navigation
     * @return A VBox containing the sidebar navigation elements
     */
    private VBox setupSidebar(Stage mainStage) {
        VBox sidebar = new VBox(10);
        sidebar.setStyle("-fx-padding: 10; -fx-background-color: #f0f0f0;");
        sidebar.setPrefWidth(180);

        Label dashboardTxt = new Label("Dashboard");
        Button settingsBtn = new Button("Admin");
        Button eventBtn = new Button("Events");
        Button ticketBtn = new Button("Tickets");
        Button groupBookingBtn = new Button("Group Bookings");
        Button customerBtn = new Button("Customers");
        Button meetingBtn = new Button("Meetings");
        Button reportBtn = new Button("Reports");

        settingsBtn.setOnAction(e -> {
            try {
                // Event handlers cannot throw checked exceptions, so SQLException is rethrown
                // unchecked.
                new pinLogin().start(new Stage(), mainStage, "");
            } catch (SQLException ex) {
                throw new RuntimeException(ex);
            }
        });

        groupBookingBtn.setOnAction(e -> {
            try {
                // This stage is left open. Group Bookings opens as a second window, and its back
                // button just closes that window.
                new GroupBookingsPage().start(new Stage(), mainStage, null);
            } catch (SQLException ex) {
                throw new RuntimeException(ex);
            }
        });

        ticketBtn.setOnAction(e -> {
            // The dashboard is hidden first, and the opened page's back button shows it again.
            mainStage.close();
            try {
                new TicketManagementPage().start(new Stage(), mainStage, null);
            } catch (SQLException ex) {
                throw new RuntimeException(ex);
            }
        });

        customerBtn.setOnAction(e -> {
            mainStage.close();
            try {
                new CustomerPage().start(new Stage(), mainStage, null);
            } catch (SQLException ex) {
                throw new RuntimeException(ex);
            }
        });

        eventBtn.setOnAction(e -> {
            mainStage.close();
            new EventsPage().start(new Stage(), mainStage, null);
        });

        meetingBtn.setOnAction(e -> {
            mainStage.close();
            new MeetingManagementPage().start(new Stage(), mainStage, null);
        });

        reportBtn.setOnAction(e -> {
            mainStage.close();
            new ReportsPage().start(new Stage(), mainStage, null);
        });

        sidebar.getChildren().addAll(dashboardTxt, settingsBtn, eventBtn, ticketBtn, groupBookingBtn, customerBtn, meetingBtn, reportBtn);

        return sidebar;
    }

    /**
     * Sets up the main content area including event tables and seat availability chart.
     * Fetches upcoming events from the database using Calendar table.
     *
     * @param mainStage Reference to the main application stage
     * @return A VBox containing the main content components
     * @throws SQLException If database connection fails
     */
    private VBox setupMainContent(Stage mainStage) throws SQLException {
        VBox mainContent = new VBox(10);
        mainContent.setStyle("-fx-padding: 10;");

        // Both run before the chart is built. setupActiveEventsTable queries the database
        // immediately.
        setupActiveEventsTable();
        setupMeetingTable();

        // Create seat availability chart
        CategoryAxis xAxis = new CategoryAxis();
        NumberAxis yAxis = new NumberAxis();
        BarChart<String, Number> seatAvailabilityChart = new BarChart<>(xAxis, yAxis);
        seatAvailabilityChart.setTitle("Seat Availability for Upcoming Events");
        xAxis.setLabel("Event");
        yAxis.setLabel("Seats");

        // Create series for available and booked seats
        XYChart.Series<String, Number> availableSeries = new XYChart.Series<>();
        availableSeries.setName("Available Seats");

        XYChart.Series<String, Number> bookedSeries = new XYChart.Series<>();
        bookedSeries.setName("Booked Seats");

        // Fetch seat availability data for upcoming events
        Map<String, Map<String, Integer>> seatData = getSeatAvailabilityData();

        // Add data to the chart
        for (Map.Entry<String, Map<String, Integer>> event : seatData.entrySet()) {
            String eventName = event.getKey();
            // getSeatAvailabilityData always puts both keys, so unboxing never meets a missing
            // key.
            int available = event.getValue().get("available");
            int booked = event.getValue().get("booked");

            XYChart.Data<String, Number> availableData = new XYChart.Data<>(eventName, available);
            XYChart.Data<String, Number> bookedData = new XYChart.Data<>(eventName, booked);

            // The custom node replaces the default bar node and carries the tooltip and hover
            // glow.
            availableData.setNode(createDataNode(available, "Available: "));
            bookedData.setNode(createDataNode(booked, "Booked: "));

            availableSeries.getData().add(availableData);
            bookedSeries.getData().add(bookedData);
        }

        // Add series to chart
        seatAvailabilityChart.getData().addAll(availableSeries, bookedSeries);
        seatAvailabilityChart.setLegendVisible(true);
        seatAvailabilityChart.setPrefHeight(600);

        // add ticket button
        Button addTicketBtn = new Button("Add Ticket");
        addTicketBtn.setDisable(true);

        // disable or enable button based on selection
        activeEventsTable.getSelectionModel().selectedItemProperty().addListener((obs, oldSelection, newSelection) -> addTicketBtn.setDisable(newSelection == null));

        // add ticket button functionality
        addTicketBtn.setOnAction(e -> {
            ObservableList<String> selectedEvent = activeEventsTable.getSelectionModel().getSelectedItem();
            if (selectedEvent != null) {
                // Index 2 is PerformanceSpace and index 0 is Name, following the SELECT order in
                // setupActiveEventsTable.
                String Venue = selectedEvent.get(2);
                // The dashboard closes before the lookup, and the seating plan receives it as
                // mainStage. It is shown again when no plan opens.
                mainStage.close();
                String EventNameFromTable = selectedEvent.get(0);
                // create new database connection
                InternalMySQLConnector db = new InternalMySQLConnector("localhost", 8889, "in2033t07", InternalMySQLConnector.USER, InternalMySQLConnector.PASSWORD);
                try {
                    db.connect();

                    // query Calendar table for EventID using the event name
                    ResultSet rs = db.executeQuery("SELECT EventID FROM Calendar WHERE Name = ?", EventNameFromTable);

                    if (rs.next()) {
                        String eventId = rs.getString("EventID");

                        // Determine which seating plan to open based on PerformanceSpace
                        if ("Big Hall".equalsIgnoreCase(Venue)) {
                            new MainHallSeatingPlan().start(new Stage(), mainStage, eventId);
                        } else if ("Small Hall".equalsIgnoreCase(Venue)) {
                            new SmallHallSeatingPlan().start(new Stage(), mainStage, eventId);
                        } else {
                            // Show a warning if the venue type is not recognised
                            Alert alert = new Alert(Alert.AlertType.WARNING);
                            alert.setTitle("Unknown Venue");
                            alert.setHeaderText("Cannot determine seating plan");
                            alert.setContentText("No seating plan available for: " + Venue);
                            alert.showAndWait();
                            mainStage.show();
                        }
                    } else {
                        // Show an error if no EventID is found
                        Alert alert = new Alert(Alert.AlertType.ERROR);
                        alert.setTitle("Error");
                        alert.setHeaderText("Event not found");
                        alert.setContentText("Could not find EventID for: " + EventNameFromTable);
                        alert.showAndWait();
                        mainStage.show();
                    }
                } catch (SQLException ex) {
                    // Handle SQL exceptions
                    ex.printStackTrace();
                    Alert alert = new Alert(Alert.AlertType.ERROR);
                    alert.setTitle("Database Error");
                    alert.setHeaderText("Error loading event details");
                    alert.setContentText(ex.getMessage());
                    alert.showAndWait();
                    mainStage.show();
                } finally {
                    db.close();
                }
            }
        });

        // View all button logic
        Button viewAllTicketsBtn = new Button("View All");
        viewAllTicketsBtn.setOnAction(e -> {
            mainStage.close();
            try {
                new TicketManagementPage().start(new Stage(), mainStage, null);
            } catch (SQLException ex) {
                throw new RuntimeException(ex);
            }
        });

        Button viewAllEventBtn = new Button("View All");
        viewAllEventBtn.setOnAction(e -> {
            mainStage.close();
            new EventsPage().start(new Stage(), mainStage, null);
        });

        Button viewAllMeetingBtn = new Button("View All");
        viewAllMeetingBtn.setOnAction(e -> {
            mainStage.close();
            new MeetingManagementPage().start(new Stage(), mainStage, null);
        });

        mainContent.getChildren().addAll(new Label("Current Events"), activeEventsTable, viewAllEventBtn, addTicketBtn, seatAvailabilityChart, new Label("Meetings"), meetingTable, viewAllMeetingBtn);

        return mainContent;
    }

    /**
     * Creates a tooltip node for chart data points.
     *
     * @param value  The numeric value to display
     * @param prefix Text prefix for the tooltip
     * @return A Node containing the data point visualization
     */
    private Node createDataNode(int value, String prefix) {
        StackPane node = new StackPane();
        Tooltip tooltip = new Tooltip(prefix + value);
        Tooltip.install(node, tooltip);

        // Add hover effect
        node.setOnMouseEntered(e -> node.setEffect(new Glow(0.8)));
        node.setOnMouseExited(e -> node.setEffect(null));

        return node;
    }

    /**
     * Fetches seat availability data for upcoming events.
     *
     * @return Map of event names to their available and booked seat counts
     * @throws SQLException If database connection fails
     */
    private Map<String, Map<String, Integer>> getSeatAvailabilityData() throws SQLException {
        Map<String, Map<String, Integer>> seatData = new HashMap<>();

        // Define venue capacities
        int BIG_HALL_CAPACITY = 374;
        int SMALL_HALL_CAPACITY = 95;

        // Create database connection
        InternalMySQLConnector Database = new InternalMySQLConnector("localhost", 8889, "in2033t07", InternalMySQLConnector.USER, InternalMySQLConnector.PASSWORD);
        Database.connect();

        try {
            // Query to get upcoming events
            ResultSet events = Database.executeQuery(
                    "SELECT EventID, Name, PerformanceSpace FROM Calendar WHERE Date >= CURRENT_DATE"
            );
            while (events.next()) {
                String eventId = events.getString("EventID");
                String eventName = events.getString("Name");
                String venue = events.getString("PerformanceSpace");

                // One COUNT query runs per upcoming event. Booked means the number of Tickets rows
                // with that EventID.
                ResultSet tickets = Database.executeQuery(
                        "SELECT COUNT(*) AS booked FROM Tickets WHERE EventID = ?", eventId
                );
                int bookedSeats = 0;
                if (tickets.next()) {
                    bookedSeats = tickets.getInt("booked");
                }

                // Exact, case-sensitive match, so any other string counts as the small hall. A Big
                // Hall event with 120 tickets gives 374 - 120 = 254 available.
                int totalSeats = venue.equals("Big Hall") ? BIG_HALL_CAPACITY : SMALL_HALL_CAPACITY;
                // Not clamped, so more tickets than capacity gives a negative count.
                int availableSeats = totalSeats - bookedSeats;

                Map<String, Integer> eventData = new HashMap<>();
                eventData.put("available", availableSeats);
                eventData.put("booked", bookedSeats);
                // Events sharing a name overwrite each other, and the last one read wins.
                seatData.put(eventName, eventData);
            }
        } catch (SQLException e) {
            // The error is only printed. Events read before the failure stay in the returned map.
            e.printStackTrace();
        } finally {
            Database.close();
        }

        return seatData;
    }

    /**
     * Sets up all tables in the UI, including active events and meetings.
     */
    @Override
    public void setupTable() {
        // Columns are replaced and rows cleared on each call, so repeating this does not duplicate
        // them.
        setupActiveEventsTable();
        setupMeetingTable();
    }

    /**
     * Sets up the active events table by fetching upcoming events
     * from the Calendar table and populating the table view.
     */
    private void setupActiveEventsTable() {
        addTableColumns(activeEventsTable, "Name", "Type", "Performance Space", "Date", "Time");

        // Only show events with future dates or today's date
        String query = "SELECT Name, Type, PerformanceSpace, Date, Time FROM Calendar " +
                "WHERE Date >= CURRENT_DATE ORDER BY Date ASC, Time ASC";

        System.out.println("Executing query: " + query);

        InternalMySQLConnector Database = new InternalMySQLConnector("localhost", 8889, "in2033t07", InternalMySQLConnector.USER, InternalMySQLConnector.PASSWORD);

        try {
            Database.connect();
            ResultSet rs = Database.executeQuery(query);

            System.out.println("Query executed, checking results...");
            // Cleared so a second call replaces rows instead of appending them.
            activeEventsTable.getItems().clear();
            // Row count for debugging
            int rowCount = 0;

            while (rs.next()) {
                rowCount++;
                ObservableList<String> row = FXCollections.observableArrayList();
                // Values are taken in SELECT order, so each one lines up with the header at the
                // same position.
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    row.add(rs.getString(i));
                }
                activeEventsTable.getItems().add(row);
            }

            System.out.println("Loaded " + rowCount + " events from database");
            if (rowCount == 0) {
                System.out.println("No events found with Date >= CURRENT_DATE");
            }

        } catch (SQLException e) {
            System.err.println("Database error:");
            e.printStackTrace();

            // Show error message to user
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("Database Error");
            alert.setHeaderText("Error loading events");
            alert.setContentText(e.getMessage());
            alert.showAndWait();
        } finally {
            Database.close();
        }
    }

    /**
     * Sets up the meeting table with columns but does not populate data.
     */
    private void setupMeetingTable() {
        // Headers only. No meeting rows are loaded here, so this table starts empty.
        addTableColumns(meetingTable, "MeetingID", "Title", "Client", "Location", "Date", "Time");
    }

    /**
     * Adds specified column names to the table view.
     *
     * @param table TableView to which columns will be added
     * @param columnNames Column names for the table
     */
    private void addTableColumns(TableView<ObservableList<String>> table, String... columnNames) {
        table.getColumns().clear();
        // With the constrained resize policy set below, columns share the table width and none
        // shrinks under this minimum.
        double defaultColumnWidth = 100; // Set a default column width

        for (int i = 0; i < columnNames.length; i++) {
            final int colIndex = i;
            TableColumn<ObservableList<String>, String> column = new TableColumn<>(columnNames[i]);
            // Rows shorter than the header list show "" instead of failing on a missing index.
            column.setCellValueFactory(cellData ->
                    cellData.getValue().size() > colIndex ?
                            new ReadOnlyStringWrapper(cellData.getValue().get(colIndex)) :
                            new ReadOnlyStringWrapper(""));
            column.setPrefWidth(defaultColumnWidth);
            column.setMinWidth(defaultColumnWidth);
            // An unbounded maximum lets the constrained policy widen columns to fill the table.
            column.setMaxWidth(Double.MAX_VALUE);
            table.getColumns().add(column);
        }

        // Make sure all columns are resizable
        table.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
    }
}
