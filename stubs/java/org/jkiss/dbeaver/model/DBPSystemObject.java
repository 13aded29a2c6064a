// Stand-in for the host application's interface org.jkiss.dbeaver.model.DBPSystemObject.
package org.jkiss.dbeaver.model;

public interface DBPSystemObject {
    boolean isSystem();
}
