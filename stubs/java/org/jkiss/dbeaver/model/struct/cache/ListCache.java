// Stand-in for the host application's class org.jkiss.dbeaver.model.struct.cache.ListCache: an
// in-memory cache made from a list.
package org.jkiss.dbeaver.model.struct.cache;

import java.util.List;

import org.jkiss.dbeaver.model.struct.DBSObject;

public class ListCache<OWNER extends DBSObject, OBJECT extends DBSObject> extends SimpleObjectCache<OWNER, OBJECT> {
    public ListCache(List<OBJECT> objects) {
        setCache(objects);
    }
}
