// Stand-in for the host application's interface org.jkiss.dbeaver.model.access.DBAUserPasswordManager.
package org.jkiss.dbeaver.model.access;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBAUserPasswordManager {
    void changeUserPassword(DBRProgressMonitor monitor, String userName, String newPassword, String oldPassword) throws DBException;
}
