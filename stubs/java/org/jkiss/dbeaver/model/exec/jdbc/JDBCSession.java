// Stand-in for the host application's interface org.jkiss.dbeaver.model.exec.jdbc.JDBCSession: a
// session on the data source's JDBC connection. Closing it leaves the connection open.
package org.jkiss.dbeaver.model.exec.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

import org.jkiss.dbeaver.model.exec.DBCSession;

public interface JDBCSession extends DBCSession, Connection {
    @Override
    JDBCPreparedStatement prepareStatement(String sql) throws SQLException;

    @Override
    void close();
}
