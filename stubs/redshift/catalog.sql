-- Part of the stand-in Redshift server (stubs/redshift/server): the Amazon
-- Redshift catalog objects that the plug-in reads and PostgreSQL 15 lacks,
-- with Redshift's names, columns and column types, all in pg_catalog.
-- Installed into template1, so every database created later has them.
--
-- Views over PostgreSQL's own catalog where PostgreSQL holds the facts;
-- empty plain tables where it holds none (tests and runs fill them).
--
-- Users, groups and roles. Redshift has users, groups and roles as different
-- things; PostgreSQL only has roles. The stand-in's convention:
--   USER  = a LOGIN role;
--   ROLE  = a NOLOGIN role with a row in pg_catalog.standin_redshift_roles
--           (which holds the Redshift-only facts: owner name, external id);
--   GROUP = any other NOLOGIN role, except PostgreSQL's predefined pg_* roles.
-- So: CREATE USER u PASSWORD '...'; CREATE GROUP g WITH USER u;
--     CREATE ROLE r; INSERT INTO pg_catalog.standin_redshift_roles VALUES ('r', 'postgres', NULL);

SET allow_system_table_mods = on;

------------------------------------------------------------------------------
-- Stand-in records (plain tables)

-- Which databases were made from a datashare, and their options (JSON text).
CREATE TABLE pg_catalog.standin_datashare_databases (
    database_name    character varying(128) NOT NULL,
    database_options character varying(128)
);

-- Which NOLOGIN roles are Redshift roles (not groups), with Redshift-only facts.
CREATE TABLE pg_catalog.standin_redshift_roles (
    role_name   character varying(128) NOT NULL,
    role_owner  character varying(128),
    external_id character varying(128)
);

-- Kind of each PostgreSQL role by the convention above ('user','group','role').
CREATE VIEW pg_catalog.standin_redshift_identities AS
SELECT r.oid AS identity_oid,
       r.rolname::character varying(128) AS identity_name,
       (CASE WHEN r.rolcanlogin THEN 'user'
             WHEN s.role_name IS NOT NULL THEN 'role'
             ELSE 'group' END)::character varying(128) AS identity_type
  FROM pg_catalog.pg_roles r
  LEFT JOIN pg_catalog.standin_redshift_roles s ON s.role_name = r.rolname
 WHERE r.rolcanlogin OR r.rolname !~ '^pg_';

------------------------------------------------------------------------------
-- Databases, schemas, tables, datashares

CREATE VIEW pg_catalog.svv_redshift_databases AS
SELECT d.datname::character varying(128) AS database_name,
       d.datdba::int4 AS database_owner,
       (CASE WHEN s.database_name IS NULL THEN 'local' ELSE 'shared' END)::character varying(32) AS database_type,
       d.datacl::text::character varying(128) AS database_acl,
       s.database_options::character varying(128) AS database_options,
       'Snapshot Isolation'::character varying(128) AS database_isolation_level
  FROM pg_catalog.pg_database d
  LEFT JOIN pg_catalog.standin_datashare_databases s ON s.database_name = d.datname
 WHERE NOT d.datistemplate;

CREATE TABLE pg_catalog.svv_redshift_schemas (
    database_name character varying(128),
    schema_name   character varying(128),
    schema_owner  int4,
    schema_type   character varying(32),
    schema_acl    character varying(128),
    schema_option character varying(128)
);

CREATE TABLE pg_catalog.svv_redshift_tables (
    database_name character varying(128),
    schema_name   character varying(128),
    table_name    character varying(128),
    table_acl     character varying(128),
    table_type    character varying(128),
    remarks       character varying(128)
);

CREATE TABLE pg_catalog.svv_datashares (
    share_name          character varying(128),
    share_id            int4,
    share_owner         int4,
    source_database     character varying(128),
    consumer_database   character varying(128),
    share_type          character varying(8),     -- 'OUTBOUND' or 'INBOUND'
    createdate          timestamp,
    is_publicaccessible boolean,
    share_acl           character varying(256),
    producer_account    character varying(16),
    producer_namespace  character varying(64),
    managed_by          character varying(64)
);

