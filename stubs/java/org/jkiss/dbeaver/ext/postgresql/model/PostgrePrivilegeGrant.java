// Stand-in for the host application's class org.jkiss.dbeaver.ext.postgresql.model.PostgrePrivilegeGrant.
package org.jkiss.dbeaver.ext.postgresql.model;

public class PostgrePrivilegeGrant {
    public enum Kind {
        TABLE,
        SCHEMA,
        FUNCTION
    }
}
