// Stand-in for the host application's interface org.jkiss.dbeaver.model.exec.jdbc.JDBCStatement.
package org.jkiss.dbeaver.model.exec.jdbc;

import java.sql.SQLException;
import java.sql.Statement;

public interface JDBCStatement extends Statement {
    JDBCResultSet executeQuery() throws SQLException;
}
