// Stand-in for the host application's interface org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet.
package org.jkiss.dbeaver.model.exec.jdbc;

import java.sql.ResultSet;

public interface JDBCResultSet extends ResultSet {
}
