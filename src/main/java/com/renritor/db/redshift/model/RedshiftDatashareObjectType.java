/*
 * Lists datashare object kinds, each with its tree icon; constant names are matched against
 * object_type text, so renaming one changes which rows map to it.
 */
package com.renritor.db.redshift.model;

import org.jkiss.dbeaver.model.DBIcon;
import org.jkiss.dbeaver.model.DBPImage;

public enum RedshiftDatashareObjectType {
    schema(DBIcon.TREE_SCHEMA),
    table(DBIcon.TREE_TABLE),
    view(DBIcon.TREE_VIEW),
    function(DBIcon.TREE_FUNCTION),
    unknown(DBIcon.TYPE_UNKNOWN);

    private final DBPImage icon;

    RedshiftDatashareObjectType(DBPImage icon) {
        this.icon = icon;
    }

    public DBPImage getIcon() {
        return icon;
    }
}
