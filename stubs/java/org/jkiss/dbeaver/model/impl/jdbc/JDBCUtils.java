// Stand-in for the host application's class org.jkiss.dbeaver.model.impl.jdbc.JDBCUtils. The
// safeGet methods give null (or false, 0) for a NULL value and for a column the result lacks.
package org.jkiss.dbeaver.model.impl.jdbc;

import java.sql.Array;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.struct.DBSObjectFilter;

public class JDBCUtils {
    private static final Log log = Log.getLog(JDBCUtils.class);

    public static String safeGetString(ResultSet resultSet, String columnName) {
        try {
            return resultSet.getString(columnName);
        } catch (SQLException e) {
            log.debug("Can't read column " + columnName + ": " + e.getMessage());
            return null;
        }
    }

    public static String safeGetStringTrimmed(ResultSet resultSet, String columnName) {
        String value = safeGetString(resultSet, columnName);
        return value == null ? null : value.trim();
    }

    public static long safeGetLong(ResultSet resultSet, String columnName) {
        try {
            return resultSet.getLong(columnName);
        } catch (SQLException e) {
            log.debug("Can't read column " + columnName + ": " + e.getMessage());
            return 0;
        }
    }

    public static boolean safeGetBoolean(ResultSet resultSet, String columnName) {
        try {
            return resultSet.getBoolean(columnName);
        } catch (SQLException e) {
            log.debug("Can't read column " + columnName + ": " + e.getMessage());
            return false;
        }
    }

    public static Timestamp safeGetTimestamp(ResultSet resultSet, String columnName) {
        try {
            return resultSet.getTimestamp(columnName);
        } catch (SQLException e) {
            log.debug("Can't read column " + columnName + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * The elements of an array column as a Java array (Integer[] for int4[]).
     */
    public static Object safeGetArray(ResultSet resultSet, String columnName) {
        try {
            Array array = resultSet.getArray(columnName);
            return array == null ? null : array.getArray();
        } catch (SQLException e) {
            log.debug("Can't read column " + columnName + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * The first column of the query's first row, or null where it gives no rows.
     */
    public static Object executeQuery(JDBCSession session, String query) throws SQLException {
        try (PreparedStatement dbStat = session.prepareStatement(query); ResultSet resultSet = dbStat.executeQuery()) {
            return resultSet.next() ? resultSet.getObject(1) : null;
        }
    }

    /**
     * Appends the filter's masks as LIKE conditions with parameters; setFilterParameters binds them.
     */
    public static void appendFilterClause(StringBuilder sql, DBSObjectFilter filter, String columnAlias, boolean firstClause) {
        if (!filter.getInclude().isEmpty()) {
            sql.append(firstClause ? " WHERE (" : " AND (");
            for (int i = 0; i < filter.getInclude().size(); i++) {
                sql.append(i == 0 ? "" : " OR ").append(columnAlias).append(" LIKE ?");
            }
            sql.append(")");
            firstClause = false;
        }
        for (int i = 0; i < filter.getExclude().size(); i++) {
            sql.append(firstClause && i == 0 ? " WHERE " : " AND ").append(columnAlias).append(" NOT LIKE ?");
        }
    }

    public static int setFilterParameters(PreparedStatement statement, int paramIndex, DBSObjectFilter filter) throws SQLException {
        for (String mask : filter.getInclude()) {
            statement.setString(paramIndex++, toLikeMask(mask));
        }
        for (String mask : filter.getExclude()) {
            statement.setString(paramIndex++, toLikeMask(mask));
        }
        return paramIndex;
    }

    private static String toLikeMask(String mask) {
        return mask.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_").replace('*', '%').replace('?', '_');
    }
}
