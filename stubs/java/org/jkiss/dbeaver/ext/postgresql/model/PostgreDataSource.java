// Stand-in for the host application's class org.jkiss.dbeaver.ext.postgresql.model.PostgreDataSource:
// one JDBC connection to the configured server, and the database list read through it.
package org.jkiss.dbeaver.ext.postgresql.model;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.DBDatabaseException;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.postgresql.PostgreUtils;
import org.jkiss.dbeaver.ext.postgresql.model.impls.PostgreServerType;
import org.jkiss.dbeaver.ext.postgresql.model.impls.PostgreServerTypeRegistry;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.cache.SimpleObjectCache;

public abstract class PostgreDataSource implements DBPDataSource {
    private final DBPDataSourceContainer container;
    private final SimpleObjectCache<PostgreDataSource, PostgreDatabase> databases = new SimpleObjectCache<>();
    private PostgreDatabase defaultInstance;
    private Connection connection;

    protected PostgreDataSource(DBRProgressMonitor monitor, DBPDataSourceContainer container) throws DBException {
        this.container = container;
    }

    public DBPDataSourceContainer getContainer() {
        return container;
    }

    public PostgreServerType getType() {
        // This stub always gives the postgresql server type, whereas the host's PostgreDataSource
        // takes its server type from the connection's driver.
        return PostgreServerTypeRegistry.getInstance().getServerType("postgresql");
    }

    public PostgreServerType getServerType() {
        return getType();
    }

    public Connection getConnection() {
        return connection;
    }

    protected abstract boolean isReadDatabaseList(DBPConnectionConfiguration configuration);

    protected abstract PreparedStatement prepareReadDatabaseListStatement(DBRProgressMonitor monitor, Connection bootstrapConnection,
            DBPConnectionConfiguration configuration) throws SQLException;

    public abstract PostgreDatabase createDatabaseImpl(DBRProgressMonitor monitor, ResultSet dbResult) throws DBException;

    public abstract PostgreDatabase createDatabaseImpl(DBRProgressMonitor monitor, String name) throws DBException;

    public abstract PostgreDatabase createDatabaseImpl(DBRProgressMonitor monitor, String name, PostgreRole owner, String templateName,
            PostgreTablespace tablespace, PostgreCharset encoding) throws DBException;

    public abstract PostgrePrivilegeType[] computeSupportedPrivilegeTypes();

    /**
     * Connects to the configured database, reads the database list and picks the configured
     * database as the default instance.
     */
    public void initialize(DBRProgressMonitor monitor) throws DBException {
        DBPConnectionConfiguration configuration = container.getActualConnectionConfiguration();
        String defaultName = PostgreUtils.getDatabaseNameFromConfiguration(configuration);
        List<PostgreDatabase> databaseList = new ArrayList<>();
        try {
            // This stub always connects through DriverManager with a standard PostgreSQL URL,
            // whatever driver the container names, whereas the host's data source connects through
            // the container's driver.
            connection = DriverManager.getConnection(
                "jdbc:postgresql://" + configuration.getHostName() + ":" + configuration.getHostPort() + "/" + defaultName,
                configuration.getUserName(), configuration.getUserPassword());
            if (isReadDatabaseList(configuration)) {
                try (PreparedStatement dbStat = prepareReadDatabaseListStatement(monitor, connection, configuration);
                     ResultSet dbResult = dbStat.executeQuery()) {
                    while (dbResult.next()) {
                        databaseList.add(createDatabaseImpl(monitor, dbResult));
                    }
                }
            }
        } catch (SQLException e) {
            throw new DBDatabaseException(e, this);
        }
        databases.setCache(databaseList);
        defaultInstance = databases.getObject(monitor, this, defaultName);
        if (defaultInstance == null) {
            defaultInstance = createDatabaseImpl(monitor, defaultName);
            databaseList.add(defaultInstance);
            databases.setCache(databaseList);
        }
    }

    public PostgreDatabase getDefaultInstance() {
        return defaultInstance;
    }

    public List<? extends DBSObject> getChildren(DBRProgressMonitor monitor) {
        return databases.getCachedObjects();
    }

    public DBSObject getChild(DBRProgressMonitor monitor, String childName) {
        return databases.getObject(monitor, this, childName);
    }

    @SuppressWarnings("unchecked")
    public <T> T getAdapter(Class<T> adapter) {
        // This stub returns only the data source itself. The host's PostgreDataSource also hands
        // out helper objects for other adapter classes, such as its session manager.
        return adapter.isInstance(this) ? (T) this : null;
    }

    @Override
    public String getName() {
        return container.getActualConnectionConfiguration().getHostName();
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public DBSObject getParentObject() {
        return null;
    }

    @Override
    public DBPDataSource getDataSource() {
        return this;
    }

    @Override
    public boolean isPersisted() {
        return true;
    }
}
