// Stand-in for the host application's class org.jkiss.dbeaver.ext.postgresql.model.session.PostgreSessionManager:
// runs the session query on the given session and makes a session per row.
package org.jkiss.dbeaver.ext.postgresql.model.session;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBDatabaseException;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.postgresql.model.PostgreDataSource;
import org.jkiss.dbeaver.model.admin.sessions.DBAServerSessionManager;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;

public abstract class PostgreSessionManager implements DBAServerSessionManager<PostgreSession> {
    private final PostgreDataSource dataSource;

    protected PostgreSessionManager(PostgreDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public abstract String generateSessionReadQuery(Map<String, Object> options);

    @Override
    public List<PostgreSession> getSessions(DBCSession session, Map<String, Object> options) throws DBException {
        List<PostgreSession> sessions = new ArrayList<>();
        try (Statement dbStat = ((JDBCSession) session).createStatement();
             ResultSet dbResult = dbStat.executeQuery(generateSessionReadQuery(options))) {
            while (dbResult.next()) {
                sessions.add(new PostgreSession(dbResult));
            }
        } catch (SQLException e) {
            throw new DBDatabaseException(e, dataSource);
        }
        return sessions;
    }
}
