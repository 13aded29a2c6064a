// Stand-in for the host application's class org.jkiss.dbeaver.ext.postgresql.model.PostgrePrivilege:
// the privileges one role holds on one object, ordered by schema and object name.
package org.jkiss.dbeaver.ext.postgresql.model;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class PostgrePrivilege implements Comparable<PostgrePrivilege> {
    private static final Comparator<PostgrePrivilege> ORDER = Comparator
        .comparing(PostgrePrivilege::getSchemaName, Comparator.nullsFirst(Comparator.naturalOrder()))
        .thenComparing(PostgrePrivilege::getObjectName, Comparator.nullsFirst(Comparator.naturalOrder()));

    private final PostgrePrivilegeGrant.Kind kind;
    private final String schemaName;
    private final String objectName;
    private final List<PostgrePrivilegeType> privileges = new ArrayList<>();

    public PostgrePrivilege(PostgrePrivilegeGrant.Kind kind, String schemaName, String objectName) {
        this.kind = kind;
        this.schemaName = schemaName;
        this.objectName = objectName;
    }

    public PostgrePrivilegeGrant.Kind getKind() {
        return kind;
    }

    public String getSchemaName() {
        return schemaName;
    }

    /**
     * Null for a schema privilege.
     */
    public String getObjectName() {
        return objectName;
    }

    public List<PostgrePrivilegeType> getPrivileges() {
        return privileges;
    }

    @Override
    public int compareTo(PostgrePrivilege other) {
        return ORDER.compare(this, other);
    }
}
