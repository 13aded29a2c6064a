// Stand-in for the host application's class org.jkiss.dbeaver.model.exec.DBCException.
package org.jkiss.dbeaver.model.exec;

import org.jkiss.dbeaver.DBException;

public class DBCException extends DBException {
    public DBCException(String message) {
        super(message);
    }
}
