/*
 * Test helpers that open a RedshiftDataSource with a new container and configuration on each call,
 * so callers share no caches. They also run SQL on the same server over plain JDBC as postgres.
 */
package com.renritor.db.redshift;

import com.renritor.db.redshift.model.RedshiftDataSource;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.stream.Collectors;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;

/**
 * Opens the stand-in Redshift server (stubs/redshift/server) as the host does, and runs set-up SQL
 * on it as the superuser.
 */
final class StandInServer {
    static final DBRProgressMonitor MONITOR = new DBRProgressMonitor() { };
    /**
     * Uses the same host, port and database that configuration sets, so SQL set-up and the data
     * sources reach one server.
     */
    static final String URL = "jdbc:postgresql://127.0.0.1:5439/dev";

    static DBPConnectionConfiguration configuration(String user, String password) {
        DBPConnectionConfiguration configuration = new DBPConnectionConfiguration();
        configuration.setHostName("127.0.0.1");
        configuration.setHostPort("5439");
        configuration.setDatabaseName("dev");
        configuration.setUserName(user);
        configuration.setUserPassword(password);
        return configuration;
    }

    static RedshiftDataSource open(DBPConnectionConfiguration configuration) throws DBException {
        return open(new DBPDataSourceContainer(configuration));
    }

    static RedshiftDataSource open(DBPDataSourceContainer container) throws DBException {
        // initialize runs at once because every caller reads getDefaultInstance from the result
        // straight away.
        RedshiftDataSource dataSource = new RedshiftDataSourceProvider().openDataSource(MONITOR, container);
        dataSource.initialize(MONITOR);
        return dataSource;
    }

    static RedshiftDataSource openAsSuperuser() throws DBException {
        return open(configuration("postgres", ""));
    }

    static void sql(String... statements) throws SQLException {
        // Opens a new connection per call and runs the statements in order on one Statement. The
        // first failure throws its SQLException and skips the rest, and the connection closes
        // either way.
        try (Connection connection = DriverManager.getConnection(URL, "postgres", "");
             Statement statement = connection.createStatement()) {
            for (String sql : statements) {
                statement.execute(sql);
            }
        }
    }

    /**
     * SQL that drops a role left by an earlier run, with its privileges.
     */
    static String dropRole(String name) {
        // The DO block checks pg_roles first, so a missing role is no error. DROP OWNED BY goes
        // before DROP ROLE because PostgreSQL refuses to drop a role that still holds privileges
        // or objects.
        return "DO $$BEGIN IF EXISTS (SELECT FROM pg_roles WHERE rolname = '" + name + "') THEN DROP OWNED BY " + name +
            "; DROP ROLE " + name + "; END IF; END$$";
    }

    static List<String> names(List<? extends DBSObject> objects) {
        // Keeps list order, so assertions on the names also check order.
        return objects.stream().map(DBSObject::getName).collect(Collectors.toList());
    }
}
