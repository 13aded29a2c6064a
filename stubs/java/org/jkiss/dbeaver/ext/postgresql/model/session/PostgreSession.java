// Stand-in for the host application's class org.jkiss.dbeaver.ext.postgresql.model.session.PostgreSession:
// one row of the session manager's query.
package org.jkiss.dbeaver.ext.postgresql.model.session;

import java.sql.ResultSet;
import java.sql.SQLException;

public class PostgreSession {
    private final int pid;
    private final String user;
    private final String db;
    private final String query;

    public PostgreSession(ResultSet dbResult) throws SQLException {
        pid = dbResult.getInt("pid");
        user = dbResult.getString("usename");
        db = dbResult.getString("datname");
        query = dbResult.getString("query");
    }

    public int getPid() {
        return pid;
    }

    public String getUser() {
        return user;
    }

    public String getDb() {
        return db;
    }

    public String getBriefQuery() {
        return query;
    }
}
