/*
 * Builds a reports window with a line chart of ticket sales over the past year, grouped by a
 * chosen period, and a bar chart of ticket counts per event type. The period buttons, the refresh
 * button and the first display all call refreshCharts, which reads the selected period and
 * rebuilds both charts from fresh database queries. If a query fails, refreshCharts shows an error
 * alert. The chart fields are assigned while start builds the chart sections, so a refresh can
 * only run after those sections exist.
 */
package UI;

import DBIntegration.InternalTeamDB.InternalMySQLConnector;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

public class ReportsPage implements UserInterface {
    /**
     * Shared by the three period buttons so only one is selected at a time; the selected button's
     * text is the period key that refreshCharts passes on.
     */
    private final ToggleGroup timePeriodGroup = new ToggleGroup();
    /**
     * Created once by createSalesChartSection and kept; each refresh clears and refills its data
     * instead of replacing the chart.
     */
    private LineChart<String, Number> salesChart;
    private BarChart<String, Number> eventTypeChart;

    @Override
    public void start(Stage stage, Stage mainstage, String value) {
        BorderPane root = new BorderPane();
        root.setPadding(new Insets(15));

        // Create time period selector
        HBox periodSelector = createPeriodSelector();

        // Create charts container
        VBox chartsContainer = new VBox(20);
        // The section builders assign salesChart and eventTypeChart, so they must run before the
        // refreshCharts call at the end of start.
        chartsContainer.getChildren().addAll(
                createSalesChartSection(),
                createEventTypeChartSection()
        );

        // Add refresh button
        Button refreshBtn = new Button("Refresh Data");
        refreshBtn.setOnAction(e -> refreshCharts());

        // Add back button
        Button backBtn = new Button("Back");
        // Returns to the stage that opened this page and discards this one.
        backBtn.setOnAction(e -> {
            mainstage.show();
            stage.close();
        });
        HBox bottomBar = new HBox(10, backBtn, refreshBtn);
        bottomBar.setPadding(new Insets(15, 0, 0, 0));

        // Assemble layout
        root.setTop(periodSelector);
        root.setCenter(chartsContainer);
        root.setBottom(bottomBar);

        Scene scene = new Scene(root, 1000, 700);
        stage.setScene(scene);
        stage.setTitle("Sales Reports");
        stage.show();

        // The first load relies on Monthly being preselected, so refreshCharts finds a selected
        // toggle.
        refreshCharts();
    }

    private HBox createPeriodSelector() {
        RadioButton yearlyBtn = new RadioButton("Yearly");
        RadioButton monthlyBtn = new RadioButton("Monthly");
        RadioButton weeklyBtn = new RadioButton("Weekly");

        yearlyBtn.setToggleGroup(timePeriodGroup);
        monthlyBtn.setToggleGroup(timePeriodGroup);
        weeklyBtn.setToggleGroup(timePeriodGroup);
        // Preselection guarantees getSelectedToggle returns a button on the first refresh.
        monthlyBtn.setSelected(true);

        // Each button refreshes both charts, though only the sales chart depends on the period.
        yearlyBtn.setOnAction(e -> refreshCharts());
        monthlyBtn.setOnAction(e -> refreshCharts());
        weeklyBtn.setOnAction(e -> refreshCharts());

        return new HBox(10, new Label("Time Period:"), yearlyBtn, monthlyBtn, weeklyBtn);
    }

    private VBox createSalesChartSection() {
        VBox container = new VBox(5);
        container.getChildren().add(new Label("Ticket Sales Over Time"));

        CategoryAxis xAxis = new CategoryAxis();
        NumberAxis yAxis = new NumberAxis();
        yAxis.setLabel("Tickets Sold");

        salesChart = new LineChart<>(xAxis, yAxis);
        salesChart.setPrefHeight(300);
        // The chart holds a single series, so a legend adds nothing.
        salesChart.setLegendVisible(false);

        container.getChildren().add(salesChart);
        return container;
    }

    private VBox createEventTypeChartSection() {
        VBox container = new VBox(5);
        container.getChildren().add(new Label("Tickets by Event Type"));

        CategoryAxis xAxis = new CategoryAxis();
        NumberAxis yAxis = new NumberAxis();
        yAxis.setLabel("Count");

        eventTypeChart = new BarChart<>(xAxis, yAxis);
        eventTypeChart.setPrefHeight(300);

        container.getChildren().add(eventTypeChart);
        return container;
    }

    private void refreshCharts() {
        // The cast works because only RadioButtons join this group. Their labels "Yearly",
        // "Monthly" and "Weekly" are the keys matched in updateSalesChart and formatPeriodLabel.
        RadioButton selected = (RadioButton) timePeriodGroup.getSelectedToggle();
        String period = selected.getText();

        try {
            // If the sales query throws, the event type update is skipped. That chart keeps its
            // previous data, while the sales chart stays empty because it was cleared before
            // querying.
            updateSalesChart(period);
            updateEventTypeChart();
        } catch (SQLException e) {
            e.printStackTrace();
            showAlert("Database Error", "Failed to load report data: " + e.getMessage());
        }
    }

