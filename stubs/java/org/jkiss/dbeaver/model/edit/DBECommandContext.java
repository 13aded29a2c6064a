// Stand-in for the host application's command context: it queues the editors' commands and gives
// back their persist actions, in order (the host would run their SQL on save).
package org.jkiss.dbeaver.model.edit;

import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.impl.sql.edit.SQLObjectEditor;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class DBECommandContext {
    private final List<SQLObjectEditor<?, ?>.ObjectCommand> commands = new ArrayList<>();

    public void addCommand(SQLObjectEditor<?, ?>.ObjectCommand command) {
        commands.add(command);
    }

    public List<DBEPersistAction> getPersistActions(DBRProgressMonitor monitor) throws DBException {
        List<DBEPersistAction> actions = new ArrayList<>();
        for (SQLObjectEditor<?, ?>.ObjectCommand command : commands) {
            command.addActions(monitor, actions);
        }
        return actions;
    }
}
