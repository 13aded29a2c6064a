// Stand-in for the host application's class org.jkiss.dbeaver.model.sql.SQLUtils.
package org.jkiss.dbeaver.model.sql;

import org.jkiss.dbeaver.model.struct.DBSObject;

public class SQLUtils {
    public static String quoteString(DBSObject object, String value) {
        return "'" + value.replace("'", "''") + "'";
    }
}
