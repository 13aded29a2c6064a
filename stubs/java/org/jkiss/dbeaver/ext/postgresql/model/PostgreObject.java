// Stand-in for the host application's interface org.jkiss.dbeaver.ext.postgresql.model.PostgreObject.
package org.jkiss.dbeaver.ext.postgresql.model;

import org.jkiss.dbeaver.model.struct.DBSObject;

public interface PostgreObject extends DBSObject {
    @Override
    PostgreDataSource getDataSource();

    PostgreDatabase getDatabase();
}
