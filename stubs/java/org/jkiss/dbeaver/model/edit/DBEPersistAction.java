// Stand-in for the host application's interface org.jkiss.dbeaver.model.edit.DBEPersistAction.
package org.jkiss.dbeaver.model.edit;

public interface DBEPersistAction {
    String getTitle();

    String getScript();
}
