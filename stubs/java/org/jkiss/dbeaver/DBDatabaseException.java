// Stand-in for the host application's class org.jkiss.dbeaver.DBDatabaseException.
package org.jkiss.dbeaver;

import org.jkiss.dbeaver.model.DBPDataSource;

public class DBDatabaseException extends DBException {
    public DBDatabaseException(Throwable cause, DBPDataSource dataSource) {
        // Ignores the data source argument.
        super(cause.getMessage(), cause);
    }
}
