// Stand-in for the host application's class org.jkiss.dbeaver.ext.postgresql.model.PostgreCharset.
package org.jkiss.dbeaver.ext.postgresql.model;

public class PostgreCharset {
}
