/*
 * Connects to a Redshift server through the PostgreSQL model, swapping in Redshift databases,
 * privileges and admin helpers. When databases are listed, it first checks the catalog for the
 * svv_redshift_databases view. If the view is found, the shared flag makes the listing query
 * separate ordinary databases from shared ones. After the base initialization, shared databases
 * are read with the same query builder and kept in a separate cache. getChildren and getChild then
 * merge them with the ordinary databases, so callers see one list. The flag is state shared by the
 * query builder, initialize and the child lookups.
 */
package com.renritor.db.redshift.model;

import com.renritor.db.redshift.RedshiftUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.ext.postgresql.PostgreUtils;
import org.jkiss.dbeaver.ext.postgresql.model.PostgreCharset;
import org.jkiss.dbeaver.ext.postgresql.model.PostgreDataSource;
import org.jkiss.dbeaver.ext.postgresql.model.PostgreDatabase;
import org.jkiss.dbeaver.ext.postgresql.model.PostgrePrivilegeType;
import org.jkiss.dbeaver.ext.postgresql.model.PostgreRole;
import org.jkiss.dbeaver.ext.postgresql.model.PostgreTablespace;
import org.jkiss.dbeaver.ext.postgresql.model.impls.PostgreServerType;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.access.DBAUserPasswordManager;
import org.jkiss.dbeaver.model.admin.sessions.DBAServerSessionManager;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCUtils;
import org.jkiss.dbeaver.model.meta.Association;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.DBSObjectFilter;
import org.jkiss.dbeaver.model.struct.cache.SimpleObjectCache;
import org.jkiss.utils.CommonUtils;

public class RedshiftDataSource extends PostgreDataSource {

    private static final Log log = Log.getLog(RedshiftDataSource.class);

    /**
     * Privilege kinds offered for grants on this server; computeSupportedPrivilegeTypes returns
     * this array as it is.
     */
    private static final PostgrePrivilegeType[] SUPPORTED_PRIVILEGE_TYPES =
    {
        PostgrePrivilegeType.SELECT,
        PostgrePrivilegeType.INSERT,
        PostgrePrivilegeType.UPDATE,
        PostgrePrivilegeType.DELETE,
        PostgrePrivilegeType.REFERENCES,
        PostgrePrivilegeType.CREATE,
        PostgrePrivilegeType.TEMPORARY,
        PostgrePrivilegeType.USAGE,
        PostgrePrivilegeType.RULE,
        PostgrePrivilegeType.EXECUTE,
    };

    /**
     * Set only by the catalog probe in prepareReadDatabaseListStatement; it stays false until that
     * probe runs and finds the view, and it gates every shared-database path.
     */
    private boolean supportsRedshiftDatashare;
    /**
     * Holds databases whose database_type is 'shared'; only initialize fills it, apart from the
     * ordinary database list.
     */
    private final SimpleObjectCache<RedshiftDataSource, RedshiftSharedDatabase> sharedDatabases = new SimpleObjectCache<>();

    public RedshiftDataSource(DBRProgressMonitor monitor, DBPDataSourceContainer container) throws DBException {
        super(monitor, container);
    }

    @Override
    public PostgreServerType getType() {
        PostgreServerType redshift = RedshiftUtils.getRedshiftServerType();
        // Falls back to the PostgreSQL server type when RedshiftUtils returns null.
        return redshift != null ? redshift : super.getType();
    }

    @Override
    protected boolean isReadDatabaseList(DBPConnectionConfiguration configuration) {
        // Returns true for every configuration and ignores any setting it holds.
        return true;
    }

    public boolean supportsRedshiftDatashare() {
        return supportsRedshiftDatashare;
    }

    @Override
    protected PreparedStatement prepareReadDatabaseListStatement(@NotNull DBRProgressMonitor monitor, @NotNull Connection bootstrapConnection, DBPConnectionConfiguration configuration) throws SQLException {
        // The inherited hook only ever asks for ordinary, non-shared databases.
        return prepareReadDatabaseListStatement(bootstrapConnection, configuration, false);
    }

