package UI;

import javafx.application.Application;
import javafx.stage.Stage;

/**
 * Starts the box office on its dashboard.
 */
public class Main extends Application {
    @Override
    public void start(Stage stage) throws Exception {
        new MainView().start(stage, null, null);
    }

    public static void main(String[] args) {
        launch(args);
    }
}
