// Stand-in for the host application's class org.jkiss.dbeaver.model.impl.jdbc.cache.JDBCObjectCache:
// reads its objects once through the subclass's statement on a meta session.
package org.jkiss.dbeaver.model.impl.jdbc.cache;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.DBDatabaseException;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCStatement;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.cache.DBSObjectCache;
import org.jkiss.dbeaver.model.struct.cache.SimpleObjectCache;

public abstract class JDBCObjectCache<OWNER extends DBSObject, OBJECT extends DBSObject> implements DBSObjectCache<OWNER, OBJECT> {
    private final SimpleObjectCache<OWNER, OBJECT> cache = new SimpleObjectCache<>();
    private boolean loaded;

    protected abstract JDBCStatement prepareObjectsStatement(JDBCSession session, OWNER owner) throws SQLException;

    protected abstract OBJECT fetchObject(JDBCSession session, OWNER owner, JDBCResultSet resultSet) throws SQLException, DBException;

    /**
     * Returns true where the error is handled and the cache stays as the handler left it.
     */
    protected boolean handleCacheReadError(Exception error) {
        return false;
    }

    @Override
    public List<OBJECT> getAllObjects(DBRProgressMonitor monitor, OWNER owner) throws DBException {
        if (!loaded) {
            loadObjects(monitor, owner);
        }
        return cache.getCachedObjects();
    }

    @Override
    public OBJECT getObject(DBRProgressMonitor monitor, OWNER owner, String name) throws DBException {
        getAllObjects(monitor, owner);
        return cache.getObject(monitor, owner, name);
    }

    private void loadObjects(DBRProgressMonitor monitor, OWNER owner) throws DBException {
        List<OBJECT> objects = new ArrayList<>();
        try (JDBCSession session = (JDBCSession) DBUtils.openMetaSession(monitor, owner, "Load objects")) {
            try (JDBCStatement dbStat = prepareObjectsStatement(session, owner); JDBCResultSet resultSet = dbStat.executeQuery()) {
                while (resultSet.next()) {
                    objects.add(fetchObject(session, owner, resultSet));
                }
            }
            setCache(objects);
        } catch (SQLException | DBException e) {
            if (!handleCacheReadError(e)) {
                throw e instanceof DBException ? (DBException) e : new DBDatabaseException(e, owner.getDataSource());
            }
        }
    }

    public void setCache(List<OBJECT> objects) {
        cache.setCache(objects);
        loaded = true;
    }

    public void clearCache() {
        cache.clearCache();
        loaded = false;
    }
}
