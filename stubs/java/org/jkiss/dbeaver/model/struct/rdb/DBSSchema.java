// Stand-in for the host application's interface org.jkiss.dbeaver.model.struct.rdb.DBSSchema.
package org.jkiss.dbeaver.model.struct.rdb;

import org.jkiss.dbeaver.model.struct.DBSObjectContainer;

public interface DBSSchema extends DBSObjectContainer {
}
