// Stand-in for the host application's class org.jkiss.dbeaver.ext.postgresql.model.PostgreDatabase:
// a database with its role cache and its schema list.
package org.jkiss.dbeaver.ext.postgresql.model;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCStatement;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCUtils;
import org.jkiss.dbeaver.model.impl.jdbc.cache.JDBCObjectCache;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;

public abstract class PostgreDatabase implements PostgreObject {
    private final PostgreDataSource dataSource;
    private String name;
    private long oid;
    protected PostgreDatabase sharedInstance;
    private PostgreDatabaseJDBCObjectCache<? extends PostgreRole> roleCache;
    private final SchemaCache schemaCache = new SchemaCache();

    protected PostgreDatabase(DBRProgressMonitor monitor, PostgreDataSource dataSource, ResultSet dbResult) throws DBException {
        this.dataSource = dataSource;
        loadInfo(dbResult);
    }

    protected PostgreDatabase(DBRProgressMonitor monitor, PostgreDataSource dataSource, String name) throws DBException {
        this.dataSource = dataSource;
        this.name = name;
    }

    protected PostgreDatabase(DBRProgressMonitor monitor, PostgreDataSource dataSource, String name, PostgreRole owner,
            String templateName, PostgreTablespace tablespace, PostgreCharset encoding) throws DBException {
        // This stub ignores owner, template, tablespace and encoding, whereas the host's
        // constructor keeps them on the new database.
        this(monitor, dataSource, name);
    }

    protected void loadInfo(ResultSet dbResult) {
        // This stub reads only oid and datname, whereas the host's loadInfo also reads the owner,
        // the encoding and other pg_database columns.
        oid = JDBCUtils.safeGetLong(dbResult, "oid");
        name = JDBCUtils.safeGetString(dbResult, "datname");
    }

    @Override
    public PostgreDataSource getDataSource() {
        return dataSource;
    }

    @Override
    public PostgreDatabase getDatabase() {
        return this;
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
        return dataSource;
    }

    @Override
    public boolean isPersisted() {
        return true;
    }

    protected abstract PostgreDatabaseJDBCObjectCache<? extends PostgreRole> createRoleCache();

    @SuppressWarnings("unchecked")
    public <T extends PostgreRole> PostgreDatabaseJDBCObjectCache<T> getRoleCache() {
        if (roleCache == null) {
            roleCache = createRoleCache();
        }
        return (PostgreDatabaseJDBCObjectCache<T>) roleCache;
    }

    public Collection<? extends PostgreRole> getUsers(DBRProgressMonitor monitor) throws DBException {
        return getRoleCache().getAllObjects(monitor, this);
    }

    /**
     * The stand-in has one connection, to the default database, so there is nothing to check.
     */
    public void checkInstanceConnection(DBRProgressMonitor monitor) throws DBException {
    }

    public abstract PostgreSchema createSchemaImpl(PostgreDatabase owner, String name, JDBCResultSet resultSet) throws SQLException;

    public abstract PostgreSchema createSchemaImpl(PostgreDatabase owner, String name, PostgreRole postgreRole);

    public List<PostgreSchema> getSchemas(DBRProgressMonitor monitor) throws DBException {
        return schemaCache.getAllObjects(monitor, this);
    }

    public DBSObject refreshObject(DBRProgressMonitor monitor) throws DBException {
        getRoleCache().clearCache();
        schemaCache.clearCache();
        return this;
    }

    public abstract static class PostgreDatabaseJDBCObjectCache<OBJECT extends DBSObject> extends JDBCObjectCache<PostgreDatabase, OBJECT> {
    }

    /**
     * Schemas of the connected database, read from pg_namespace.
     */
    static class SchemaCache extends PostgreDatabaseJDBCObjectCache<PostgreSchema> {
        @Override
        protected JDBCStatement prepareObjectsStatement(JDBCSession session, PostgreDatabase owner) throws SQLException {
            // This stub lists every schema with no description join and no schema filter, unlike
            // the host's schema cache.
            return session.prepareStatement("SELECT n.oid, n.* FROM pg_catalog.pg_namespace n ORDER BY n.nspname");
        }

        @Override
        protected PostgreSchema fetchObject(JDBCSession session, PostgreDatabase owner, JDBCResultSet resultSet) throws SQLException {
            return owner.createSchemaImpl(owner, resultSet.getString("nspname"), resultSet);
        }
    }
}