    private PreparedStatement prepareReadDatabaseListStatement(@NotNull Connection bootstrapConnection, DBPConnectionConfiguration configuration, boolean readSharedDatabases) throws SQLException {
        // The probe runs only while the flag is false: once it has found the view it is not
        // repeated, but a search that found nothing is repeated on every call.
        if (!supportsRedshiftDatashare) {
            try (Statement dbStat = bootstrapConnection.createStatement()) {
                try (ResultSet resultSet = dbStat.executeQuery(
                    "SELECT 1 FROM pg_catalog.pg_class p\n" +
                    "JOIN pg_catalog.pg_namespace n ON p.relnamespace = n.oid\n" +
                    "WHERE p.relname = 'svv_redshift_databases'\n" +
                    "AND n.nspname = 'pg_catalog'"))
                {
                    supportsRedshiftDatashare = resultSet.next();
                }
            }
        }

        DBSObjectFilter catalogFilters = getContainer().getObjectFilter(PostgreDatabase.class, null, false);
        // Only the default database is listed when ordinary databases are read and the
        // show-non-default property is off; the shared read never takes this path, so its template
        // setting comes straight from its property.
        final boolean readOnlyDefaultDB = !readSharedDatabases && !CommonUtils.getBoolean(configuration.getProviderProperty("@dbeaver-show-non-default-db@"), false);
        final boolean showTemplates = !readOnlyDefaultDB && CommonUtils.getBoolean(configuration.getProviderProperty("@dbeaver-show-template-db@"), false);
        final boolean showUnavailable = !readOnlyDefaultDB && CommonUtils.getBoolean(configuration.getProviderProperty("@dbeaver-show-unavailable-db@"), false);

        StringBuilder catalogQuery = new StringBuilder();
        catalogQuery.append("SELECT db.oid,db.*");
        if (supportsRedshiftDatashare) {
            catalogQuery.append(",rsdb.database_type,rsdb.database_options");
        }
        catalogQuery.append(" FROM pg_catalog.pg_database db");
        if (supportsRedshiftDatashare) {
            // With the view present, the WHERE clause keeps rows of type 'shared' for the shared
            // read and rows with no type or another type otherwise; for example,
            // readSharedDatabases false yields WHERE (rsdb.database_type IS NULL OR
            // rsdb.database_type <> 'shared').
            catalogQuery.append("\nLEFT JOIN SVV_REDSHIFT_DATABASES rsdb \n" +
                    "ON rsdb.database_name=db.datname WHERE (rsdb.database_type ").append(readSharedDatabases ? "=" : "IS NULL OR rsdb.database_type <>").append(" 'shared')");
        } else {
            // Both branches open a WHERE clause, so every condition added after this point can
            // start with AND.
            catalogQuery.append("\nWHERE db.datname <> 'padb_harvest'"); //$NON-NLS-1$
        }
        if (readOnlyDefaultDB) {
            // The single placeholder is bound below to the database name taken from the connection
            // configuration.
            catalogQuery.append(" AND db.datname = ?");
        } else {
            if (!showTemplates) {
                catalogQuery.append(" AND NOT datistemplate");
            }
            if (catalogFilters != null) {
                // Conditions on datname come from the user's object filter for databases; their
                // parameters are bound from index 1 below, which is free because this branch adds
                // no other placeholder.
                JDBCUtils.appendFilterClause(catalogQuery, catalogFilters, "datname", false);
            }
            catalogQuery.append("\nORDER BY db.datname");
        }

        PreparedStatement dbStat = bootstrapConnection.prepareStatement(catalogQuery.toString());

        if (readOnlyDefaultDB) {
            dbStat.setString(1, PostgreUtils.getDatabaseNameFromConfiguration(configuration));
        } else {
            if (catalogFilters != null) {
                JDBCUtils.setFilterParameters(dbStat, 1, catalogFilters);
            }
        }
        return dbStat;
    }

    @Override
    public PostgreDatabase createDatabaseImpl(DBRProgressMonitor monitor, ResultSet dbResult) throws DBException
    {
        return new RedshiftDatabase(monitor, this, dbResult);
    }

