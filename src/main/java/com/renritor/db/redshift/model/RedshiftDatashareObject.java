/*
 * Holds one object listed in a datashare: its name and a type enum parsed from the object_type
 * column. RedshiftDatashare.getObjects filters on that type, and the type also picks the icon.
 */
package com.renritor.db.redshift.model;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.model.DBPImage;
import org.jkiss.dbeaver.model.DBPImageProvider;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCUtils;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.utils.CommonUtils;

public class RedshiftDatashareObject implements DBSObject, DBPImageProvider {

    private final RedshiftDatashare datashare;
    private final RedshiftDatashareObjectType objectType;
    private final String objectName;

    public RedshiftDatashareObject(RedshiftDatashare datashare, JDBCResultSet resultSet) {
        this.datashare = datashare;
        // The trimmed type text is matched to an enum constant and falls back to unknown when none
        // matches; e.g. "table" maps to table, while "procedure" maps to unknown.
        this.objectType = CommonUtils.valueOf(RedshiftDatashareObjectType.class, JDBCUtils.safeGetStringTrimmed(resultSet, "object_type"), RedshiftDatashareObjectType.unknown);
        this.objectName = JDBCUtils.safeGetStringTrimmed(resultSet, "object_name");
    }

    @Override
    public RedshiftDatashare getParentObject() {
        return datashare;
    }

    @NotNull
    @Override
    public RedshiftDataSource getDataSource() {
        return datashare.getDataSource();
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public boolean isPersisted() {
        return true;
    }

    @Override
    public String getName() {
        // The object name is the display name, and the object query sorts by it.
        return getObjectName();
    }

    @Property(viewable = true, order = 1)
    public String getObjectName() {
        return objectName;
    }

    @Property(viewable = true, order = 2)
    public RedshiftDatashareObjectType getObjectType() {
        return objectType;
    }

    @Nullable
    @Override
    public DBPImage getObjectImage() {
        // Returns the type's icon, or null when objectType is null.
        if (objectType != null) {
            return objectType.getIcon();
        }
        return null;
    }
}
