// Stand-in for the host application's class org.jkiss.dbeaver.ext.postgresql.model.PostgreTablespace.
package org.jkiss.dbeaver.ext.postgresql.model;

public class PostgreTablespace {
}
