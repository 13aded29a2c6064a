// Stand-in for the host application's interface org.jkiss.dbeaver.model.exec.jdbc.JDBCPreparedStatement.
package org.jkiss.dbeaver.model.exec.jdbc;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public interface JDBCPreparedStatement extends PreparedStatement, JDBCStatement {
    @Override
    JDBCResultSet executeQuery() throws SQLException;
}
