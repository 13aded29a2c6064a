// Stand-in for the host application's interface org.jkiss.dbeaver.model.struct.DBSObject.
package org.jkiss.dbeaver.model.struct;

import org.jkiss.dbeaver.model.DBPDataSource;

public interface DBSObject {
    String getName();

    String getDescription();

    DBSObject getParentObject();

    DBPDataSource getDataSource();

    boolean isPersisted();
}
