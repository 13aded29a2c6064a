// Stand-in for the host application's enum org.jkiss.dbeaver.ext.postgresql.model.PostgrePrivilegeType.
package org.jkiss.dbeaver.ext.postgresql.model;

public enum PostgrePrivilegeType {
    SELECT,
    INSERT,
    UPDATE,
    DELETE,
    TRUNCATE,
    REFERENCES,
    TRIGGER,
    CREATE,
    CONNECT,
    TEMPORARY,
    EXECUTE,
    USAGE,
    RULE
}
