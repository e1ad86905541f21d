/*
 * Lists every customer from the Customer table of a local MySQL database. A search box narrows the
 * list, and a dialog edits the selected customer's name, email and phone. start opens one
 * connection, and the initial load, every update and every reload share it. customerData keeps the
 * full list, and the table shows either that list or a filtered copy built by applyFilter. Saving
 * an edit sends an UPDATE built from escaped strings and then reloads the whole list. Load and
 * update failures are printed, and a failed update also shows an alert.
 */
package UI;

import DBIntegration.InternalTeamDB.InternalMySQLConnector;

import Seating.Customer;

import java.sql.ResultSet;
import java.sql.SQLException;

import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;

public class CustomerPage implements UserInterface {
    private TableView<Customer> customerTable = new TableView<>(); // Table to display the data
    /**
     * Master list of all loaded customers. Filtering builds new lists and leaves this one alone,
     * and a load clears and refills this same object.
     */
    private ObservableList<Customer> customerData = FXCollections.observableArrayList(); // Data for the table
    private TextField searchField = new TextField();

    /**
     * Opened in start and closed by the Back button or when the window is closed, so it stays
     * open while this window lives.
     */
    private InternalMySQLConnector dbConnector;

    @Override
    public void start(Stage stage, Stage mainStage, String value) throws SQLException {

        dbConnector = new InternalMySQLConnector("localhost", 8889, "in2033t07", InternalMySQLConnector.USER, InternalMySQLConnector.PASSWORD);
        dbConnector.connect();
        // onCloseRequest fires only when the user closes the window, not on stage.close(), so the
        // Back button closes the connection itself.
        stage.setOnCloseRequest(e -> dbConnector.close());

        BorderPane root = new BorderPane();
        VBox mainLayout = new VBox(10);
        mainLayout.setPadding(new Insets(10));

        Button backButton = new Button("← Back");
        backButton.setOnAction(e -> {
            mainStage.show();
            stage.close();
            dbConnector.close();
        });

        HBox searchBox = new HBox(10);
        searchField.setPromptText("Search Customers");
        Button clearFilterBtn = new Button("✖");
        clearFilterBtn.setOnAction(e -> {
            searchField.clear();
            customerTable.setItems(customerData);
        });

        // Every text change filters the full master list again, not the rows currently shown.
        searchField.textProperty().addListener((obs, oldValue, newValue) -> applyFilter());

        searchBox.getChildren().addAll(searchField, clearFilterBtn);

        customerTable.setPrefHeight(700);
        setupTable();

        // Add modify button
        Button modifyButton = new Button("Modify Customer");
        modifyButton.setOnAction(e -> showModifyDialog());

        HBox buttonContainer = new HBox();
        buttonContainer.setAlignment(Pos.BOTTOM_LEFT);
        buttonContainer.getChildren().add(modifyButton);

        mainLayout.getChildren().addAll(backButton, searchBox, customerTable, buttonContainer);

        root.setCenter(mainLayout);

        Scene scene = new Scene(root, 1200, 800);
        stage.setScene(scene);
        stage.setTitle("Customer List");
        stage.show();

        // The load runs after the window is shown. If the query fails, the SQLException leaves
        // start with the window already open and the table empty.
        loadCustomersFromDatabase();
    }

    private void showModifyDialog() {
        Customer selectedCustomer = customerTable.getSelectionModel().getSelectedItem();
        if (selectedCustomer == null) {
            Alert alert = new Alert(Alert.AlertType.WARNING);
            alert.setTitle("No Selection");
            alert.setHeaderText("No Customer Selected");
            alert.setContentText("Please select a customer from the table to modify.");
            alert.showAndWait();
            return;
        }

        Stage dialog = new Stage();
        dialog.initModality(Modality.APPLICATION_MODAL);
        dialog.setTitle("Modify Customer");

        // The fields start with the customer's current values, so saving unchanged fields rewrites
        // the same values.
        TextField nameField = new TextField(selectedCustomer.returnName());
        TextField emailField = new TextField(selectedCustomer.returnEmail());
        TextField phoneField = new TextField(selectedCustomer.returnPhone());

        Button saveButton = new Button("Save Changes");
        saveButton.setOnAction(e -> {
            String newName = nameField.getText();
            String newEmail = emailField.getText();
            String newPhone = phoneField.getText();

            // Only fully empty fields are refused. Text made only of spaces passes and is saved.
            if (newName.isEmpty() || newEmail.isEmpty() || newPhone.isEmpty()) {
                Alert alert = new Alert(Alert.AlertType.ERROR);
                alert.setTitle("Error");
                alert.setHeaderText("Empty Fields");
                alert.setContentText("Please fill in all fields.");
                alert.showAndWait();
                return;
            }

            try {
                // The row is matched by the customer's ID, so another customer with the same email
                // is left alone.
                updateCustomerInDatabase(selectedCustomer.returnID(), newName, newEmail, newPhone);
                // The reload puts the full list back in the table even when search text is still
                // in the field, so those rows are not filtered until the text changes again.
                loadCustomersFromDatabase();
                // The dialog closes only on success. On a database error it stays open with the
                // entered values, so the user can retry.
                dialog.close();
            } catch (SQLException ex) {
                ex.printStackTrace();
                Alert alert = new Alert(Alert.AlertType.ERROR);
                alert.setTitle("Database Error");
                alert.setHeaderText("Update Failed");
                alert.setContentText("Could not update customer in database.");
                alert.showAndWait();
            }
        });

        VBox dialogVbox = new VBox(10);
        dialogVbox.setPadding(new Insets(20));
        dialogVbox.getChildren().addAll(
            new Label("Name:"), nameField,
            new Label("Email:"), emailField,
            new Label("Phone:"), phoneField,
            saveButton
        );

        Scene dialogScene = new Scene(dialogVbox, 300, 250);
        dialog.setScene(dialogScene);
        // showAndWait blocks until the dialog closes, so showModifyDialog returns only after the
        // edit is saved or abandoned.
        dialog.showAndWait();
    }

