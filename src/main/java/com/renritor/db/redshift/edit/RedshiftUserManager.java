/*
 * Turns edits of database users into CREATE USER, ALTER USER, rename and DROP USER statements for
 * the object editor. A new user is attached to a database, reached either directly or through a
 * group, and starts with a placeholder name. Create and alter both pass through addUserOptions,
 * which writes every option clause from the user's current fields, so an alter restates all
 * options and not only the changed ones. Users are tracked in the owning database's role cache.
 */
package com.renritor.db.redshift.edit;

import com.renritor.db.redshift.model.RedshiftDatabase;
import com.renritor.db.redshift.model.RedshiftGroup;
import com.renritor.db.redshift.model.RedshiftUser;

import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.edit.DBECommandContext;
import org.jkiss.dbeaver.model.edit.DBEObjectRenamer;
import org.jkiss.dbeaver.model.edit.DBEPersistAction;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.impl.edit.SQLDatabasePersistAction;
import org.jkiss.dbeaver.model.impl.sql.edit.SQLObjectEditor;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.sql.SQLUtils;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.cache.DBSObjectCache;
import org.jkiss.utils.CommonUtils;

public class RedshiftUserManager
    extends SQLObjectEditor<RedshiftUser, RedshiftDatabase>
    implements DBEObjectRenamer<RedshiftUser> {

    public RedshiftUserManager() {
    }

    @Override
    protected RedshiftUser createDatabaseObject(
            DBRProgressMonitor monitor,
            DBECommandContext context,
            Object container,
            Object copyFrom,
            Map<String, Object> options) throws DBException {
        // A group is accepted as container by stepping up to its database; any other container,
        // null included because instanceof is false for null, is rejected with a DBException.
        RedshiftDatabase dbContainer = null;
        if (container instanceof RedshiftGroup) {
            dbContainer = ((RedshiftGroup) container).getDatabase();
        } else if (container instanceof RedshiftDatabase) {
            dbContainer = (RedshiftDatabase) container;
        } else {
            throw new DBException("Operation not supported for container type " + container);
        }
        // Every new user gets the same placeholder name, whatever copyFrom holds.
        return new RedshiftUser(dbContainer, "New User", "");
    }

    @Override
    protected void addObjectCreateActions(
            DBRProgressMonitor monitor,
            DBCExecutionContext executionContext,
            List<DBEPersistAction> actions,
            ObjectCreateCommand command,
            Map<String, Object> options) throws DBException {
        RedshiftUser user = command.getObject();
        StringBuilder sql = new StringBuilder("CREATE USER " + DBUtils.getQuotedIdentifier(user));
        // Passing true lets addUserOptions add the password clause, which only a create carries.
        addUserOptions(sql, user, true);
        actions.add(new SQLDatabasePersistAction("Create user", sql.toString()));
    }

    @Override
    protected void addObjectModifyActions(
            DBRProgressMonitor monitor,
            DBCExecutionContext executionContext,
            List<DBEPersistAction> actions,
            ObjectChangeCommand command,
            Map<String, Object> options) throws DBException {
        RedshiftUser user = command.getObject();
        StringBuilder sql = new StringBuilder("ALTER USER " + DBUtils.getQuotedIdentifier(user));
        // Passing false keeps the password out of the ALTER statement, so this code never changes
        // a password.
        addUserOptions(sql, user, false);
        actions.add(new SQLDatabasePersistAction("Alter user", sql.toString()));
    }

    @Override
    protected void addObjectDeleteActions(
            DBRProgressMonitor monitor,
            DBCExecutionContext executionContext,
            List<DBEPersistAction> actions,
            ObjectDeleteCommand command,
            Map<String, Object> options) throws DBException {
        RedshiftUser user = command.getObject();
        actions.add(new SQLDatabasePersistAction("Drop user", "DROP USER " + DBUtils.getQuotedIdentifier(user)));
    }

    @Override
    protected void addObjectRenameActions(
            DBRProgressMonitor monitor,
            DBCExecutionContext executionContext,
            List<DBEPersistAction> actions,
            ObjectRenameCommand command,
            Map<String, Object> options) {
        RedshiftUser user = command.getObject();
        DBPDataSource dataSource = user.getDataSource();
        // The old and new names come from the command rather than from the object, and each is
        // quoted for the user's data source.
        actions.add(new SQLDatabasePersistAction("Rename user", "ALTER USER "
                + DBUtils.getQuotedIdentifier(dataSource, command.getOldName()) + " RENAME TO "
                + DBUtils.getQuotedIdentifier(dataSource, command.getNewName())));
    }

    @Override
    public long getMakerOptions(DBPDataSource dataSource) {
        return 4L;
    }

    @Override
    public DBSObjectCache<? extends DBSObject, RedshiftUser> getObjectsCache(RedshiftUser object) {
        // Users are looked up in the role cache of the owning database, not in a cache of their
        // own.
        return object.getDatabase().getRoleCache();
    }

    @Override
    public void renameObject(DBECommandContext commandContext, RedshiftUser object, Map<String, Object> options, String newName)
            throws DBException {
        this.processObjectRename(commandContext, object, options, newName);
    }

    /**
     * Appends option clauses in a fixed order: the create-database right, the superuser right as
     * CREATEUSER, the connection limit, then the password on create only. Each of the first three
     * always writes either its positive or its negative form. For example, createDatabase false,
     * superUser true, connLimit -1 and create false give NOCREATEDB CREATEUSER CONNECTION LIMIT
     * UNLIMITED.
     */
    private void addUserOptions(StringBuilder sql, RedshiftUser user, boolean create) {
        if (user.isCreateDatabase()) {
            sql.append(" CREATEDB");
        } else {
            sql.append(" NOCREATEDB");
        }

        if (user.isSuperUser()) {
            sql.append(" CREATEUSER");
        } else {
            sql.append(" NOCREATEUSER");
        }
        // Zero counts as a real limit and gives CONNECTION LIMIT 0; only a negative value means
        // unlimited.
        if (user.getConnLimit() >= 0) {
            sql.append(" CONNECTION LIMIT ").append(user.getConnLimit());
        } else {
            sql.append(" CONNECTION LIMIT UNLIMITED");
        }
        // The password is skipped when it is null or empty; otherwise it is written as a string
        // literal quoted by the rules of the user's data source.
        if (create && CommonUtils.isNotEmpty(user.getPassword())) {
            sql.append(" PASSWORD ").append(SQLUtils.quoteString(user, user.getPassword()));
        }
    }

}
