// Stand-in for the host application's class org.jkiss.dbeaver.ext.postgresql.model.PostgreRoleReference:
// a role named in a privilege or an ACL, with its type (empty, "group" or "role").
package org.jkiss.dbeaver.ext.postgresql.model;

public class PostgreRoleReference {
    private final String roleName;
    private final String roleType;

    public PostgreRoleReference(String roleName, String roleType) {
        this.roleName = roleName;
        this.roleType = roleType;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleType() {
        return roleType;
    }
}