    private void updateCustomerInDatabase(String customerID, String newName, String newEmail, String newPhone) throws SQLException {
        // Each value is placed inside single quotes after escaping. A name O'Brien becomes
        // 'O''Brien' in the query, and a\b becomes 'a\\b'.
        String updateQuery = String.format(
            "UPDATE Customer SET Name = '%s', Email = '%s', Phone = '%s' WHERE CustomerID = '%s'",
            escapeSql(newName), escapeSql(newEmail), escapeSql(newPhone), escapeSql(customerID)
        );
        
        // The statement is sent on the connection opened in start, so it must still be open, which
        // holds until Back or the window's close.
        dbConnector.executeUpdate(updateQuery);
    }

    // Escapes a value placed inside a quoted SQL string literal
    private static String escapeSql(String value) {
        // A null is returned unchanged, and String.format then writes the four letters null
        // between the quotes.
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    @Override
    public void setupTable() {
        TableColumn<Customer, String> nameCol = new TableColumn<>("Name");
        nameCol.setCellValueFactory(data -> new SimpleStringProperty(data.getValue().returnName()));

        TableColumn<Customer, String> emailCol = new TableColumn<>("Email");
        emailCol.setCellValueFactory(data -> new SimpleStringProperty(data.getValue().returnEmail()));

        TableColumn<Customer, String> phoneCol = new TableColumn<>("Phone");
        phoneCol.setCellValueFactory(data -> new SimpleStringProperty(data.getValue().returnPhone()));

        customerTable.getColumns().addAll(nameCol, emailCol, phoneCol);
        // Only name, email and phone are shown; the customer ID stays hidden in each Customer. The
        // constrained policy spreads the table width over these three columns.
        customerTable.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
    }

    /**
     * Name and email are matched case-insensitively, while phone is matched as typed. An empty
     * (NULL) value matches no search text.
     */
    private void applyFilter() {
        // The search text is lowercased first. "SMI" becomes "smi" and matches "Smith", and digits
        // in a phone search are unaffected.
        String filterText = searchField.getText().toLowerCase();
        
        // With no text, the table gets the master list itself, not a copy.
        if (filterText.isEmpty()) {
            customerTable.setItems(customerData);
            return;
        }

        ObservableList<Customer> filteredList = FXCollections.observableArrayList();
        
        for (Customer customer : customerData) {
            // && binds tighter than ||, so each null check guards only its own field's contains
            // call.
            if (customer.returnName() != null && customer.returnName().toLowerCase().contains(filterText) ||
                customer.returnEmail() != null && customer.returnEmail().toLowerCase().contains(filterText) ||
                customer.returnPhone() != null && customer.returnPhone().contains(filterText)) {
                filteredList.add(customer);
            }
        }
        
        // The filtered list is a snapshot of the rows that matched at this moment; it does not
        // follow later changes to customerData.
        customerTable.setItems(filteredList);
    }

    /**
     * Reads every customer in one query and rebuilds the list from scratch. A query failure is
     * printed and passed on, and leaves the list as it was before.
     */
    private void loadCustomersFromDatabase() throws SQLException {
        String query = "SELECT CustomerID, Name, Email, Phone FROM Customer";
        try {
            ResultSet resultSet = dbConnector.executeQuery(query);

            // The list is cleared only after the query returns, and rows are then added one by one
            // as the result set is read.
            customerData.clear();
            while (resultSet.next()) {
                String customerID = resultSet.getString("CustomerID");
                String name = resultSet.getString("Name");
                String email = resultSet.getString("Email");
                String phone = resultSet.getString("Phone");

                // Customer takes ID, name, email and phone in that order, matching the selected
                // columns.
                Customer customer = new Customer(customerID, name, email, phone);
                customerData.add(customer);
            }

            // Needed because a filter may have replaced the table's items with a separate list.
            customerTable.setItems(customerData);
        } catch (SQLException e) {
            e.printStackTrace();
            throw e;
        }
    }
}
