/*
 * Plugs Redshift into the PostgreSQL provider: the superclass is given RedshiftDataSource as its
 * data source class, and each open call builds a new RedshiftDataSource from the monitor and
 * container.
 */
package com.renritor.db.redshift;

import com.renritor.db.redshift.model.RedshiftDataSource;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.postgresql.PostgreDataSourceProvider;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class RedshiftDataSourceProvider extends PostgreDataSourceProvider {

    public RedshiftDataSourceProvider() {
        super(RedshiftDataSource.class);
    }

    @Override
    public RedshiftDataSource openDataSource(DBRProgressMonitor monitor, DBPDataSourceContainer container)
        throws DBException
    {
        return new RedshiftDataSource(monitor, container);
    }

    @Override
    public boolean supportsNativeClients() {
        return false;
    }
}
