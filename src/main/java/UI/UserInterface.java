package UI;

import DBIntegration.InternalTeamDB.InternalMySQLConnector;

import java.sql.ResultSet;
import java.sql.SQLException;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.TableView;
import javafx.stage.Stage;

/**
 * A page of the box office. start builds and shows it on stage; mainStage is the window to return
 * to and value carries the data handed on from the previous page.
 */
public interface UserInterface {
    void start(Stage stage, Stage mainStage, String value) throws SQLException;

    default void setupTable() {
    }

    /**
     * Replaces the table's rows with the query's rows, each value as a string in SELECT order.
     */
    default void populateTable(TableView<ObservableList<String>> table, String query) {
        InternalMySQLConnector database = new InternalMySQLConnector("localhost", 8889, "in2033t07", InternalMySQLConnector.USER, InternalMySQLConnector.PASSWORD);
        try {
            database.connect();
            ResultSet rs = database.executeQuery(query);
            table.getItems().clear();
            while (rs.next()) {
                ObservableList<String> row = FXCollections.observableArrayList();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    row.add(rs.getString(i));
                }
                table.getItems().add(row);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            database.close();
        }
    }
}
