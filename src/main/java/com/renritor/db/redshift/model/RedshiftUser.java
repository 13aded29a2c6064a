/*
 * Models a Redshift user, either read from a row with usesysid, usename and related columns or
 * created new with a name and a password. For a read row, the superclass constructor reaches
 * loadInfo, which fills every field. Setters let property editors change the superuser, createdb,
 * connection-limit and password values.
 */
package com.renritor.db.redshift.model;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import org.jkiss.dbeaver.ext.postgresql.model.PostgreRole;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCUtils;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.utils.CommonUtils;

/**
 * Redshift user, read from a row of RedshiftDatabase.UserCache. A NULL connection limit reads as
 * -1, the same as UNLIMITED.
 */
public class RedshiftUser extends PostgreRole {

    private String password;
    private boolean superUser;
    private boolean createDatabase;
    private boolean updateCatalog;
    private Date validUntil;
    private int connLimit;

    /**
     * A new user starts with connection limit -1, the same as unlimited.
     */
    public RedshiftUser(RedshiftDatabase database, String name, String password) {
        super(database, name, password, true);
        this.password = password;
        this.connLimit = -1;
    }

    public RedshiftUser(RedshiftDatabase database, ResultSet dbResult) throws SQLException {
        super(database, dbResult);
    }

    /**
     * Called from the PostgreRole constructor, so the fields it sets have no initializers.
     */
    @Override
    protected void loadInfo(ResultSet dbResult) {
        // Marks the user as read from the server, and takes its oid and name from usesysid and
        // usename.
        persisted = true;
        oid = JDBCUtils.safeGetLong(dbResult, "usesysid");
        name = JDBCUtils.safeGetString(dbResult, "usename");
        password = JDBCUtils.safeGetString(dbResult, "passwd");
        superUser = JDBCUtils.safeGetBoolean(dbResult, "usesuper");
        createDatabase = JDBCUtils.safeGetBoolean(dbResult, "usecreatedb");
        updateCatalog = JDBCUtils.safeGetBoolean(dbResult, "usecatupd");
        // A NULL valuntil leaves validUntil null.
        validUntil = JDBCUtils.safeGetTimestamp(dbResult, "valuntil");
        // useconnlimit is read as text and parsed. For example "5" gives 5, while NULL or text
        // that does not parse gives -1.
        connLimit = CommonUtils.toInt(JDBCUtils.safeGetString(dbResult, "useconnlimit"), -1);
    }

    @Override
    public RedshiftDatabase getDatabase() {
        return (RedshiftDatabase) super.getDatabase();
    }

    @Override
    public RedshiftDataSource getDataSource() {
        return getDatabase().getDataSource();
    }

    /**
     * Only superuser, createdb and connection limit are marked updatable. Catalog update and
     * valid-until can only be viewed.
     */
    @Property(viewable = true, editable = true, updatable = true, order = 10)
    public boolean isSuperUser() {
        return superUser;
    }

    public void setSuperUser(boolean superUser) {
        this.superUser = superUser;
    }

    @Property(viewable = true, editable = true, updatable = true, order = 11)
    public boolean isCreateDatabase() {
        return createDatabase;
    }

    public void setCreateDatabase(boolean createDatabase) {
        this.createDatabase = createDatabase;
    }

    @Property(viewable = true, order = 12)
    public boolean isUpdateCatalog() {
        return updateCatalog;
    }

    @Property(viewable = true, order = 13)
    public Date getValidUntil() {
        return validUntil;
    }

    @Property(viewable = true, editable = true, updatable = true, order = 14)
    public int getConnLimit() {
        return connLimit;
    }

    public void setConnLimit(int connLimit) {
        this.connLimit = connLimit;
    }

    /**
     * Not marked viewable, so the password is offered only when editing.
     */
    @Property(editable = true, order = 15)
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
