/*
 * Represents a database created from a Redshift datashare, read from a catalog row that gives its
 * id, name and options, and exposes its shared schemas as navigable children. The options text is
 * parsed as JSON, with a regex fallback that recovers only the datashare name. That name links the
 * database back to its datashare through the owning database. Schemas are loaded lazily into a
 * list cache on the first read, and refreshObject drops the cache so the next read queries again.
 */
package com.renritor.db.redshift.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.StringReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jkiss.dbeaver.DBDatabaseException;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.ext.postgresql.model.PostgreDataSource;
import org.jkiss.dbeaver.ext.postgresql.model.PostgreDatabase;
import org.jkiss.dbeaver.ext.postgresql.model.PostgreObject;
import org.jkiss.dbeaver.model.DBPRefreshableObject;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.data.json.JSONUtils;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCUtils;
import org.jkiss.dbeaver.model.meta.Association;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.DBSObjectContainer;
import org.jkiss.dbeaver.model.struct.cache.ListCache;
import org.jkiss.utils.CommonUtils;

public class RedshiftSharedDatabase implements PostgreObject, DBSObjectContainer, DBPRefreshableObject {
    private static final Log log = Log.getLog(RedshiftSharedDatabase.class);
    /**
     * A single Gson instance is shared by all instances of this class to parse database_options.
     */
    private static final Gson OPTIONS_PARSER = new GsonBuilder().create();

    private final RedshiftDataSource dataSource;
    private final RedshiftDatabase ownerDatabase;
    private final long dbId;
    private final String name;
    /**
     * Never null after construction: it holds either the parsed options, a one-entry map from the
     * fallback, or an empty immutable map.
     */
    private Map<String, Object> databaseOptions;
    /**
     * Null means the schemas have not been read since construction or since the last refresh.
     */
    private ListCache<RedshiftSharedDatabase, RedshiftSharedSchema> schemaCache = null;

    public RedshiftSharedDatabase(RedshiftDataSource dataSource, RedshiftDatabase ownerDatabase, ResultSet dbResult) {
        this.dataSource = dataSource;
        this.ownerDatabase = ownerDatabase;
        this.dbId = JDBCUtils.safeGetLong(dbResult, "oid");
        this.name = JDBCUtils.safeGetString(dbResult, "datname");

        String databaseOptionsString = JDBCUtils.safeGetString(dbResult, "database_options");
        if (!CommonUtils.isEmpty(databaseOptionsString)) {
            try {
                this.databaseOptions = JSONUtils.parseMap(OPTIONS_PARSER, new StringReader(databaseOptionsString));
            } catch (Exception e) {
                log.debug("Error parsing datashare options as JSON: " + e.getMessage());
                // Fallback for text that is not valid JSON. It looks for a quoted datashare_name
                // with no spaces around the colon and a value made only of word characters, so
                // "datashare_name":"sales_share" yields sales_share, while a value containing a
                // hyphen or a space does not match.
                Matcher matcher = Pattern.compile("\"datashare_name\":\"([\\w]+)\"").matcher(databaseOptionsString);
                if (matcher.find()) {
                    String shareName = matcher.group(1);
                    if (shareName != null) {
                        this.databaseOptions = new HashMap<>();
                        this.databaseOptions.put("datashare_name", shareName);
                    }
                }
            }
        }

        // Covers an empty column and a failed parse that found no name, in which case
        // getDatashareName returns null.
        if (this.databaseOptions == null) {
            this.databaseOptions = Collections.emptyMap();
        }
    }

    @Override
    public DBSObject getParentObject() {
        // The navigator parent is the data source, while getDatabase returns the owning database.
        return dataSource;
    }

    @Override
    public PostgreDataSource getDataSource() {
        return dataSource;
    }

    @Override
    public PostgreDatabase getDatabase() {
        return ownerDatabase;
    }

    @Property(viewable = true, order = 1)
    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Property(viewable = false, order = 10)
    public long getObjectId() {
        return dbId;
    }

    @Override
    public boolean isPersisted() {
        return true;
    }

    @Property(viewable = true, order = 2)
    public RedshiftDatashare getDatashare(DBRProgressMonitor monitor) throws DBException {
        // The datashare is looked up by name on the owning database. If no datashare name was
        // parsed, null is passed as the name.
        return ownerDatabase.getDatashare(monitor, this.getDatashareName());
    }

    @Property(viewable = true, order = 5)
    public Map<String, Object> getDatabaseOptions() {
        return databaseOptions;
    }

    public String getDatashareName() {
        return (String) databaseOptions.get("datashare_name");
    }

    @Override
    public DBSObject refreshObject(DBRProgressMonitor monitor) throws DBException {
        // Only the schema cache is dropped. The name and options read at construction keep their
        // values.
        schemaCache = null;
        return this;
    }

    @Association
    public List<RedshiftSharedSchema> getSchemas(DBRProgressMonitor monitor) throws DBException {
        // Under force-cache usage nothing is read, so this returns null if the schemas were never
        // loaded.
        if (!monitor.isForceCacheUsage()) {
            readSchemas(monitor);
        }
        return schemaCache == null ? null : schemaCache.getCachedObjects();
    }

    /**
     * Does nothing once the cache exists. The list is built in full before it is cached, so an SQL
     * failure, rethrown as a database exception, leaves the cache null and the next call queries
     * again.
     */
    public void readSchemas(DBRProgressMonitor monitor) throws DBException {
        if (schemaCache == null) {
            List<RedshiftSharedSchema> schemas = new ArrayList<>();
            try (JDBCSession session = (JDBCSession) DBUtils.openMetaSession(monitor, getDataSource(), "Read shared schemas")) {
                try (PreparedStatement dbStat = session.prepareStatement(
                        "SELECT * FROM pg_catalog.svv_redshift_schemas\n" +
                                "WHERE database_name=? AND schema_type='shared'")) {
                    dbStat.setString(1, getName());
                    try (ResultSet resultSet = dbStat.executeQuery()) {
                        while (resultSet.next()) {
                            schemas.add(new RedshiftSharedSchema(this, resultSet));
                        }
                    }
                }
            } catch (SQLException e) {
                throw new DBDatabaseException(e, getDataSource());
            }
            schemaCache = new ListCache<>(schemas);
        }
    }

    @Override
    public List<RedshiftSharedSchema> getChildren(DBRProgressMonitor monitor) throws DBException {
        if (!monitor.isForceCacheUsage()) {
            readSchemas(monitor);
        }
        // Unlike getSchemas, this asks the cache for all objects through the monitor rather than
        // returning only what is already cached.
        return schemaCache == null ? null : schemaCache.getAllObjects(monitor, this);
    }

    @Override
    public RedshiftSharedSchema getChild(DBRProgressMonitor monitor, String childName) throws DBException {
        // Unlike getSchemas, this reads even when force-cache usage is set; only a null monitor
        // skips the read, and then finds no child if schemas were never read.
        if (monitor != null) {
            readSchemas(monitor);
        }
        return schemaCache == null ? null : schemaCache.getObject(monitor, this, childName);
    }

    @Override
    public Class<? extends DBSObject> getPrimaryChildType(DBRProgressMonitor monitor) throws DBException {
        return RedshiftSharedSchema.class;
    }

    @Override
    public void cacheStructure(DBRProgressMonitor monitor, int scope) throws DBException {
        // The scope argument is ignored. Only the schema list is loaded, not the tables of each
        // schema.
        readSchemas(monitor);
    }
}
