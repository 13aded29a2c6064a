/*
 * Models a Redshift database on top of the PostgreSQL database model. It adds per-database caches
 * for datashares, groups and roles, and supplies a Redshift user cache through createRoleCache.
 * Each cache is a JDBC object cache that runs a catalog query when first read and builds one model
 * object per row. The public getters delegate to these caches with this database as owner.
 * refreshObject empties all three field caches before the inherited refresh, so the next access
 * queries again. Shared-database state comes from two extra columns read only under datashare
 * support, and the nested validator exposes that state to property checks.
 */
package com.renritor.db.redshift.model;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.postgresql.model.PostgreCharset;
import org.jkiss.dbeaver.ext.postgresql.model.PostgreDataSource;
import org.jkiss.dbeaver.ext.postgresql.model.PostgreDatabase;
import org.jkiss.dbeaver.ext.postgresql.model.PostgreRole;
import org.jkiss.dbeaver.ext.postgresql.model.PostgreRoleReference;
import org.jkiss.dbeaver.ext.postgresql.model.PostgreSchema;
import org.jkiss.dbeaver.ext.postgresql.model.PostgreTablespace;
import org.jkiss.dbeaver.ext.postgresql.model.impls.redshift.RedshiftSchema;
import org.jkiss.dbeaver.model.DBPSystemObject;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCStatement;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCUtils;
import org.jkiss.dbeaver.model.impl.jdbc.cache.JDBCObjectCache;
import org.jkiss.dbeaver.model.meta.Association;
import org.jkiss.dbeaver.model.meta.IPropertyValueValidator;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.sql.SQLState;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.utils.CommonUtils;

/**
 * Redshift Database
 */
public class RedshiftDatabase extends PostgreDatabase implements DBPSystemObject {

    /**
     * Value of database_type that marks a database as shared; isSharedDatabase compares it
     * case-sensitively.
     */
    private static final String TYPE_SHARED = "shared";

    /**
     * One instance of each cache per database; each holds its loaded rows until refreshObject
     * clears it.
     */
    private final DatashareCache datashareCache = new DatashareCache();
    private final GroupCache groupCache = new GroupCache();
    private final RoleCache roleCache = new RoleCache();

    /**
     * Both stay null unless loadInfo ran while the data source reported datashare support.
     */
    private String databaseType;
    private String databaseOptions;

    public RedshiftDatabase(DBRProgressMonitor monitor, PostgreDataSource dataSource, ResultSet dbResult) throws DBException {
        super(monitor, dataSource, dbResult);
    }

    public RedshiftDatabase(DBRProgressMonitor monitor, PostgreDataSource dataSource, String databaseName) throws DBException {
        super(monitor, dataSource, databaseName);
    }

    public RedshiftDatabase(DBRProgressMonitor monitor, PostgreDataSource dataSource,
                            String name, PostgreRole owner, String templateName, PostgreTablespace tablespace, PostgreCharset encoding)
            throws DBException {
        super(monitor, dataSource, name, owner, templateName, tablespace, encoding);
    }

    /**
     * True when setSharedInstance stored an instance or the loaded type equals "shared" exactly;
     * without datashare support databaseType is null, so only the shared instance counts.
     */
    public boolean isSharedDatabase() {
        return (sharedInstance != null) || TYPE_SHARED.equals(databaseType);
    }

    public String getDatabaseType() {
        return databaseType;
    }

    public String getDatabaseOptions() {
        return databaseOptions;
    }

    @Override
    protected void loadInfo(ResultSet dbResult) {
        // The parent reads the common columns first; the two Redshift columns are read only under
        // datashare support, leaving both fields null otherwise.
        super.loadInfo(dbResult);
        if (getDataSource().supportsRedshiftDatashare()) {
            // Load information about shared databases
            databaseType = JDBCUtils.safeGetString(dbResult, "database_type");
            databaseOptions = JDBCUtils.safeGetString(dbResult, "database_options");
        }
    }

    @NotNull
    @Override
    public RedshiftDataSource getDataSource() {
        // The cast only holds when the owning data source is a RedshiftDataSource; any other
        // source throws ClassCastException here.
        return (RedshiftDataSource) super.getDataSource();
    }

    public DatashareCache getDatashareCache() {
        return datashareCache;
    }

    public GroupCache getGroupCache() {
        return groupCache;
    }

    public RoleCache getDatabaseRoleCache() {
        return roleCache;
    }

    @Association
    public List<RedshiftDatashare> getDatashares(DBRProgressMonitor monitor) throws DBException {
        return datashareCache.getAllObjects(monitor, this);
    }

