// Stand-in for the host application's class org.jkiss.dbeaver.model.impl.sql.edit.SQLObjectEditor:
// create, change, delete and rename commands that ask the editor for their SQL actions.
package org.jkiss.dbeaver.model.impl.sql.edit;

import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.edit.DBECommandContext;
import org.jkiss.dbeaver.model.edit.DBEPersistAction;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.cache.DBSObjectCache;

public abstract class SQLObjectEditor<OBJECT_TYPE extends DBSObject, CONTAINER_TYPE extends DBSObject> {

    public abstract long getMakerOptions(DBPDataSource dataSource);

    public abstract DBSObjectCache<? extends DBSObject, OBJECT_TYPE> getObjectsCache(OBJECT_TYPE object);

    protected abstract OBJECT_TYPE createDatabaseObject(DBRProgressMonitor monitor, DBECommandContext context, Object container,
            Object copyFrom, Map<String, Object> options) throws DBException;

    protected abstract void addObjectCreateActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext,
            List<DBEPersistAction> actions, ObjectCreateCommand command, Map<String, Object> options) throws DBException;

    protected void addObjectModifyActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext,
            List<DBEPersistAction> actions, ObjectChangeCommand command, Map<String, Object> options) throws DBException {
    }

    protected abstract void addObjectDeleteActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext,
            List<DBEPersistAction> actions, ObjectDeleteCommand command, Map<String, Object> options) throws DBException;

    protected void addObjectRenameActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext,
            List<DBEPersistAction> actions, ObjectRenameCommand command, Map<String, Object> options) throws DBException {
    }

    public OBJECT_TYPE createNewObject(DBRProgressMonitor monitor, DBECommandContext commandContext, Object container,
            Object copyFrom, Map<String, Object> options) throws DBException {
        OBJECT_TYPE object = createDatabaseObject(monitor, commandContext, container, copyFrom, options);
        commandContext.addCommand(new ObjectCreateCommand(object, options));
        return object;
    }

    public void changeObject(DBECommandContext commandContext, OBJECT_TYPE object, Map<String, Object> options) {
        commandContext.addCommand(new ObjectChangeCommand(object, options));
    }

    public void deleteObject(DBECommandContext commandContext, OBJECT_TYPE object, Map<String, Object> options) {
        commandContext.addCommand(new ObjectDeleteCommand(object, options));
    }

    protected void processObjectRename(DBECommandContext commandContext, OBJECT_TYPE object, Map<String, Object> options, String newName) {
        commandContext.addCommand(new ObjectRenameCommand(object, options, newName));
    }

    public abstract class ObjectCommand {
        private final OBJECT_TYPE object;
        protected final Map<String, Object> options;

        ObjectCommand(OBJECT_TYPE object, Map<String, Object> options) {
            this.object = object;
            this.options = options;
        }

        public OBJECT_TYPE getObject() {
            return object;
        }

        public abstract void addActions(DBRProgressMonitor monitor, List<DBEPersistAction> actions) throws DBException;
    }

    public class ObjectCreateCommand extends ObjectCommand {
        ObjectCreateCommand(OBJECT_TYPE object, Map<String, Object> options) {
            super(object, options);
        }

        @Override
        public void addActions(DBRProgressMonitor monitor, List<DBEPersistAction> actions) throws DBException {
            // The execution context passed here is null, and it is null in the change, delete and
            // rename commands below as well, whereas the host application passes each command the
            // context its actions will run in, so an add…Actions override run against this stub
            // gets null for that argument.
            addObjectCreateActions(monitor, null, actions, this, options);
        }
    }

    public class ObjectChangeCommand extends ObjectCommand {
        ObjectChangeCommand(OBJECT_TYPE object, Map<String, Object> options) {
            super(object, options);
        }

        @Override
        public void addActions(DBRProgressMonitor monitor, List<DBEPersistAction> actions) throws DBException {
            addObjectModifyActions(monitor, null, actions, this, options);
        }
    }

    public class ObjectDeleteCommand extends ObjectCommand {
        ObjectDeleteCommand(OBJECT_TYPE object, Map<String, Object> options) {
            super(object, options);
        }

        @Override
        public void addActions(DBRProgressMonitor monitor, List<DBEPersistAction> actions) throws DBException {
            addObjectDeleteActions(monitor, null, actions, this, options);
        }
    }

    public class ObjectRenameCommand extends ObjectCommand {
        private final String oldName;
        private final String newName;

        ObjectRenameCommand(OBJECT_TYPE object, Map<String, Object> options, String newName) {
            super(object, options);
            this.oldName = object.getName();
            this.newName = newName;
        }

        public String getOldName() {
            return oldName;
        }

        public String getNewName() {
            return newName;
        }

        @Override
        public void addActions(DBRProgressMonitor monitor, List<DBEPersistAction> actions) throws DBException {
            addObjectRenameActions(monitor, null, actions, this, options);
        }
    }
}
