// Stand-in for the host application's interface org.jkiss.dbeaver.model.DBPDataSourceURLProvider.
package org.jkiss.dbeaver.model;

import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;

public interface DBPDataSourceURLProvider {
    String getConnectionURL(DBPDriver driver, DBPConnectionConfiguration connectionInfo);
}
