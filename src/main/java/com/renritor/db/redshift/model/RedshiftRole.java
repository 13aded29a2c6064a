/*
 * Models a Redshift role, built from a result set holding the role's name, id, external id and
 * owner. That id is used to query the role's table and schema privileges from Redshift's privilege
 * system views, and routine privileges are reported as unsupported. The DDL text is a CREATE ROLE
 * statement, with an EXTERNALID clause when an external id is set, followed by the permission text
 * the base class adds.
 */
package com.renritor.db.redshift.model;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.ext.postgresql.model.PostgreDatabase;
import org.jkiss.dbeaver.ext.postgresql.model.PostgrePrivilege;
import org.jkiss.dbeaver.ext.postgresql.model.PostgrePrivilegeGrant;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCPreparedStatement;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCUtils;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.utils.CommonUtils;

public class RedshiftRole extends RedshiftPermissionOwner {
    private static final Log log = Log.getLog(RedshiftRole.class);

    /**
     * Taken from external_id. When it is non-empty it is written into the CREATE ROLE text, and
     * the property is marked editable and updatable.
     */
    private String externalID;
    private String roleOwner;


    public RedshiftRole(PostgreDatabase database, String name) {
        super(database, name, null, false);
    }

    public RedshiftRole(DBRProgressMonitor monitor, PostgreDatabase database, ResultSet dbResult) throws SQLException {
        super(database, dbResult);
        this.loadInfo(monitor, dbResult);
    }

    /**
     * Left empty, so the row's columns are read only by the two-argument overload below.
     */
    protected void loadInfo(ResultSet dbResult) { }

    /**
     * Reads role-specific column names such as role_name and role_id, and marks the role as
     * persisted because it was read from the catalog.
     */
    private void loadInfo(DBRProgressMonitor monitor, ResultSet dbResult) {
        persisted = true;
        this.name = JDBCUtils.safeGetString(dbResult, "role_name");
        this.oid = JDBCUtils.safeGetLong(dbResult, "role_id");
        this.externalID = JDBCUtils.safeGetString(dbResult, "external_id");
        this.roleOwner = JDBCUtils.safeGetString(dbResult, "role_owner");

    }

    @Property(editable = true, updatable = true, order = 3)
    public String getExternalID() { return externalID;}

    @Property(order = 4)
    public String getRoleOwner() { return roleOwner;}

    public String getSpecificRoleType() { return "ROLE"; }

    public boolean supportsRoutinesPermissions() {
        return false;
    }

    @Override
    public List<PostgrePrivilege> getPrivileges(DBRProgressMonitor monitor, boolean includeNestedObjects) throws DBCException {
        List<PostgrePrivilege> permissions = new ArrayList<>();

        // Both queries share one metadata session. Each binds the role's object id as identity_id
        // and keeps only rows whose identity_type is 'role'.
        try (JDBCSession session = (JDBCSession) DBUtils.openMetaSession(monitor, this, "Read role privileges")) {

            // The view's namespace and relation names are aliased to table_schema and table_name,
            // and all other view columns are selected alongside them.
            try (JDBCPreparedStatement dbStat = session.prepareStatement(
                    "SELECT namespace_name as table_schema, relation_name as table_name, * FROM pg_catalog.svv_relation_privileges\n" +
                    "WHERE identity_type ='role' AND identity_id=?")) {
                dbStat.setLong(1, getObjectId());
                permissions.addAll(getRolePermissions(monitor, this, PostgrePrivilegeGrant.Kind.TABLE, dbStat));
            }
            catch (Throwable e) {
                log.error("Error reading table privileges", e);
            }

            try (JDBCPreparedStatement dbStat = session.prepareStatement(
                    "SELECT namespace_name as table_schema, * FROM pg_catalog.svv_schema_privileges WHERE identity_type ='role' AND identity_id=?")) {
                dbStat.setLong(1, getObjectId());
                permissions.addAll(getRolePermissions(monitor, this, PostgrePrivilegeGrant.Kind.SCHEMA, dbStat));
            }
            catch (Throwable e) {
                log.error("Error reading schemas privileges", e);
            }
            // Table and schema entries are merged into one list and sorted by the privileges'
            // natural order.
            Collections.sort(permissions);
        }
        return permissions;
    }

    @Override
    public DBSObject refreshObject(DBRProgressMonitor monitor) {
        return super.refreshObject(monitor);
    }

    @Override
    public String getObjectDefinitionText(DBRProgressMonitor monitor, Map<String, Object> options) throws DBException {
        StringBuilder sql = new StringBuilder("CREATE ROLE " + DBUtils.getQuotedIdentifier(this) +
                (CommonUtils.isNotEmpty(this.externalID) ? (" EXTERNALID \"" + this.externalID + "\"") : "") +
                ";"
        );
        this.addPermissionsToDefinition(monitor, sql, options);
        return sql.toString();
    }
}
