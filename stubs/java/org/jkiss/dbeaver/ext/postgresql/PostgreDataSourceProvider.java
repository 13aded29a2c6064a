// Stand-in for the host application's class org.jkiss.dbeaver.ext.postgresql.PostgreDataSourceProvider.
package org.jkiss.dbeaver.ext.postgresql;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.postgresql.model.PostgreDataSource;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public abstract class PostgreDataSourceProvider {
    protected PostgreDataSourceProvider(Class<? extends PostgreDataSource> dataSourceClass) {
    }

    public abstract DBPDataSource openDataSource(DBRProgressMonitor monitor, DBPDataSourceContainer container) throws DBException;

    public abstract boolean supportsNativeClients();
}