CREATE TABLE pg_catalog.svv_datashare_consumers (
    share_name         character varying(128),
    consumer_account   character varying(16),
    consumer_namespace character varying(64),
    share_date         timestamp
);

CREATE TABLE pg_catalog.svv_datashare_objects (
    share_type         character varying(8),      -- 'OUTBOUND' or 'INBOUND'
    share_name         character varying(128),
    object_type        character varying(64),     -- 'schema','table','view','function',...
    object_name        character varying(512),
    producer_account   character varying(16),
    producer_namespace character varying(64),
    include_new        boolean
);

------------------------------------------------------------------------------
-- Users, groups, roles

-- Redshift's pg_user has usesysid int4, usecatupd and (in the plug-in's
-- queries) the name current_user_id; the type change needs DROP + CREATE.
-- PostgreSQL's columns keep their order; usecatupd and current_user_id
-- (the session user's id) are added at the end.
DROP VIEW pg_catalog.pg_user;
CREATE VIEW pg_catalog.pg_user AS
SELECT r.rolname AS usename,
       r.oid::int4 AS usesysid,
       r.rolcreatedb AS usecreatedb,
       r.rolsuper AS usesuper,
       r.rolreplication AS userepl,
       r.rolbypassrls AS usebypassrls,
       '********'::text AS passwd,
       r.rolvaliduntil AS valuntil,
       r.rolconfig AS useconfig,
       r.rolsuper AS usecatupd,
       (SELECT s.oid::int4 FROM pg_catalog.pg_roles s WHERE s.rolname = session_user) AS current_user_id
  FROM pg_catalog.pg_roles r
 WHERE r.rolcanlogin;

CREATE VIEW pg_catalog.pg_user_info AS
SELECT r.rolname AS usename,
       r.oid::int4 AS usesysid,
       r.rolcreatedb AS usecreatedb,
       r.rolsuper AS usesuper,
       r.rolsuper AS usecatupd,
       '********'::text AS passwd,
       r.rolvaliduntil AS valuntil,
       r.rolconfig AS useconfig,
       (CASE WHEN r.rolconnlimit = -1 THEN 'UNLIMITED' ELSE r.rolconnlimit::text END) AS useconnlimit
  FROM pg_catalog.pg_roles r
 WHERE r.rolcanlogin;

-- Groups: NOLOGIN roles that are neither Redshift roles nor pg_* roles;
-- grolist lists the member users' ids.
DROP VIEW pg_catalog.pg_group;
CREATE VIEW pg_catalog.pg_group AS
SELECT i.identity_name::name AS groname,
       i.identity_oid::int4 AS grosysid,
       ARRAY(SELECT m.member::int4
               FROM pg_catalog.pg_auth_members m
               JOIN pg_catalog.pg_roles u ON u.oid = m.member AND u.rolcanlogin
              WHERE m.roleid = i.identity_oid
              ORDER BY 1) AS grolist
  FROM pg_catalog.standin_redshift_identities i
 WHERE i.identity_type = 'group';

CREATE VIEW pg_catalog.svv_roles AS
SELECT r.oid::int4 AS role_id,
       s.role_name::character varying(128) AS role_name,
       s.role_owner::character varying(128) AS role_owner,
       s.external_id::character varying(128) AS external_id
  FROM pg_catalog.standin_redshift_roles s
  JOIN pg_catalog.pg_roles r ON r.rolname = s.role_name AND NOT r.rolcanlogin;

------------------------------------------------------------------------------
-- Privileges: explicit ACL entries for real roles (not PUBLIC, not NULL ACLs,
-- not the owner's own entry); admin_option is the grant option.

CREATE VIEW pg_catalog.svv_relation_privileges AS
SELECT n.nspname::character varying(128) AS namespace_name,
       c.relname::character varying(128) AS relation_name,
       a.privilege_type::character varying(32) AS privilege_type,
       i.identity_oid::int4 AS identity_id,
       i.identity_name,
       i.identity_type,
       a.is_grantable AS admin_option
  FROM pg_catalog.pg_class c
  JOIN pg_catalog.pg_namespace n ON n.oid = c.relnamespace
 CROSS JOIN LATERAL pg_catalog.aclexplode(c.relacl) a
  JOIN pg_catalog.standin_redshift_identities i ON i.identity_oid = a.grantee
 WHERE c.relkind IN ('r', 'p', 'v', 'm', 'f') AND a.grantee <> c.relowner;

CREATE VIEW pg_catalog.svv_schema_privileges AS
SELECT n.nspname::character varying(128) AS namespace_name,
       a.privilege_type::character varying(32) AS privilege_type,
       i.identity_oid::int4 AS identity_id,
       i.identity_name,
       i.identity_type,
       a.is_grantable AS admin_option
  FROM pg_catalog.pg_namespace n
 CROSS JOIN LATERAL pg_catalog.aclexplode(n.nspacl) a
  JOIN pg_catalog.standin_redshift_identities i ON i.identity_oid = a.grantee
 WHERE a.grantee <> n.nspowner;

CREATE VIEW pg_catalog.svv_function_privileges AS
SELECT n.nspname::character varying(128) AS namespace_name,
       p.proname::character varying(128) AS function_name,
       pg_catalog.oidvectortypes(p.proargtypes)::character varying(128) AS argument_types,
       a.privilege_type::character varying(32) AS privilege_type,
       i.identity_oid::int4 AS identity_id,
       i.identity_name,
       i.identity_type,
       a.is_grantable AS admin_option
  FROM pg_catalog.pg_proc p
  JOIN pg_catalog.pg_namespace n ON n.oid = p.pronamespace
 CROSS JOIN LATERAL pg_catalog.aclexplode(p.proacl) a
  JOIN pg_catalog.standin_redshift_identities i ON i.identity_oid = a.grantee
 WHERE a.grantee <> p.proowner;

------------------------------------------------------------------------------
-- Sessions and queries

CREATE VIEW pg_catalog.stv_sessions AS
SELECT (a.backend_start AT TIME ZONE 'UTC')::timestamp AS starttime,
       a.pid::int4 AS process,
       a.usename::character varying(50) AS user_name,
       a.datname::character varying(50) AS db_name,
       0::int4 AS timeout_sec
  FROM pg_catalog.pg_stat_activity a
 WHERE a.backend_type = 'client backend';

CREATE TABLE pg_catalog.stl_query (
    userid                     int4,
    query                      int4,
    label                      character varying(320),
    xid                        bigint,
    pid                        int4,
    database                   character varying(32),
    querytxt                   character varying(4000),
    starttime                  timestamp,
    endtime                    timestamp,
    aborted                    int4,
    insert_pristine            int4,
    concurrency_scaling_status int4
);

------------------------------------------------------------------------------

GRANT SELECT ON
    pg_catalog.standin_datashare_databases,
    pg_catalog.standin_redshift_roles,
    pg_catalog.standin_redshift_identities,
    pg_catalog.svv_redshift_databases,
    pg_catalog.svv_redshift_schemas,
    pg_catalog.svv_redshift_tables,
    pg_catalog.svv_datashares,
    pg_catalog.svv_datashare_consumers,
    pg_catalog.svv_datashare_objects,
    pg_catalog.pg_user,
    pg_catalog.pg_user_info,
    pg_catalog.pg_group,
    pg_catalog.svv_roles,
    pg_catalog.svv_relation_privileges,
    pg_catalog.svv_schema_privileges,
    pg_catalog.svv_function_privileges,
    pg_catalog.stv_sessions,
    pg_catalog.stl_query
TO PUBLIC;
