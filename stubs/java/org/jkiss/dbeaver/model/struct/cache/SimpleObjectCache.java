// Stand-in for the host application's class org.jkiss.dbeaver.model.struct.cache.SimpleObjectCache:
// objects kept in memory, looked up by name.
package org.jkiss.dbeaver.model.struct.cache;

import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;

public class SimpleObjectCache<OWNER extends DBSObject, OBJECT extends DBSObject> implements DBSObjectCache<OWNER, OBJECT> {
    private List<OBJECT> objects = new ArrayList<>();

    @Override
    public List<OBJECT> getAllObjects(DBRProgressMonitor monitor, OWNER owner) {
        return getCachedObjects();
    }

    @Override
    public OBJECT getObject(DBRProgressMonitor monitor, OWNER owner, String name) {
        for (OBJECT object : objects) {
            if (object.getName().equals(name)) {
                return object;
            }
        }
        return null;
    }

    public List<OBJECT> getCachedObjects() {
        return new ArrayList<>(objects);
    }

    public void setCache(List<OBJECT> objects) {
        this.objects = new ArrayList<>(objects);
    }

    public void clearCache() {
        objects = new ArrayList<>();
    }
}
