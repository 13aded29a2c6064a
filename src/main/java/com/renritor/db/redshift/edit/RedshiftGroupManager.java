/*
 * Builds the SQL that creates, renames and drops database groups for the object editor to run. A
 * new group gets the fixed default name inside its database container. Each edit becomes one
 * persist action holding a single statement. The cached group list comes from the owning database,
 * so a group object must already know its database when any of these methods run.
 */
package com.renritor.db.redshift.edit;

import com.renritor.db.redshift.model.RedshiftDataSource;
import com.renritor.db.redshift.model.RedshiftDatabase;
import com.renritor.db.redshift.model.RedshiftGroup;

import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.postgresql.model.PostgreDatabase;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.edit.DBECommandContext;
import org.jkiss.dbeaver.model.edit.DBEObjectRenamer;
import org.jkiss.dbeaver.model.edit.DBEPersistAction;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.impl.edit.SQLDatabasePersistAction;
import org.jkiss.dbeaver.model.impl.sql.edit.SQLObjectEditor;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.cache.DBSObjectCache;

public class RedshiftGroupManager extends SQLObjectEditor<RedshiftGroup, RedshiftDatabase>
implements DBEObjectRenamer<RedshiftGroup> {

    /**
     * Default name for every new group; getBaseObjectName and createDatabaseObject both return it,
     * so a group left unrenamed is created under this name.
     */
    public static final String GROUP_BASE_NAME = "new_group";

    @Override
    public long getMakerOptions(DBPDataSource dataSource) {
        return 1L;
    }

    @Override
    public DBSObjectCache<? extends DBSObject, RedshiftGroup> getObjectsCache(RedshiftGroup object)
    {
        // Group edits are tracked against the group cache of the database the group belongs to.
        return object.getDatabase().getGroupCache();
    }

    @Override
    public void renameObject(DBECommandContext commandContext, RedshiftGroup object, Map<String, Object> options, String newName)
            throws DBException {
        this.processObjectRename(commandContext, object, options, newName);
    }

    protected String getBaseObjectName() {
        return GROUP_BASE_NAME;
    }

    @Override
    protected RedshiftGroup createDatabaseObject(DBRProgressMonitor monitor, DBECommandContext context, Object container, Object copyFrom,
            Map<String, Object> options) {
        // The container is cast to PostgreDatabase, so any other container type fails with a
        // ClassCastException; copyFrom and options are ignored, and the name is always the
        // default.
        return new RedshiftGroup((PostgreDatabase) container, GROUP_BASE_NAME);
    }

    @Override
    protected void addObjectCreateActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext, List<DBEPersistAction> actions,
            ObjectCreateCommand command, Map<String, Object> options) {
        actions.add(new SQLDatabasePersistAction(
                "Create group", 
                "CREATE GROUP " + DBUtils.getQuotedIdentifier(command.getObject())));
    }

    @Override
    protected void addObjectRenameActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext, List<DBEPersistAction> actions,
            ObjectRenameCommand command, Map<String, Object> options) {
        RedshiftGroup group = command.getObject();
        RedshiftDataSource dataSource = group.getDataSource();
        // Both names come from the command and are quoted for the group's data source; for
        // example, old name sales and new name sales_eu give ALTER GROUP sales RENAME TO sales_eu
        // when neither name needs quoting.
        actions.add(new SQLDatabasePersistAction("Rename group", "ALTER GROUP "
                + DBUtils.getQuotedIdentifier(dataSource, command.getOldName()) + " RENAME TO "
                + DBUtils.getQuotedIdentifier(dataSource, command.getNewName())));
    }

    @Override
    protected void addObjectDeleteActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext, List<DBEPersistAction> actions,
            ObjectDeleteCommand command, Map<String, Object> options) {
        // Dropping is one statement naming the group's quoted identifier; nothing here changes the
        // users that belong to the group.
        actions.add(new SQLDatabasePersistAction(
                "Drop group", 
                "DROP GROUP " + DBUtils.getQuotedIdentifier(command.getObject())));        
    }
}