    /**
     * Returns null when no loaded datashare has this name.
     */
    @Nullable
    public RedshiftDatashare getDatashare(DBRProgressMonitor monitor, String name) throws DBException {
        return datashareCache.getObject(monitor, this, name);
    }

    @Association
    public List<RedshiftGroup> getGroups(DBRProgressMonitor monitor) throws DBException {
        return groupCache.getAllObjects(monitor, this);
    }

    @Association
    public RedshiftGroup getGroup(DBRProgressMonitor monitor, String name) throws DBException {
        return groupCache.getObject(monitor, this, name);
    }

    @Association
    public List<RedshiftRole> getRoles(DBRProgressMonitor monitor) throws DBException {
        return roleCache.getAllObjects(monitor, this);
    }

    @Association
    public RedshiftRole getRole(DBRProgressMonitor monitor, String name) throws DBException {
        return roleCache.getObject(monitor, this, name);
    }

    @Nullable
    public PostgreRole getRoleByReference(DBRProgressMonitor monitor, PostgreRoleReference reference) throws DBException {
        // Returns null before touching the connection or any cache when the server type has no
        // roles.
        if (!getDataSource().getServerType().supportsRoles()) {
            // Roles are not supported by this server
            return null;
        }

        checkInstanceConnection(monitor);
        // A null or empty role type is looked up in the inherited getRoleCache(), not in the
        // roleCache field; a typed reference selects the group or role cache below.
        if (CommonUtils.isEmpty(reference.getRoleType())) {
            // User/role
            return getRoleCache().getObject(monitor, this, reference.getRoleName());
        } else {
            RedshiftPermissionOwner roleObject;

            // The type is lower-cased, so "GROUP" or "Role" also match; any other type, e.g.
            // "user", throws UnsupportedOperationException instead of returning null.
            switch (reference.getRoleType().toLowerCase()) {
                case "group":
                    roleObject = groupCache.getObject(monitor, this, reference.getRoleName());
                    break;
                case "role":
                    roleObject = roleCache.getObject(monitor, this, reference.getRoleName());
                    break;
                default:
                    throw new UnsupportedOperationException("Unknown role type: " + reference.getRoleType());
            }
            return roleObject;
        }
    }

    /**
     * Both factories produce Redshift schemas, one from a catalog row and one from a name and an
     * owner role.
     */
    @Override
    public PostgreSchema createSchemaImpl(PostgreDatabase owner, String name, JDBCResultSet resultSet) throws SQLException {
        return new RedshiftSchema(owner, name, resultSet);
    }

    @Override
    public PostgreSchema createSchemaImpl(PostgreDatabase owner, String name, PostgreRole postgreRole) {
        return new RedshiftSchema(owner, name, postgreRole);
    }

    @Override
    public DBSObject refreshObject(DBRProgressMonitor monitor) throws DBException {
        // The caches are cleared before the parent refresh so datashares, groups and roles are
        // read again on next access instead of being served from the old lists.
        datashareCache.clearCache();
        groupCache.clearCache();
        roleCache.clearCache();
        return super.refreshObject(monitor);
    }

    /**
     * Any non-null instance makes isSharedDatabase return true whatever databaseType holds.
     */
    public void setSharedInstance(PostgreDatabase instance) {
        this.sharedInstance = instance;
    }

    /**
     * Matches the "sys:" prefix and two exact names, all case-sensitively, so "SYS:x" is not
     * treated as a system database.
     */
    public boolean isSystem() {
        String name = getName();
        return name.startsWith("sys:") ||
                "padb_harvest".equals(name) ||
                "awsdatacatalog".equals(name);
    }

    /**
     * Loads every datashare the session can see, sorted by share name; the query takes no
     * parameter from the owner.
     */
    static class DatashareCache extends JDBCObjectCache<RedshiftDatabase, RedshiftDatashare> {
        @Override
        protected JDBCStatement prepareObjectsStatement(@NotNull JDBCSession session, RedshiftDatabase owner) throws SQLException {
            return session.prepareStatement(
                    "SELECT * FROM SVV_DATASHARES ORDER BY share_name");
        }

        @Override
        protected RedshiftDatashare fetchObject(@NotNull JDBCSession session, @NotNull RedshiftDatabase owner, @NotNull JDBCResultSet dbResult) throws SQLException, DBException {
            return new RedshiftDatashare(owner, dbResult);
        }
    }

