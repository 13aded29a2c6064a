// Stand-in for the host application's class org.jkiss.dbeaver.ext.postgresql.model.PostgreRole: a
// role of a database, with the privileges read for it.
package org.jkiss.dbeaver.ext.postgresql.model;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.model.exec.jdbc.JDBCPreparedStatement;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCUtils;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;

public abstract class PostgreRole implements PostgreObject {
    private final PostgreDatabase database;
    protected long oid;
    protected String name;
    protected boolean persisted;

    protected PostgreRole(PostgreDatabase database, String name, String password, boolean isUser) {
        this.database = database;
        this.name = name;
    }

    protected PostgreRole(PostgreDatabase database, ResultSet dbResult) throws SQLException {
        this.database = database;
        loadInfo(dbResult);
    }

    protected abstract void loadInfo(ResultSet dbResult) throws SQLException;

    @Override
    public PostgreDatabase getDatabase() {
        return database;
    }

    @Override
    public PostgreDataSource getDataSource() {
        return database.getDataSource();
    }

    @Override
    public String getName() {
        return name;
    }

    public long getObjectId() {
        return oid;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public DBSObject getParentObject() {
        return database;
    }

    @Override
    public boolean isPersisted() {
        return persisted;
    }

    /**
     * This stub returns the same object without querying anything, whereas the host's role reloads
     * its data from the database's role cache.
     */
    public DBSObject refreshObject(DBRProgressMonitor monitor) {
        return this;
    }

    /**
     * One privilege per object from the statement's table_schema, table_name and privilege_type
     * rows, keeping the types the data source supports.
     */
    protected Collection<PostgrePrivilege> getRolePermissions(DBRProgressMonitor monitor, PostgreRole owner,
            PostgrePrivilegeGrant.Kind kind, JDBCPreparedStatement dbStat) throws SQLException {
        List<PostgrePrivilegeType> supported = Arrays.asList(getDataSource().computeSupportedPrivilegeTypes());
        Map<String, PostgrePrivilege> privileges = new LinkedHashMap<>();
        try (JDBCResultSet resultSet = dbStat.executeQuery()) {
            while (resultSet.next()) {
                String schemaName = JDBCUtils.safeGetString(resultSet, "table_schema");
                String objectName = JDBCUtils.safeGetString(resultSet, "table_name");
                String type = JDBCUtils.safeGetString(resultSet, "privilege_type");
                supported.stream().filter(t -> t.name().equals(type)).findFirst().ifPresent(t -> privileges
                    .computeIfAbsent(schemaName + "." + objectName, key -> new PostgrePrivilege(kind, schemaName, objectName))
                    .getPrivileges().add(t));
            }
        }
        return privileges.values();
    }
}
