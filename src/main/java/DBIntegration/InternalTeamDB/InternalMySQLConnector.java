package DBIntegration.InternalTeamDB;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

/**
 * One JDBC connection to a MySQL-style database. Every query runs as a prepared statement with its
 * parameters set in order. Statements stay open until close, so a result set can still be read
 * while further queries run on the same connector.
 */
public class InternalMySQLConnector {
    /** The database account: DB_USER and DB_PASSWORD from the environment, else database.properties. */
    public static final String USER;
    public static final String PASSWORD;

    static {
        Properties settings = new Properties();
        try (InputStream in = InternalMySQLConnector.class.getResourceAsStream("/database.properties")) {
            settings.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        USER = System.getenv().getOrDefault("DB_USER", settings.getProperty("user"));
        PASSWORD = System.getenv().getOrDefault("DB_PASSWORD", settings.getProperty("password"));
    }

    private final String url;
    private final String user;
    private final String password;
    private Connection connection;

    public InternalMySQLConnector(String host, int port, String database, String user, String password) {
        this.url = "jdbc:mysql://" + host + ":" + port + "/" + database;
        this.user = user;
        this.password = password;
    }

    public void connect() throws SQLException {
        connection = DriverManager.getConnection(url, user, password);
    }

    public ResultSet executeQuery(String sql, Object... params) throws SQLException {
        return prepare(sql, params).executeQuery();
    }

    public int executeUpdate(String sql, Object... params) throws SQLException {
        try (PreparedStatement statement = prepare(sql, params)) {
            return statement.executeUpdate();
        }
    }

    private PreparedStatement prepare(String sql, Object... params) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            statement.setObject(i + 1, params[i]);
        }
        return statement;
    }

    /**
     * Closes the connection and with it every statement and result set it opened. A failure is
     * only printed, so pages can call this from lambdas and finally blocks.
     */
    public void close() {
        if (connection == null) {
            return;
        }
        try {
            connection.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
