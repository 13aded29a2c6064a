// Stand-in for the host application's class org.jkiss.dbeaver.model.sql.SQLState.
package org.jkiss.dbeaver.model.sql;

import java.sql.SQLException;

public class SQLState {
    /**
     * The SQL state of the first SQLException in the error's cause chain, or null.
     */
    public static String getStateFromException(Throwable error) {
        for (Throwable e = error; e != null; e = e.getCause()) {
            if (e instanceof SQLException) {
                return ((SQLException) e).getSQLState();
            }
        }
        return null;
    }
}
