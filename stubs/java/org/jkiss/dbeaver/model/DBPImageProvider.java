// Stand-in for the host application's interface org.jkiss.dbeaver.model.DBPImageProvider.
package org.jkiss.dbeaver.model;

public interface DBPImageProvider {
    DBPImage getObjectImage();
}
