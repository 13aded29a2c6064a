// Stand-in for the host application's interface org.jkiss.dbeaver.model.exec.DBCSession.
package org.jkiss.dbeaver.model.exec;

import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBCSession extends AutoCloseable {
    DBRProgressMonitor getProgressMonitor();

    @Override
    void close();
}
