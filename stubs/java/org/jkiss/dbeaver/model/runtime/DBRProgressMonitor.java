// Stand-in for the host application's interface org.jkiss.dbeaver.model.runtime.DBRProgressMonitor.
package org.jkiss.dbeaver.model.runtime;

public interface DBRProgressMonitor {
    default boolean isForceCacheUsage() {
        return false;
    }
}