    /**
     * Builds the user list with a query whose source view depends on whether the current user is a
     * superuser, which is checked by an extra query on each load.
     */
    static class UserCache extends PostgreDatabase.PostgreDatabaseJDBCObjectCache<RedshiftUser> {
        @NotNull
        @Override
        protected JDBCStatement prepareObjectsStatement(@NotNull JDBCSession session, @NotNull PostgreDatabase database) throws SQLException {
            StringBuilder query = new StringBuilder();
            query.append("select usesysid, usename, passwd, usesuper, usecreatedb, usecatupd, valuntil::timestamp, ");
            boolean superUser = isCurrentUserSuper(session);

            // Superusers read pg_user_info, where useconnlimit is text: 'UNLIMITED' becomes -1 and
            // any other value is cast to int4, e.g. '25' becomes 25. Other users get a null limit
            // from pg_user, so both variants return the same eight columns.
            if (superUser) {
                query.append("case when useconnlimit = 'UNLIMITED' then -1 else useconnlimit::int4 end").append("\nfrom pg_catalog.pg_user_info");
            } else {
                query.append("null as useconnlimit").append("\nfrom pg_catalog.pg_user");
            }

            query.append("\norder by usename");

            return session.prepareStatement(query.toString());
        }

        @Override
        protected RedshiftUser fetchObject(@NotNull JDBCSession session, @NotNull PostgreDatabase database, @NotNull JDBCResultSet resultSet) throws SQLException {
            return new RedshiftUser((RedshiftDatabase) database, resultSet);
        }

        /**
         * Reads usesuper for the current user id; a null result counts as false.
         */
        private static boolean isCurrentUserSuper(JDBCSession session) throws SQLException {
            Boolean result = (Boolean)JDBCUtils.executeQuery( session,"select usesuper" +
                    " from pg_catalog.pg_user where usesysid = current_user_id");
            return CommonUtils.getBoolean(result, false);
        }
    }

    @Override
    protected PostgreDatabaseJDBCObjectCache<RedshiftUser> createRoleCache() {
        return new UserCache();
    }

    /**
     * Loads all groups from pg_group; each row becomes a RedshiftGroup built with the session's
     * progress monitor.
     */
    static class GroupCache extends PostgreDatabase.PostgreDatabaseJDBCObjectCache<RedshiftGroup> {
        @Override
        protected JDBCStatement prepareObjectsStatement(@NotNull JDBCSession session, PostgreDatabase owner) throws SQLException {
            return session.prepareStatement("SELECT * FROM pg_catalog.pg_group");
        }

        @Override
        protected RedshiftGroup fetchObject(@NotNull JDBCSession session, @NotNull PostgreDatabase owner, @NotNull JDBCResultSet dbResult) throws SQLException, DBException {
            return new RedshiftGroup(session.getProgressMonitor(), owner, dbResult);
        }

        @Override
        protected boolean handleCacheReadError(Exception error) {
            // Insufficient privilege: show an empty list
            if ("42501".equals(SQLState.getStateFromException(error))) {
                setCache(Collections.emptyList());
                return true;
            }
            return false;
        }
    }

    /**
     * Same shape as GroupCache, but reads svv_roles into RedshiftRole objects and handles a
     * privilege error the same way.
     */
    static class RoleCache extends PostgreDatabase.PostgreDatabaseJDBCObjectCache<RedshiftRole> {
        @Override
        protected JDBCStatement prepareObjectsStatement(@NotNull JDBCSession session, PostgreDatabase owner) throws SQLException {
            return session.prepareStatement("SELECT * FROM pg_catalog.svv_roles");
        }

        @Override
        protected RedshiftRole fetchObject(@NotNull JDBCSession session, @NotNull PostgreDatabase owner, @NotNull JDBCResultSet dbResult) throws SQLException {
            return new RedshiftRole(session.getProgressMonitor(), owner, dbResult);
        }

        @Override
        protected boolean handleCacheReadError(Exception error) {
            // Insufficient privilege: show an empty list
            if ("42501".equals(SQLState.getStateFromException(error))) {
                setCache(Collections.emptyList());
                return true;
            }
            return false;
        }
    }

    public static class DatashareSupportValidation implements IPropertyValueValidator<RedshiftDatabase, Object> {
        @Override
        public boolean isValidValue(RedshiftDatabase object, Object value) throws IllegalArgumentException {
            // The value argument is ignored; the check passes only for a shared database on a data
            // source with datashare support.
            return object.getDataSource().supportsRedshiftDatashare() && object.isSharedDatabase();
        }
    }
}
