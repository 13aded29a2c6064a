/*
 * Changes a user's password by running ALTER USER on a metadata session of the data source given
 * at construction. The user name is quoted as an identifier and the new password as a string
 * literal, e.g. ALTER USER bob PASSWORD 'x'.
 */
package com.renritor.db.redshift.model;

import java.sql.SQLException;
import java.sql.Statement;

import org.jkiss.dbeaver.DBDatabaseException;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.access.DBAUserPasswordManager;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.sql.SQLUtils;

/**
 * Changes a user's password with ALTER USER on a metadata session.
 */
public class RedshiftUserPasswordManager implements DBAUserPasswordManager {
    private final RedshiftDataSource dataSource;

    public RedshiftUserPasswordManager(RedshiftDataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public void changeUserPassword(DBRProgressMonitor monitor, String userName, String newPassword, String oldPassword) throws DBException {
        // Both the session and the statement are closed by try-with-resources, the statement
        // first.
        try (JDBCSession session = (JDBCSession) DBUtils.openMetaSession(monitor, dataSource, "Change user password");
             Statement dbStat = session.createStatement()) {
            dbStat.execute("ALTER USER " + DBUtils.getQuotedIdentifier(dataSource, userName) +
                " PASSWORD " + SQLUtils.quoteString(dataSource, newPassword));
        } catch (SQLException e) {
            // SQL errors are wrapped in a DBDatabaseException tied to this data source. Other
            // exceptions pass through unchanged.
            throw new DBDatabaseException(e, dataSource);
        }
    }
}
