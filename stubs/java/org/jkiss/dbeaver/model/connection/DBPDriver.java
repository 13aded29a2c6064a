// Stand-in for the host application's interface org.jkiss.dbeaver.model.connection.DBPDriver.
package org.jkiss.dbeaver.model.connection;

public interface DBPDriver {
}
