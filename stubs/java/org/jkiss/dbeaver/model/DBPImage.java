// Stand-in for the host application's interface org.jkiss.dbeaver.model.DBPImage.
package org.jkiss.dbeaver.model;

public interface DBPImage {
}