    private void updateSalesChart(String period) throws SQLException {
        salesChart.getData().clear();

        // Get the last 1 year of sales data grouped by selected period
        InternalMySQLConnector db = new InternalMySQLConnector("localhost", 8889, "in2033t07", InternalMySQLConnector.USER, InternalMySQLConnector.PASSWORD);
        db.connect();

        // Both expressions are the same in each case. The '%Y-%m' and '%Y-%U' formats are
        // zero-padded, so ORDER BY period on the text also gives chronological order.
        String dateFormat, groupBy;
        switch (period) {
            case "Yearly":
                dateFormat = "YEAR(PurchaseDate)";
                groupBy = "YEAR(PurchaseDate)";
                break;
            case "Monthly":
                dateFormat = "DATE_FORMAT(PurchaseDate, '%Y-%m')";
                groupBy = "DATE_FORMAT(PurchaseDate, '%Y-%m')";
                break;
            case "Weekly":
            // Any unrecognised period key falls through to weekly grouping.
            default:
                dateFormat = "DATE_FORMAT(PurchaseDate, '%Y-%U')";
                groupBy = "DATE_FORMAT(PurchaseDate, '%Y-%U')";
                break;
        }

        // For Monthly this yields one row per month that has at least one ticket in the last year,
        // e.g. ("2023-05", 42). Months with no sales produce no point rather than a zero.
        String query = String.format(
                "SELECT %s AS period, COUNT(*) AS count " +
                        "FROM Tickets " +
                        "WHERE PurchaseDate >= DATE_SUB(NOW(), INTERVAL 1 YEAR) " +
                        "GROUP BY %s " +
                        "ORDER BY period", dateFormat, groupBy);

        XYChart.Series<String, Number> series = new XYChart.Series<>();
        series.setName("Tickets Sold");

        try {
            ResultSet rs = db.executeQuery(query);
            while (rs.next()) {
                // The same period key must reach formatPeriodLabel, because each of its cases
                // expects the text shape its grouping produced.
                String periodLabel = formatPeriodLabel(rs.getString("period"), period);
                series.getData().add(new XYChart.Data<>(periodLabel, rs.getInt("count")));
            }
        } finally {
            // The connection is closed whether or not reading throws; the series reaches the chart
            // only after a full read.
            db.close();
        }

        salesChart.getData().add(series);
    }

    /**
     * Turns a grouping key from updateSalesChart into an axis label; dbValue must have the shape
     * produced by the matching grouping expression.
     */
    private String formatPeriodLabel(String dbValue, String period) {
        switch (period) {
            case "Yearly":
                return dbValue; // Already in "2023" format
            case "Monthly":
                // Convert "2023-05" to "May 2023"
                LocalDate date = LocalDate.parse(dbValue + "-01",
                        DateTimeFormatter.ofPattern("yyyy-MM-dd"));
                return date.format(DateTimeFormatter.ofPattern("MMM yyyy"));
            case "Weekly":
            default:
                // Convert "2023-42" format to "Week 42 2023" format
                String[] parts = dbValue.split("-");
                return "Week " + parts[1] + " " + parts[0];
        }
    }

    private void updateEventTypeChart() throws SQLException {
        eventTypeChart.getData().clear();

        InternalMySQLConnector db = new InternalMySQLConnector("localhost", 8889, "in2033t07", InternalMySQLConnector.USER, InternalMySQLConnector.PASSWORD);
        db.connect();

        // Join Tickets with Calendar to get event types
        String query =
                "SELECT ca.Type, COUNT(t.TicketID) AS count " +
                        "FROM Calendar ca " +
                        "LEFT JOIN Tickets t ON ca.EventID = t.EventID " +
                        "GROUP BY ca.Type";

        // Unlike the sales chart, this chart keeps its legend, so this name is shown.
        XYChart.Series<String, Number> series = new XYChart.Series<>();
        series.setName("Event Types");

        try {
            ResultSet rs = db.executeQuery(query);
            while (rs.next()) {
                String eventType = rs.getString("Type");
                int count = rs.getInt("count");
                series.getData().add(new XYChart.Data<>(eventType, count));
            }
        } finally {
            db.close();
        }

        eventTypeChart.getData().add(series);
    }

    private void showAlert(String title, String message) {
        // showAndWait blocks the caller until the user dismisses the dialog.
        Alert alert = new Alert(Alert.AlertType.ERROR);
        alert.setTitle(title);
        alert.setHeaderText(null);
        alert.setContentText(message);
        alert.showAndWait();
    }
}
