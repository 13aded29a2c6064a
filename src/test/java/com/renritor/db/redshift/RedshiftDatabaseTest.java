package com.renritor.db.redshift;

import static com.renritor.db.redshift.StandInServer.MONITOR;
import static com.renritor.db.redshift.StandInServer.configuration;
import static com.renritor.db.redshift.StandInServer.dropRole;
import static com.renritor.db.redshift.StandInServer.names;
import static com.renritor.db.redshift.StandInServer.open;
import static com.renritor.db.redshift.StandInServer.openAsSuperuser;
import static com.renritor.db.redshift.StandInServer.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renritor.db.redshift.model.RedshiftDatabase;
import com.renritor.db.redshift.model.RedshiftDatashare;
import com.renritor.db.redshift.model.RedshiftDatashareObjectType;
import com.renritor.db.redshift.model.RedshiftGroup;
import com.renritor.db.redshift.model.RedshiftRole;
import com.renritor.db.redshift.model.RedshiftUser;

import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.ext.postgresql.model.PostgrePrivilege;
import org.jkiss.dbeaver.ext.postgresql.model.PostgrePrivilegeGrant;
import org.jkiss.dbeaver.ext.postgresql.model.PostgreRoleReference;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RedshiftDatabaseTest {

    @BeforeAll
    static void createObjects() throws Exception {
        // Order matters here. Users must exist before CREATE GROUP lists them, and the table must
        // exist before its GRANT. Each DELETE clears rows an earlier run left, so the INSERT after
        // it gives exactly the rows the tests count. Consumers and objects are inserted out of
        // name order, and TRUNCATE is granted although no expected DDL shows it.
        sql("DROP TABLE IF EXISTS public.db_orders", dropRole("db_team"), dropRole("db_analyst"), dropRole("db_limited"), dropRole("db_plain"),
            "CREATE USER db_limited PASSWORD 'Limited1' CREATEDB CONNECTION LIMIT 3",
            "CREATE USER db_plain PASSWORD 'Plain1'",
            "CREATE GROUP db_team WITH USER db_plain, db_limited",
            "CREATE ROLE db_analyst",
            "DELETE FROM pg_catalog.standin_redshift_roles WHERE role_name = 'db_analyst'",
            "INSERT INTO pg_catalog.standin_redshift_roles VALUES ('db_analyst', 'postgres', 'ext-7')",
            "CREATE TABLE public.db_orders (id int)",
            "GRANT SELECT, INSERT, TRUNCATE ON public.db_orders TO db_team, db_analyst",
            "GRANT USAGE ON SCHEMA public TO db_analyst",
            "DELETE FROM svv_datashares WHERE share_name LIKE 'db_%'",
            "INSERT INTO svv_datashares (share_name, share_type) VALUES ('db_out', 'OUTBOUND'), ('db_in', 'INBOUND')",
            "DELETE FROM svv_datashare_consumers WHERE share_name = 'db_out'",
            "INSERT INTO svv_datashare_consumers (share_name, consumer_account, consumer_namespace) VALUES" +
                " ('db_out', '111', 'ns-b'), ('db_out', '222', 'ns-a')",
            "DELETE FROM svv_datashare_objects WHERE share_name = 'db_out'",
            "INSERT INTO svv_datashare_objects (share_name, object_type, object_name) VALUES ('db_out', 'table', 'public.t2')," +
                " ('db_out', 'schema', 'public'), ('db_out', 'table', 'public.t1'), ('db_out', 'late binding view', 'public.v')");
    }

    /**
     * Each call builds a new superuser data source, so no test reads caches that another test
     * filled.
     */
    private static RedshiftDatabase database() throws Exception {
        return (RedshiftDatabase) openAsSuperuser().getDefaultInstance();
    }

    @Test
    void datasharesGiveTheirConsumersAndObjects() throws Exception {
        RedshiftDatabase database = database();
        List<String> datashares = names(database.getDatashares(MONITOR));
        // Every db_% share except these two was deleted, so no other name can sort between them:
        // db_in must sit directly before db_out, whatever other shares surround them.
        assertTrue(datashares.indexOf("db_in") >= 0 && datashares.indexOf("db_in") + 1 == datashares.indexOf("db_out"));
        assertFalse(database.getDatashare(MONITOR, "db_in").isOutBound());
        RedshiftDatashare out = database.getDatashare(MONITOR, "db_out");
        assertTrue(out.isOutBound());
        // The consumers were inserted as ns-b then ns-a, so they must come back sorted by
        // namespace, with ns-a first and carrying account 222.
        assertEquals(List.of("ns-a", "ns-b"), names(out.getConsumers(MONITOR)));
        assertEquals("222", out.getConsumers(MONITOR).get(0).getConsumerAccount());
        // Objects come back sorted by name whatever the insert order. The table filter keeps only
        // public.t1 and public.t2, and index 3 is public.v, a late binding view expected to map to
        // unknown.
        assertEquals(List.of("public", "public.t1", "public.t2", "public.v"), names(out.getObjects(MONITOR)));
        assertEquals(List.of("public.t1", "public.t2"), names(out.getObjects(MONITOR, RedshiftDatashareObjectType.table)));
        assertEquals(RedshiftDatashareObjectType.unknown, out.getObjects(MONITOR).get(3).getObjectType());
    }

    @Test
    void usersComeWithTheirLimitForASuperuserAndWithoutForAnOrdinaryUser() throws Exception {
        RedshiftDatabase database = database();
        RedshiftUser limited = (RedshiftUser) database.getRoleCache().getObject(MONITOR, database, "db_limited");
        assertEquals(3, limited.getConnLimit());
        assertTrue(limited.isCreateDatabase());
        assertFalse(limited.isSuperUser());
        // db_plain was created with no limit, which reads as -1.
        assertEquals(-1, ((RedshiftUser) database.getRoleCache().getObject(MONITOR, database, "db_plain")).getConnLimit());
        assertTrue(((RedshiftUser) database.getRoleCache().getObject(MONITOR, database, "postgres")).isSuperUser());

        // Seen as db_plain, db_limited's limit reads -1 while CREATEDB still reads true, so only
        // the limit is hidden from an ordinary user.
        RedshiftDatabase asPlain = (RedshiftDatabase) open(configuration("db_plain", "Plain1")).getDefaultInstance();
        RedshiftUser seen = (RedshiftUser) asPlain.getRoleCache().getObject(MONITOR, asPlain, "db_limited");
        assertEquals(-1, seen.getConnLimit());
        assertTrue(seen.isCreateDatabase());
    }

    @Test
    void groupsHaveTheirMembersAndDefinition() throws Exception {
        RedshiftGroup group = database().getGroup(MONITOR, "db_team");
        // The group was created listing db_plain before db_limited, so the expected list shows
        // members sorted by name.
        assertEquals(List.of("db_limited", "db_plain"), names(group.getGroupUsers()));
        String ddl = group.getObjectDefinitionText(MONITOR, Map.of());
        // This is a regular expression: ' +' allows any run of spaces after USER, and members are
        // joined by a bare comma. Only INSERT and SELECT appear, although TRUNCATE was also
        // granted.
        assertTrue(ddl.matches("CREATE GROUP db_team WITH USER +db_limited,db_plain;\n" +
            "GRANT INSERT, SELECT ON TABLE public.db_orders TO GROUP db_team;"), ddl);
    }

    @Test
    void rolesHaveTheirPrivilegesAndDefinition() throws Exception {
        RedshiftRole role = database().getRole(MONITOR, "db_analyst");
        // Both values come from the row createObjects inserted into
        // pg_catalog.standin_redshift_roles.
        assertEquals("ext-7", role.getExternalID());
        assertEquals("postgres", role.getRoleOwner());
        List<PostgrePrivilege> privileges = role.getPrivileges(MONITOR, true);
        // With true as the second argument, the schema grant must come before the table grant, and
        // the DDL below follows the same order.
        assertEquals(List.of(PostgrePrivilegeGrant.Kind.SCHEMA, PostgrePrivilegeGrant.Kind.TABLE),
            privileges.stream().map(PostgrePrivilege::getKind).toList());
        assertEquals("CREATE ROLE db_analyst EXTERNALID \"ext-7\";\n" +
            "GRANT USAGE ON SCHEMA public TO ROLE db_analyst;\n" +
            "GRANT INSERT, SELECT ON TABLE public.db_orders TO ROLE db_analyst;", role.getObjectDefinitionText(MONITOR, Map.of()));
    }

    @Test
    void roleReferencesFindUsersGroupsAndRoles() throws Exception {
        RedshiftDatabase database = database();
        // A null type finds a user, GROUP in upper case finds a group, and role in lower case
        // finds a role; schema, which is no kind of role, must throw.
        assertInstanceOf(RedshiftUser.class, database.getRoleByReference(MONITOR, new PostgreRoleReference("db_plain", null)));
        assertInstanceOf(RedshiftGroup.class, database.getRoleByReference(MONITOR, new PostgreRoleReference("db_team", "GROUP")));
        assertInstanceOf(RedshiftRole.class, database.getRoleByReference(MONITOR, new PostgreRoleReference("db_analyst", "role")));
        assertThrows(UnsupportedOperationException.class,
            () -> database.getRoleByReference(MONITOR, new PostgreRoleReference("db_team", "schema")));
    }

    @Test
    void groupsAndRolesAreEmptyWithoutPrivilegeToReadThem() throws Exception {
        // Without SELECT on pg_group and svv_roles, db_plain must get empty lists rather than an
        // exception; the finally block restores the grant for the other tests.
        sql("REVOKE SELECT ON pg_catalog.pg_group, pg_catalog.svv_roles FROM PUBLIC");
        try {
            RedshiftDatabase asPlain = (RedshiftDatabase) open(configuration("db_plain", "Plain1")).getDefaultInstance();
            assertEquals(List.of(), asPlain.getGroups(MONITOR));
            assertEquals(List.of(), asPlain.getRoles(MONITOR));
        } finally {
            sql("GRANT SELECT ON pg_catalog.pg_group, pg_catalog.svv_roles TO PUBLIC");
        }
    }
}
