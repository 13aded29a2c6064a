/*
 * Serves as the base for Redshift principals that privileges are granted to. getPrivileges opens
 * one metadata session and runs up to three queries, against the relation, schema and function
 * privilege views. Each query is bound to the lower-cased role type and this role's object id, and
 * the inherited getRolePermissions gathers its rows into one list, which is then sorted.
 * addPermissionsToDefinition turns that list into GRANT statements that subclasses append to their
 * definition text. A query that fails is logged and skipped, so the list can be partial.
 */
package com.renritor.db.redshift.model;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.ext.postgresql.model.PostgreDatabase;
import org.jkiss.dbeaver.ext.postgresql.model.PostgrePrivilege;
import org.jkiss.dbeaver.ext.postgresql.model.PostgrePrivilegeGrant;
import org.jkiss.dbeaver.ext.postgresql.model.PostgreRole;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCPreparedStatement;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * Base of Redshift groups and roles: a role that privileges are granted to, read from the
 * svv_*_privileges views by its specific role type and id.
 */
public abstract class RedshiftPermissionOwner extends PostgreRole {
    private static final Log log = Log.getLog(RedshiftPermissionOwner.class);

    public RedshiftPermissionOwner(PostgreDatabase database, String name, String password, boolean isUser) {
        super(database, name, password, isUser);
    }

    public RedshiftPermissionOwner(PostgreDatabase database, ResultSet dbResult) throws SQLException {
        super(database, dbResult);
    }

    /**
     * The database passed to the constructor has to be a RedshiftDatabase, or this cast throws
     * ClassCastException.
     */
    @Override
    public RedshiftDatabase getDatabase() {
        return (RedshiftDatabase) super.getDatabase();
    }

    @Override
    public RedshiftDataSource getDataSource() {
        // Resolved through the owning database rather than stored, so it is always that database's
        // data source.
        return getDatabase().getDataSource();
    }

    /**
     * "GROUP" or "ROLE", as written in GRANT statements; lower-cased it is the identity_type of
     * the privilege views.
     */
    public abstract String getSpecificRoleType();

    /**
     * Subclasses can return false to skip the function privilege query.
     */
    public boolean supportsRoutinesPermissions() {
        return true;
    }

    public abstract String getObjectDefinitionText(DBRProgressMonitor monitor, Map<String, Object> options) throws DBException;

    public List<PostgrePrivilege> getPrivileges(DBRProgressMonitor monitor, boolean includeNestedObjects) throws DBCException {
        List<PostgrePrivilege> permissions = new ArrayList<>();
        String identityType = getSpecificRoleType().toLowerCase();
        try (JDBCSession session = (JDBCSession) DBUtils.openMetaSession(monitor, this, "Read " + identityType + " privileges")) {
            // The aliases rename the view columns to table_schema and table_name, so all three
            // views hand getRolePermissions the same column names. The schema view has no object
            // column, so it gets only table_schema.
            readPermissions(monitor, session, PostgrePrivilegeGrant.Kind.TABLE,
                "SELECT namespace_name as table_schema, relation_name as table_name, * FROM pg_catalog.svv_relation_privileges\n" +
                "WHERE identity_type=? AND identity_id=?", identityType, permissions);
            readPermissions(monitor, session, PostgrePrivilegeGrant.Kind.SCHEMA,
                "SELECT namespace_name as table_schema, * FROM pg_catalog.svv_schema_privileges WHERE identity_type=? AND identity_id=?",
                identityType, permissions);
            if (supportsRoutinesPermissions()) {
                readPermissions(monitor, session, PostgrePrivilegeGrant.Kind.FUNCTION,
                    "SELECT namespace_name as table_schema, function_name as table_name, * FROM pg_catalog.svv_function_privileges\n" +
                    "WHERE identity_type=? AND identity_id=?", identityType, permissions);
            }
            // Sorting happens after all kinds are merged, using PostgrePrivilege's natural order.
            // The GRANT lines therefore follow that order, not the order of the queries.
            Collections.sort(permissions);
        }
        return permissions;
    }

    /**
     * Every query has exactly two placeholders, and they are bound in this order: the identity
     * type, then this role's object id.
     */
    private void readPermissions(DBRProgressMonitor monitor, JDBCSession session, PostgrePrivilegeGrant.Kind kind, String query,
                                 String identityType, List<PostgrePrivilege> permissions) {
        try (JDBCPreparedStatement dbStat = session.prepareStatement(query)) {
            dbStat.setString(1, identityType);
            dbStat.setLong(2, getObjectId());
            permissions.addAll(getRolePermissions(monitor, this, kind, dbStat));
        } catch (Throwable e) {
            log.error("Error reading " + kind.name().toLowerCase() + " privileges", e);
        }
    }

    /**
     * Appends a GRANT statement for each privilege, e.g.
     * GRANT SELECT, INSERT ON TABLE public.t TO GROUP g;
     */
    protected void addPermissionsToDefinition(DBRProgressMonitor monitor, StringBuilder sql, Map<String, Object> options) throws DBException {
        for (PostgrePrivilege privilege : getPrivileges(monitor, true)) {
            String objectName = DBUtils.getQuotedIdentifier(getDataSource(), privilege.getSchemaName());
            // Where the object name is null, only the quoted schema is written, e.g. GRANT USAGE
            // ON SCHEMA public TO GROUP g;
            if (privilege.getObjectName() != null) {
                objectName += "." + DBUtils.getQuotedIdentifier(getDataSource(), privilege.getObjectName());
            }
            // Each statement starts on a new line. Privilege enum names are joined with a comma
            // and a space, and the kind's enum name (TABLE, SCHEMA or FUNCTION) follows ON.
            sql.append("\nGRANT ")
                .append(privilege.getPrivileges().stream().map(Enum::name).collect(Collectors.joining(", ")))
                .append(" ON ").append(privilege.getKind().name()).append(" ").append(objectName)
                .append(" TO ").append(getSpecificRoleType()).append(" ").append(DBUtils.getQuotedIdentifier(this)).append(";");
        }
    }
}
