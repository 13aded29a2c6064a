// Stand-in for the host application's class org.jkiss.dbeaver.model.DBIcon: the navigator icons
// the plug-in names.
package org.jkiss.dbeaver.model;

public enum DBIcon implements DBPImage {
    TREE_SCHEMA,
    TREE_TABLE,
    TREE_TABLE_INDEX,
    TREE_TABLE_EXTERNAL,
    TREE_VIEW,
    TREE_FUNCTION,
    TYPE_UNKNOWN
}
