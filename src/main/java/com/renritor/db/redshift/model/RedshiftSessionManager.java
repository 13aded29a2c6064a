/*
 * Adapts the PostgreSQL session manager to Redshift. The session read query joins active sessions
 * to logged queries, so a process can appear once for each query it ran, and getSessions then
 * thins out those duplicate rows by process id.
 */
package com.renritor.db.redshift.model;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.postgresql.model.PostgreDataSource;
import org.jkiss.dbeaver.ext.postgresql.model.session.PostgreSession;
import org.jkiss.dbeaver.ext.postgresql.model.session.PostgreSessionManager;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.utils.CommonUtils;

public class RedshiftSessionManager extends PostgreSessionManager {
    public RedshiftSessionManager(PostgreDataSource dataSource) {
        super(dataSource);
    }

    @Override
    public List<PostgreSession> getSessions(DBCSession session, Map<String, Object> options) throws DBException {
        // A pid is recorded only once one of its rows has a non-empty brief query, and only later
        // rows for a recorded pid are dropped. For example, if pid 7 has rows q2 then q1, q2 is
        // kept and q1 removed, and an earlier row for pid 7 with empty query text is kept as well.
        Set<Integer> sessionIds = new HashSet<>();
        List<PostgreSession> sessions = super.getSessions(session, options);
        for (Iterator<PostgreSession> iter = sessions.iterator(); iter.hasNext(); ) {
            PostgreSession next = iter.next();
            if (sessionIds.contains(next.getPid())) {
                iter.remove();
            } else if (!CommonUtils.isEmpty(next.getBriefQuery())) {
                sessionIds.add(next.getPid());
            }
        }
        return sessions;
    }

    @Override
    public String generateSessionReadQuery(Map<String, Object> options) {
        return "select s.process AS pid,\n" +
                "       s.user_name AS usename,\n" +
                "       s.db_name AS datname,\n" +
                "       q.querytxt AS query,\n" +
                "       q.starttime AS query_start,\n" +
                "       q.endtime AS query_end,\n" +
                "       NULL as client_hostname, NULL as client_addr, NULL as client_port\n" +
                "from stv_sessions s\n" +
                "left join stl_query q on s.process = q.pid\n" +
                "ORDER BY endtime desc";
    }
}
