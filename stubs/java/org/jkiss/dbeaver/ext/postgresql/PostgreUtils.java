// Stand-in for the host application's class org.jkiss.dbeaver.ext.postgresql.PostgreUtils.
package org.jkiss.dbeaver.ext.postgresql;

import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.utils.CommonUtils;

public class PostgreUtils {
    /**
     * The configured database, or PostgreSQL's default database where none is set.
     */
    public static String getDatabaseNameFromConfiguration(DBPConnectionConfiguration configuration) {
        String databaseName = configuration.getDatabaseName();
        return CommonUtils.isEmpty(databaseName) ? "postgres" : databaseName;
    }
}