    @Override
    public PostgreDatabase createDatabaseImpl(DBRProgressMonitor monitor, String name) throws DBException
    {
        return new RedshiftDatabase(monitor, this, name);
    }

    @Override
    public PostgreDatabase createDatabaseImpl(DBRProgressMonitor monitor, String name, PostgreRole owner, String templateName, PostgreTablespace tablespace, PostgreCharset encoding) throws DBException
    {
        return new RedshiftDatabase(monitor, this, name, owner, templateName, tablespace, encoding);
    }

    @Override
    public void initialize(@NotNull DBRProgressMonitor monitor) throws DBException {
        // Runs the base setup first. The shared flag is set only by the probe in the listing query
        // builder, so shared databases are read here only if that probe has already found the
        // view.
        super.initialize(monitor);

        if (supportsRedshiftDatashare) {
            PostgreDatabase defaultInstance = getDefaultInstance();
            // A metadata session is passed as the bootstrap connection, together with the
            // connection's actual configuration and readSharedDatabases set to true.
            try (JDBCSession session = (JDBCSession) DBUtils.openMetaSession(monitor, this, "Read shared databases")) {
                try (PreparedStatement dbStat = prepareReadDatabaseListStatement(session, getContainer().getActualConnectionConfiguration(), true)) {
                    try (ResultSet dbResult = dbStat.executeQuery()) {
                        List<RedshiftSharedDatabase> dbList = new ArrayList<>();
                        while (dbResult.next()) {
                            // Each shared database is tied to the default database instance, cast
                            // to RedshiftDatabase.
                            dbList.add(new RedshiftSharedDatabase(this, (RedshiftDatabase) defaultInstance, dbResult));
                        }
                        // The cache is replaced only after every row has been read, so a failure
                        // partway through leaves the earlier contents in place.
                        sharedDatabases.setCache(dbList);
                    }
                }

            } catch (Exception e) {
                // Errors reading shared databases are logged and not rethrown, so initialize still
                // completes with the ordinary databases.
                log.error("Error reading shared databases", e);
            }
        }
    }

    @Override
    public List<? extends DBSObject> getChildren(@NotNull DBRProgressMonitor monitor) {
        List<? extends DBSObject> children = super.getChildren(monitor);
        if (supportsRedshiftDatashare) {
            List<RedshiftSharedDatabase> sharedDatabases = getSharedDatabases(monitor);
            if (!CommonUtils.isEmpty(sharedDatabases)) {
                // Shared databases are appended after the ordinary ones in a new list; when there
                // are none, the inherited list is returned unchanged.
                List<DBSObject> mergedChildren = new ArrayList<>(children);
                mergedChildren.addAll(sharedDatabases);

                return mergedChildren;
            }
        }
        return children;
    }

    @Override
    public DBSObject getChild(@NotNull DBRProgressMonitor monitor, @NotNull String childName) {
        DBSObject child = super.getChild(monitor, childName);
        // Ordinary databases win: the shared cache is searched only when no ordinary database has
        // that name.
        if (child == null && supportsRedshiftDatashare) {
            child = getSharedDatabase(monitor, childName);
        }
        return child;
    }

    @Association
    public List<RedshiftSharedDatabase> getSharedDatabases(DBRProgressMonitor monitor) {
        return sharedDatabases.getAllObjects(monitor, this);
    }

    @Nullable
    public RedshiftSharedDatabase getSharedDatabase(DBRProgressMonitor monitor, String name) {
        return sharedDatabases.getObject(monitor, this, name);
    }

    @Override
    public PostgrePrivilegeType[] computeSupportedPrivilegeTypes() {
        return SUPPORTED_PRIVILEGE_TYPES;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getAdapter(Class<T> adapter) {
        if (adapter == DBAServerSessionManager.class) {
            // A new session manager or password manager is made on each request; other adapter
            // types go to the base class.
            return adapter.cast(new RedshiftSessionManager(this));
        }
        if (adapter == DBAUserPasswordManager.class) {
            return adapter.cast(new RedshiftUserPasswordManager(this));
        }
        return super.getAdapter(adapter);
    }

}
