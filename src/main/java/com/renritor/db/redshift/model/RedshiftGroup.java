/*
 * Models a Redshift user group: the result-set constructor reads the group's id, name and member
 * id array, and resolves each member id against the database's user list to fill groupUsers. Those
 * members then go into the generated CREATE GROUP statement, which is followed by the permission
 * text that the permission-owner base appends. Refreshing clears the member list and then
 * delegates to the base refresh.
 */
package com.renritor.db.redshift.model;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.ext.postgresql.model.PostgreDatabase;
import org.jkiss.dbeaver.ext.postgresql.model.PostgreRole;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCUtils;
import org.jkiss.dbeaver.model.meta.Association;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.utils.CommonUtils;

public class RedshiftGroup extends RedshiftPermissionOwner {
    private static final Log log = Log.getLog(RedshiftGroup.class);

    /**
     * Filled only by loadInfo and emptied by refreshObject. getGroupUsers returns this list
     * itself, so callers see later changes to it.
     */
    private final List<RedshiftUser> groupUsers = new ArrayList<>();

    public RedshiftGroup(PostgreDatabase database, String name) {
        super(database, name, null, false);
    }

    public RedshiftGroup(DBRProgressMonitor monitor, PostgreDatabase database, ResultSet dbResult) throws SQLException {
        super(database, dbResult);
        this.loadInfo(monitor, dbResult);
    }

    protected void loadInfo(ResultSet dbResult) { }

    protected void loadInfo(DBRProgressMonitor monitor, ResultSet dbResult) {
        persisted = true;
        oid = JDBCUtils.safeGetLong(dbResult, "grosysid");
        name = JDBCUtils.safeGetString(dbResult, "groname");
        Object array = JDBCUtils.safeGetArray(dbResult, "grolist");
        // Members are resolved only when the driver returns grolist as an Integer array. Any other
        // type, including null for a group with no members, leaves the list empty.
        if (array instanceof Integer[]) {
            Integer[] usersIDs = (Integer[]) array;
            try {
                Collection<? extends PostgreRole> users = this.getDatabase().getUsers(monitor);
                // This is a nested scan over all users for each id, so its cost is ids times
                // users, and an id that matches no user is skipped. For example, grolist {100,
                // 999} with only user 100 known adds one member.
                for (Integer id : usersIDs) {
                    for (PostgreRole user : users) {
                        if (user.getObjectId() == id) {
                            groupUsers.add((RedshiftUser) user);
                        }
                    }
                }
            } catch (DBException e) {
                // A failed user lookup is only logged, so the group still loads, just without
                // members.
                log.debug("Can't read users list for group " + this.name);
            }
        }
    }

    public String getSpecificRoleType() {
        return "GROUP";
    }

    @Association
    public List<RedshiftUser> getGroupUsers() {
        return groupUsers;
    }

    @Override
    public String getObjectDefinitionText(DBRProgressMonitor monitor, Map<String, Object> options) throws DBException {
        StringBuilder sql = new StringBuilder("CREATE GROUP " + DBUtils.getQuotedIdentifier(this));
        // With no members the WITH USER clause is left out, and the text is just the CREATE GROUP
        // clause and a semicolon.
        if (!CommonUtils.isEmpty(groupUsers)) {
            sql.append(" WITH USER ");
            StringJoiner joiner = new StringJoiner(",", " ", "");
            // Each member name is quoted and the names are joined with commas, after the single
            // leading space the joiner adds as its prefix.
            groupUsers.forEach(e -> joiner.add(DBUtils.getQuotedIdentifier(e)));
            sql.append(joiner);
        };

        sql.append(";");
        this.addPermissionsToDefinition(monitor, sql, options);
        return sql.toString();
    }

    @Override
    public DBSObject refreshObject(DBRProgressMonitor monitor) {
        // loadInfo only ever adds to this list, so it is cleared here before the base refresh
        // runs.
        groupUsers.clear();
        return super.refreshObject(monitor);
    }
}
