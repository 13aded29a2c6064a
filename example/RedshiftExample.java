/*
 * Connects to a Redshift server through RedshiftDataSourceProvider and prints the object tree a
 * navigator would show. It prints the databases with their shared schemas and tables, then the
 * default database's schemas, datashares, users, groups and roles, and last the server sessions.
 * One DBPConnectionConfiguration is built from system properties with defaults and wrapped in a
 * container, and the provider opens a data source from it. initialize is called on that data
 * source before any child is read, and every later call passes the same monitor.
 */
import com.renritor.db.redshift.RedshiftDataSourceProvider;
import com.renritor.db.redshift.model.RedshiftDataSource;
import com.renritor.db.redshift.model.RedshiftDatabase;
import com.renritor.db.redshift.model.RedshiftDatashare;
import com.renritor.db.redshift.model.RedshiftGroup;
import com.renritor.db.redshift.model.RedshiftRole;
import com.renritor.db.redshift.model.RedshiftSharedDatabase;
import com.renritor.db.redshift.model.RedshiftSharedSchema;
import com.renritor.db.redshift.model.RedshiftSharedTable;
import com.renritor.db.redshift.model.RedshiftUser;

import org.jkiss.dbeaver.ext.postgresql.model.PostgreRole;
import org.jkiss.dbeaver.ext.postgresql.model.PostgreSchema;
import org.jkiss.dbeaver.ext.postgresql.model.session.PostgreSession;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.admin.sessions.DBAServerSessionManager;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;

import java.util.Map;

/**
 * Plays the host application: opens the stand-in Redshift server through the plug-in's provider
 * and prints what the navigator would show. Connection settings can be changed with the system
 * properties redshift.host, redshift.port, redshift.database, redshift.user, redshift.password.
 */
public class RedshiftExample {

    public static void main(String[] args) throws Exception {
        DBPConnectionConfiguration configuration = new DBPConnectionConfiguration();
        configuration.setHostName(System.getProperty("redshift.host", "127.0.0.1"));
        configuration.setHostPort(System.getProperty("redshift.port", "5439"));
        configuration.setDatabaseName(System.getProperty("redshift.database", "dev"));
        configuration.setUserName(System.getProperty("redshift.user", "postgres"));
        configuration.setUserPassword(System.getProperty("redshift.password", ""));
        // This provider property makes the data source list every non-template database, not only
        // the configured one. Without it, the data source test finds only dev among the regular
        // databases.
        configuration.setProviderProperty("@dbeaver-show-non-default-db@", "true");

        // Overrides nothing, so every monitor method keeps the interface defaults. The data source
        // test overrides isForceCacheUsage on the same interface to read from caches only.
        DBRProgressMonitor monitor = new DBRProgressMonitor() { };
        RedshiftDataSource dataSource = new RedshiftDataSourceProvider().openDataSource(monitor, new DBPDataSourceContainer(configuration));
        dataSource.initialize(monitor);

        System.out.println("Databases (datashares supported: " + dataSource.supportsRedshiftDatashare() + ")");
        // Children mix regular databases and databases created from datashares. The data source
        // test shows the shared ones listed after the regular ones.
        for (DBSObject child : dataSource.getChildren(monitor)) {
            // The shared check has to come first, because the else branch casts every other child
            // to RedshiftDatabase.
            if (child instanceof RedshiftSharedDatabase) {
                RedshiftSharedDatabase shared = (RedshiftSharedDatabase) child;
                System.out.println("  " + shared.getName() + " [shared from datashare " + shared.getDatashareName() + "]");
                for (RedshiftSharedSchema schema : shared.getSchemas(monitor)) {
                    System.out.println("    schema " + schema.getName());
                    for (RedshiftSharedTable table : schema.getTables(monitor)) {
                        System.out.println("      " + table.getTableType() + " " + table.getName());
                    }
                }
            } else {
                // A system database, such as padb_harvest in the data source test, gets a [system]
                // suffix.
                System.out.println("  " + child.getName() + (((RedshiftDatabase) child).isSystem() ? " [system]" : ""));
            }
        }

        // Cast to RedshiftDatabase to reach getDatashares, getGroups and getRoles, which are
        // called on that type below.
        RedshiftDatabase database = (RedshiftDatabase) dataSource.getDefaultInstance();
        System.out.println("Default database " + database.getName());
        for (PostgreSchema schema : database.getSchemas(monitor)) {
            System.out.println("  schema " + schema.getName());
        }
        for (RedshiftDatashare datashare : database.getDatashares(monitor)) {
            // isOutBound alone picks the label, so any datashare that is not outbound prints as
            // inbound.
            System.out.println("  datashare " + datashare.getName() + (datashare.isOutBound() ? " (outbound)" : " (inbound)"));
            datashare.getConsumers(monitor).forEach(c -> System.out.println("    consumer " + c.getConsumerAccount() + " " + c.getName()));
            datashare.getObjects(monitor).forEach(o -> System.out.println("    " + o.getObjectType() + " " + o.getName()));
        }
        for (PostgreRole role : database.getUsers(monitor)) {
            // getUsers is typed as PostgreRole, so each role is cast to RedshiftUser to read its
            // superuser, createdb and connection-limit values. A limit of -1 means no limit was
            // set.
            RedshiftUser user = (RedshiftUser) role;
            System.out.println("  user " + user.getName() + (user.isSuperUser() ? " superuser" : "") +
                (user.isCreateDatabase() ? " createdb" : "") + " connection limit " + user.getConnLimit());
        }
        for (RedshiftGroup group : database.getGroups(monitor)) {
            // Definition text can span several lines. Replacing each newline indents the
            // continuation lines by four spaces under the group line.
            System.out.println("  group: " + group.getObjectDefinitionText(monitor, Map.of()).replace("\n", "\n    "));
        }
        for (RedshiftRole role : database.getRoles(monitor)) {
            System.out.println("  role: " + role.getObjectDefinitionText(monitor, Map.of()).replace("\n", "\n    "));
        }

        System.out.println("Server sessions");
        // The meta session is opened in try-with-resources, so it is closed once the sessions have
        // been printed. The session manager reads through it.
        try (DBCSession session = DBUtils.openMetaSession(monitor, dataSource, "Read sessions")) {
            @SuppressWarnings("unchecked")
            DBAServerSessionManager<PostgreSession> sessionManager = dataSource.getAdapter(DBAServerSessionManager.class);
            for (PostgreSession serverSession : sessionManager.getSessions(session, Map.of())) {
                // When the brief query is null, the line shows only pid, user and database.
                System.out.println("  " + serverSession.getPid() + " " + serverSession.getUser() + "@" + serverSession.getDb() +
                    (serverSession.getBriefQuery() == null ? "" : ": " + serverSession.getBriefQuery()));
            }
        }
    }
}
