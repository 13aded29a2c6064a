// Stand-in for the host application's interface org.jkiss.dbeaver.model.exec.DBCExecutionContext.
package org.jkiss.dbeaver.model.exec;

public interface DBCExecutionContext {
}
