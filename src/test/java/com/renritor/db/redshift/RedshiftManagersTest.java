/*
 * Checks the SQL that RedshiftUserManager and RedshiftGroupManager queue for create, change,
 * rename and drop. It also checks two adapters that act on the server: the password manager and
 * the session manager. The manager tests queue actions in one DBECommandContext and compare the
 * scripts of its persist actions, in order. The adapter tests check their effect over plain JDBC.
 */
package com.renritor.db.redshift;

import static com.renritor.db.redshift.StandInServer.MONITOR;
import static com.renritor.db.redshift.StandInServer.URL;
import static com.renritor.db.redshift.StandInServer.dropRole;
import static com.renritor.db.redshift.StandInServer.openAsSuperuser;
import static com.renritor.db.redshift.StandInServer.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.renritor.db.redshift.edit.RedshiftGroupManager;
import com.renritor.db.redshift.edit.RedshiftUserManager;
import com.renritor.db.redshift.model.RedshiftDataSource;
import com.renritor.db.redshift.model.RedshiftDatabase;
import com.renritor.db.redshift.model.RedshiftGroup;
import com.renritor.db.redshift.model.RedshiftUser;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.postgresql.model.session.PostgreSession;
import org.jkiss.dbeaver.model.access.DBAUserPasswordManager;
import org.jkiss.dbeaver.model.admin.sessions.DBAServerSessionManager;
import org.jkiss.dbeaver.model.edit.DBECommandContext;
import org.jkiss.dbeaver.model.edit.DBEPersistAction;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.DBUtils;
import org.junit.jupiter.api.Test;

class RedshiftManagersTest {

    /**
     * Scripts are kept in the order getPersistActions returns them, so each assertion on the list
     * also checks order.
     */
    private static List<String> scripts(DBECommandContext context) throws DBException {
        return context.getPersistActions(MONITOR).stream().map(DBEPersistAction::getScript).collect(Collectors.toList());
    }

    @Test
    void userEditorWritesCreateChangeRenameAndDropSql() throws Exception {
        RedshiftDatabase database = (RedshiftDatabase) openAsSuperuser().getDefaultInstance();
        RedshiftUserManager manager = new RedshiftUserManager();
        DBECommandContext context = new DBECommandContext();
        RedshiftUser user = manager.createNewObject(MONITOR, context, database, null, Map.of());
        // A user created under a group gets the same default name, and its expected CREATE names
        // no group.
        RedshiftUser inGroup = manager.createNewObject(MONITOR, context, new RedshiftGroup(database, "g"), null, Map.of());
        // The quote must come out doubled, as 'it''s', in the CREATE script.
        inGroup.setPassword("it's");
        inGroup.setCreateDatabase(true);
        inGroup.setSuperUser(true);
        // Zero stays a real limit, giving CONNECTION LIMIT 0 rather than UNLIMITED.
        inGroup.setConnLimit(0);
        // The ALTER repeats the flags and the limit but leaves the password out.
        manager.changeObject(context, inGroup, Map.of());
        manager.renameObject(context, user, Map.of(), "renamed_user");
        // The drop still names "New User", so renameObject only queues the rename and leaves the
        // object's name unchanged; the new name needs no quotes.
        manager.deleteObject(context, user, Map.of());
        assertEquals(List.of(
            "CREATE USER \"New User\" NOCREATEDB NOCREATEUSER CONNECTION LIMIT UNLIMITED",
            "CREATE USER \"New User\" CREATEDB CREATEUSER CONNECTION LIMIT 0 PASSWORD 'it''s'",
            "ALTER USER \"New User\" CREATEDB CREATEUSER CONNECTION LIMIT 0",
            "ALTER USER \"New User\" RENAME TO renamed_user",
            "DROP USER \"New User\""), scripts(context));
        // A String parent, which is neither the database nor a group, must make createNewObject
        // throw.
        assertThrows(DBException.class, () -> manager.createNewObject(MONITOR, context, "schema", null, Map.of()));
    }

    @Test
    void groupEditorWritesCreateRenameAndDropSql() throws Exception {
        RedshiftDatabase database = (RedshiftDatabase) openAsSuperuser().getDefaultInstance();
        RedshiftGroupManager manager = new RedshiftGroupManager();
        DBECommandContext context = new DBECommandContext();
        // The default name new_group needs no quotes, while "Sales Team", with a space and
        // capitals, is quoted in the rename.
        RedshiftGroup group = manager.createNewObject(MONITOR, context, database, null, Map.of());
        manager.renameObject(context, group, Map.of(), "Sales Team");
        manager.deleteObject(context, group, Map.of());
        assertEquals(List.of("CREATE GROUP new_group", "ALTER GROUP new_group RENAME TO \"Sales Team\"", "DROP GROUP new_group"),
            scripts(context));
    }

    @Test
    void passwordManagerChangesThePasswordOnTheServer() throws Exception {
        // Drops any pw_user left by an earlier run, then creates it with the old password.
        sql(dropRole("pw_user"), "CREATE USER pw_user PASSWORD 'Old-pass1'");
        // The new password contains a quote, so this also checks that it is escaped on its way to
        // the server.
        openAsSuperuser().getAdapter(DBAUserPasswordManager.class).changeUserPassword(MONITOR, "pw_user", "New'pass2", "Old-pass1");
        DriverManager.getConnection(URL, "pw_user", "New'pass2").close();
        // The old password must now fail, which proves the change reached the server.
        assertThrows(SQLException.class, () -> DriverManager.getConnection(URL, "pw_user", "Old-pass1"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void sessionManagerListsEachSessionOnceWithItsLatestQuery() throws Exception {
        RedshiftDataSource dataSource = openAsSuperuser();
        // other opens a second backend whose pid must also be listed, and session stays open so
        // its own pid is a live session too.
        try (Connection other = DriverManager.getConnection(URL, "postgres", "");
             DBCSession session = DBUtils.openMetaSession(MONITOR, dataSource, "Read sessions");
             ResultSet pid = ((JDBCSession) session).createStatement().executeQuery("SELECT pg_backend_pid()");
             ResultSet otherPid = other.createStatement().executeQuery("SELECT pg_backend_pid()")) {
            pid.next();
            otherPid.next();
            int ownPid = pid.getInt(1);
            // Two queries go in for this session's pid. 'select 2' starts and ends a minute after
            // 'select 1', so the latest by either time is 'select 2'.
            sql("DELETE FROM stl_query WHERE pid = " + ownPid,
                "INSERT INTO stl_query (pid, querytxt, starttime, endtime) VALUES" +
                    " (" + ownPid + ", 'select 1', now() - interval '2 minutes', now() - interval '1 minute')," +
                    " (" + ownPid + ", 'select 2', now() - interval '1 minute', now())");
            List<PostgreSession> sessions = dataSource.getAdapter(DBAServerSessionManager.class).getSessions(session, Map.of());
            List<Integer> pids = sessions.stream().map(PostgreSession::getPid).collect(Collectors.toList());
            // Two stl_query rows share ownPid, yet each pid must appear only once.
            assertEquals(pids.stream().distinct().collect(Collectors.toList()), pids);
            assertEquals("select 2", sessions.stream().filter(s -> s.getPid() == ownPid).findFirst().orElseThrow().getBriefQuery());
            // No query rows were inserted here for the other pid, so its brief query must be null.
            // If that session were missing, indexOf would give -1 and get(-1) would throw.
            assertEquals(null, sessions.get(pids.indexOf(otherPid.getInt(1))).getBriefQuery());
        }
    }
}
