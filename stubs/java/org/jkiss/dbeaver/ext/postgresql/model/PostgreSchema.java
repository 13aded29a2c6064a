// Stand-in for the host application's class org.jkiss.dbeaver.ext.postgresql.model.PostgreSchema.
package org.jkiss.dbeaver.ext.postgresql.model;

import java.sql.SQLException;

import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.struct.DBSObject;

public class PostgreSchema implements PostgreObject {
    private final PostgreDatabase database;
    private final String name;

    /**
     * The result set is ignored here, whereas the host's schema reads its oid, owner and other
     * fields from it.
     */
    public PostgreSchema(PostgreDatabase database, String name, JDBCResultSet resultSet) throws SQLException {
        this.database = database;
        this.name = name;
    }

    public PostgreSchema(PostgreDatabase database, String name, PostgreRole owner) {
        this.database = database;
        this.name = name;
    }

    @Override
    public PostgreDataSource getDataSource() {
        return database.getDataSource();
    }

    @Override
    public PostgreDatabase getDatabase() {
        return database;
    }

    @Override
    public String getName() {
        return name;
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
        return true;
    }
}
