// Stand-in for the host application's data source container: the saved connection that the host
// hands to the provider, with its configuration and navigator filters.
package org.jkiss.dbeaver.model;

import java.util.HashMap;
import java.util.Map;

import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.DBSObjectFilter;

public class DBPDataSourceContainer {
    private final DBPConnectionConfiguration configuration;
    private final Map<Class<?>, DBSObjectFilter> filters = new HashMap<>();

    public DBPDataSourceContainer(DBPConnectionConfiguration configuration) {
        this.configuration = configuration;
    }

    public DBPConnectionConfiguration getActualConnectionConfiguration() {
        return configuration;
    }

    /**
     * Only the type is used here; the host also weighs parentObject and firstMatch.
     */
    public DBSObjectFilter getObjectFilter(Class<?> type, DBSObject parentObject, boolean firstMatch) {
        return filters.get(type);
    }

    public void setObjectFilter(Class<?> type, DBSObjectFilter filter) {
        filters.put(type, filter);
    }
}
