package com.renritor.db.redshift;

import static com.renritor.db.redshift.StandInServer.MONITOR;
import static com.renritor.db.redshift.StandInServer.configuration;
import static com.renritor.db.redshift.StandInServer.names;
import static com.renritor.db.redshift.StandInServer.open;
import static com.renritor.db.redshift.StandInServer.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renritor.db.redshift.model.RedshiftDataSource;
import com.renritor.db.redshift.model.RedshiftDatabase;
import com.renritor.db.redshift.model.RedshiftSharedDatabase;
import com.renritor.db.redshift.model.RedshiftSharedSchema;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.stream.Collectors;

import org.jkiss.dbeaver.ext.postgresql.model.PostgreDatabase;
import org.jkiss.dbeaver.ext.postgresql.model.impls.redshift.RedshiftSchema;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.DBSObjectFilter;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RedshiftDataSourceTest {

    @BeforeAll
    static void createDatabases() throws Exception {
        // "sys:conn" is quoted because of its colon, and is later looked up unquoted as sys:conn.
        // It and padb_harvest are expected to be system databases.
        for (String name : List.of("conn_other", "\"sys:conn\"", "padb_harvest", "conn_shared", "conn_shared_b")) {
            // Dropping first lets the setup repeat on a server that still has these databases.
            sql("DROP DATABASE IF EXISTS " + name, "CREATE DATABASE " + name);
        }
        // The conn_shared_b JSON is not valid, since it ends in a bare bad, yet the last test
        // expects its datashare name conn_share_b. Only sales is typed shared; local_one is typed
        // local.
        sql("DELETE FROM pg_catalog.standin_datashare_databases WHERE database_name LIKE 'conn_shared%'",
            "INSERT INTO pg_catalog.standin_datashare_databases VALUES ('conn_shared', '{\"datashare_name\":\"conn_share\"}')," +
                " ('conn_shared_b', '{\"datashare_name\":\"conn_share_b\", bad}')",
            "DELETE FROM svv_datashares WHERE share_name = 'conn_share'",
            "INSERT INTO svv_datashares (share_name, share_type) VALUES ('conn_share', 'INBOUND')",
            "DELETE FROM pg_catalog.svv_redshift_schemas WHERE database_name = 'conn_shared'",
            "INSERT INTO pg_catalog.svv_redshift_schemas (database_name, schema_name, schema_type) VALUES" +
                " ('conn_shared', 'sales', 'shared'), ('conn_shared', 'local_one', 'local')",
            "DELETE FROM pg_catalog.svv_redshift_tables WHERE database_name = 'conn_shared'",
            "INSERT INTO pg_catalog.svv_redshift_tables (database_name, schema_name, table_name, table_type) VALUES" +
                " ('conn_shared', 'sales', 'orders', 'TABLE'), ('conn_shared', 'sales', 'customers', 'VIEW')");
    }

    /**
     * Keeps only RedshiftDatabase children, so databases created from datashares are dropped here.
     */
    private static List<String> regularNames(RedshiftDataSource dataSource) {
        return dataSource.getChildren(MONITOR).stream().filter(db -> db instanceof RedshiftDatabase)
            .map(DBSObject::getName).collect(Collectors.toList());
    }

    @Test
    void connectListsTheDefaultDatabaseOrEveryNonTemplateOne() throws Exception {
        RedshiftDataSource dataSource = open(configuration("postgres", ""));
        assertTrue(dataSource.supportsRedshiftDatashare());
        // Without the provider property, only the configured database dev is listed.
        assertEquals(List.of("dev"), regularNames(dataSource));
        assertTrue(dataSource.getDefaultInstance().getSchemas(MONITOR).stream().allMatch(s -> s instanceof RedshiftSchema));
        assertTrue(names(dataSource.getDefaultInstance().getSchemas(MONITOR)).contains("public"));

        DBPConnectionConfiguration configuration = configuration("postgres", "");
        configuration.setProviderProperty("@dbeaver-show-non-default-db@", "true");
        List<String> all = regularNames(open(configuration));
        assertTrue(all.containsAll(List.of("conn_other", "dev", "padb_harvest", "postgres", "sys:conn")), all.toString());
        // conn_shared was created as a plain database but is listed as a shared one, so it is
        // absent from the regular names. template1 is excluded as a template.
        assertFalse(all.contains("conn_shared") || all.contains("template1"), all.toString());

        RedshiftDataSource allDataSource = open(configuration);
        assertTrue(((RedshiftDatabase) allDataSource.getChild(MONITOR, "sys:conn")).isSystem());
        assertTrue(((RedshiftDatabase) allDataSource.getChild(MONITOR, "padb_harvest")).isSystem());
        assertFalse(((RedshiftDatabase) allDataSource.getChild(MONITOR, "conn_other")).isSystem());
    }

    @Test
    void withoutTheDatashareViewPadbHarvestIsLeftOutAndNoSharedDatabaseIsRead() throws Exception {
        sql("DROP DATABASE IF EXISTS no_datashare", "CREATE DATABASE no_datashare");
        try (Connection connection = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5439/no_datashare", "postgres", "");
             Statement statement = connection.createStatement()) {
            // Dropping a pg_catalog view requires allow_system_table_mods. The drop affects only
            // no_datashare, which the data source then opens.
            statement.execute("SET allow_system_table_mods = on");
            statement.execute("DROP VIEW pg_catalog.svv_redshift_databases");
        }
        DBPConnectionConfiguration configuration = configuration("postgres", "");
        configuration.setDatabaseName("no_datashare");
        configuration.setProviderProperty("@dbeaver-show-non-default-db@", "true");
        RedshiftDataSource dataSource = open(configuration);
        // Without the view, datashare support is off, conn_shared shows up as an ordinary
        // database, and padb_harvest is hidden.
        assertFalse(dataSource.supportsRedshiftDatashare());
        List<String> all = names(dataSource.getChildren(MONITOR));
        assertTrue(all.containsAll(List.of("no_datashare", "conn_shared", "dev")), all.toString());
        assertFalse(all.contains("padb_harvest"), all.toString());
    }

    @Test
    void databaseFilterMasksAreBoundAsLikeParameters() throws Exception {
        DBPConnectionConfiguration configuration = configuration("postgres", "");
        configuration.setProviderProperty("@dbeaver-show-non-default-db@", "true");
        DBPDataSourceContainer container = new DBPDataSourceContainer(configuration);
        // Traced: conn_* matches conn_other, conn_shared and conn_shared_b, de? matches dev, and
        // *_b excludes conn_shared_b. conn_shared is not a regular database, which leaves
        // conn_other and dev.
        DBSObjectFilter filter = new DBSObjectFilter();
        filter.addInclude("conn_*");
        filter.addInclude("de?");
        filter.addExclude("*_b");
        container.setObjectFilter(PostgreDatabase.class, filter);
        assertEquals(List.of("conn_other", "dev"), regularNames(open(container)));
    }

    @Test
    void sharedDatabasesComeAfterTheRegularOnesWithTheirSchemasAndTables() throws Exception {
        RedshiftDataSource dataSource = open(configuration("postgres", ""));
        List<? extends DBSObject> children = dataSource.getChildren(MONITOR);
        // Regular databases come first, so dev, the only one listed, is at index 0 and the shared
        // databases follow it.
        assertEquals("dev", children.get(0).getName());
        assertTrue(names(children.subList(1, children.size())).containsAll(List.of("conn_shared", "conn_shared_b")));

        RedshiftSharedDatabase shared = (RedshiftSharedDatabase) dataSource.getChild(MONITOR, "conn_shared");
        assertEquals("conn_share", shared.getDatashareName());
        assertEquals("conn_share", shared.getDatashare(MONITOR).getName());
        assertEquals("conn_share_b", ((RedshiftSharedDatabase) dataSource.getChild(MONITOR, "conn_shared_b")).getDatashareName());

        // Right after refreshObject, a lookup of sales with a null monitor gives null; sales
        // appears only once getSchemas reads the schemas.
        shared.refreshObject(MONITOR);
        assertNull(shared.getChild(null, "sales"));
        List<RedshiftSharedSchema> schemas = shared.getSchemas(MONITOR);
        // Only sales, typed shared, is listed, and local_one is left out.
        assertEquals(List.of("sales"), names(schemas));
        // Forcing cache use lets getChild show whether the tables are already loaded, without
        // loading them.
        DBRProgressMonitor cacheOnly = new DBRProgressMonitor() {
            @Override
            public boolean isForceCacheUsage() {
                return true;
            }
        };
        // Before getTables runs, the cache-only lookup of orders finds nothing.
        assertNull(schemas.get(0).getChild(cacheOnly, "orders"));
        // The tables come back as customers then orders, the reverse of their insertion order.
        assertEquals(List.of("customers", "orders"), names(schemas.get(0).getTables(MONITOR)));
        assertEquals("VIEW", schemas.get(0).getTables(MONITOR).get(0).getTableType());
        // Once getTables has loaded the tables, the same cache-only lookup finds orders.
        assertEquals("orders", schemas.get(0).getChild(cacheOnly, "orders").getName());
    }
}
