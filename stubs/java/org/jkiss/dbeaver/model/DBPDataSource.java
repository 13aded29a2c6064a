// Stand-in for the host application's interface org.jkiss.dbeaver.model.DBPDataSource.
package org.jkiss.dbeaver.model;

import org.jkiss.dbeaver.model.struct.DBSObject;

public interface DBPDataSource extends DBSObject {
}
