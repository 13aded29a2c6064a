// Stand-in for the host application's interface org.jkiss.dbeaver.model.admin.sessions.DBAServerSessionManager.
package org.jkiss.dbeaver.model.admin.sessions;

import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.exec.DBCSession;

public interface DBAServerSessionManager<SESSION_TYPE> {
    List<SESSION_TYPE> getSessions(DBCSession session, Map<String, Object> options) throws DBException;
}
