// Stand-in for the host application's class org.jkiss.dbeaver.ext.postgresql.model.impls.PostgreServerTypeRegistry:
// the server types the host registers, here PostgreSQL's and Redshift's.
package org.jkiss.dbeaver.ext.postgresql.model.impls;

import java.util.List;

public class PostgreServerTypeRegistry {
    private static final PostgreServerTypeRegistry INSTANCE = new PostgreServerTypeRegistry();

    private final List<PostgreServerType> serverTypes = List.of(
        new PostgreServerType("postgresql", true),
        new PostgreServerType("redshift", true));

    public static PostgreServerTypeRegistry getInstance() {
        return INSTANCE;
    }

    public PostgreServerType getServerType(String id) {
        return serverTypes.stream().filter(type -> type.getId().equals(id)).findFirst().orElse(null);
    }
}
