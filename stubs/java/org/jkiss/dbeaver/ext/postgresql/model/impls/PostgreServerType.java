// Stand-in for the host application's class org.jkiss.dbeaver.ext.postgresql.model.impls.PostgreServerType.
package org.jkiss.dbeaver.ext.postgresql.model.impls;

public class PostgreServerType {
    private final String id;
    private final boolean supportsRoles;

    public PostgreServerType(String id, boolean supportsRoles) {
        this.id = id;
        this.supportsRoles = supportsRoles;
    }

    public String getId() {
        return id;
    }

    public boolean supportsRoles() {
        return supportsRoles;
    }
}
