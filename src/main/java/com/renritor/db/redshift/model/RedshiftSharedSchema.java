/*
 * Represents one schema inside a datashare database, built from a catalog row holding its name,
 * ACL text and options, and lists its shared tables as children. Tables are read on demand from
 * the Redshift tables view, filtered by the parent database's name and this schema's name, and
 * sorted by table name. They are then held in a list cache until refreshObject clears it.
 */
package com.renritor.db.redshift.model;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.DBDatabaseException;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.ext.postgresql.model.PostgreDataSource;
import org.jkiss.dbeaver.model.DBPRefreshableObject;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCPreparedStatement;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCUtils;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.cache.ListCache;
import org.jkiss.dbeaver.model.struct.rdb.DBSSchema;

public class RedshiftSharedSchema implements DBSSchema, DBPRefreshableObject {
    private static final Log log = Log.getLog(RedshiftSharedSchema.class);
    private final RedshiftSharedDatabase database;
    private final String name;
    /**
     * Raw schema_acl and schema_option text, shown as properties without being parsed.
     */
    private final String acl;
    private final String options;
    /**
     * Null until readTables succeeds, and null again after refreshObject. getTableCache returns it
     * as it is, so callers can receive null.
     */
    private ListCache<RedshiftSharedSchema, RedshiftSharedTable> tableCache = null;

    public RedshiftSharedSchema(RedshiftSharedDatabase database, ResultSet resultSet) {
        this.database = database;
        this.name = JDBCUtils.safeGetString(resultSet, "schema_name");
        this.acl = JDBCUtils.safeGetString(resultSet, "schema_acl");
        this.options = JDBCUtils.safeGetString(resultSet, "schema_option");
    }

    @Override
    public RedshiftSharedDatabase getParentObject() {
        return database;
    }

    @Override
    public PostgreDataSource getDataSource() {
        return database.getDataSource();
    }

    public RedshiftSharedDatabase getDatabase() {
        return database;
    }

    @Property(viewable = true, order = 1)
    @Override
    public String getName() {
        return name;
    }

    @Property(viewable = true, order = 5)
    public String getOptions() {
        return options;
    }

    @Property(viewable = true, order = 10)
    public String getAcl() {
        return acl;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public boolean isPersisted() {
        return true;
    }

    public DBSObject refreshObject(DBRProgressMonitor monitor) throws DBException {
        // Only the table cache is dropped. The name, ACL and options keep the values read at
        // construction.
        tableCache = null;
        return this;
    }

    public ListCache<RedshiftSharedSchema, RedshiftSharedTable> getTableCache() {
        return tableCache;
    }

    /**
     * Under force-cache usage with no earlier read, this returns null rather than an empty list.
     */
    public List<RedshiftSharedTable> getTables(DBRProgressMonitor monitor) throws DBException {
        if (!monitor.isForceCacheUsage()) {
            readTables(monitor);
        }
        return tableCache == null ? null : tableCache.getCachedObjects();
    }

    /**
     * Does nothing once the cache exists. Tables are gathered into a local list and cached only
     * after the whole query succeeds, so an SQL error, wrapped as a database exception, leaves the
     * cache null and the next call retries.
     */
    public void readTables(DBRProgressMonitor monitor) throws DBException {
        if (tableCache == null) {
            List<RedshiftSharedTable> tables = new ArrayList<>();
            try (JDBCSession session = (JDBCSession) DBUtils.openMetaSession(monitor, getDataSource(), "Read shared tables")) {
                try (JDBCPreparedStatement dbStat = session.prepareStatement(
                        "SELECT * FROM pg_catalog.svv_redshift_tables\n" +
                                "WHERE database_name=? AND schema_name=?\n" +
                                "ORDER BY table_name")) {
                    // Parameters follow their order in the query: the database name first, then
                    // the schema name.
                    dbStat.setString(1, getDatabase().getName());
                    dbStat.setString(2, getName());
                    try (JDBCResultSet resultSet = dbStat.executeQuery()) {
                        while (resultSet.next()) {
                            // Each row becomes one table object whose parent is this schema.
                            tables.add(new RedshiftSharedTable(this, resultSet));
                        }
                    }
                }
            } catch (SQLException e) {
                throw new DBDatabaseException(e, getDataSource());
            }
            tableCache = new ListCache<>(tables);
        }
    }

    @Override
    public List<? extends DBSObject> getChildren(DBRProgressMonitor monitor) throws DBException {
        // Delegates to getTables, so children come only from the cached list, unlike the database,
        // which asks its cache for all objects.
        return getTables(monitor);
    }

    @Override
    public DBSObject getChild(DBRProgressMonitor monitor, String childName) throws DBException {
        // Unlike RedshiftSharedDatabase.getChild, this respects force-cache usage, and finds no
        // child if tables were never read.
        if (!monitor.isForceCacheUsage()) {
            readTables(monitor);
        }
        return tableCache == null ? null : tableCache.getObject(monitor, this, childName);
    }

    @Override
    public Class<? extends DBSObject> getPrimaryChildType(DBRProgressMonitor monitor) throws DBException {
        return RedshiftSharedTable.class;
    }

    @Override
    public void cacheStructure(DBRProgressMonitor monitor, int scope) throws DBException {
        // The scope argument is ignored. This only makes sure the table list is loaded.
        readTables(monitor);
    }
}
