/*
 * Represents one Redshift datashare, built from a single row of the datashare listing and not
 * changed afterwards. Two per-share caches load its consumers and its objects on first access,
 * each binding the share name as the query parameter. The type-filtered getter filters the cached
 * object list rather than querying again. The share type decides both whether the share counts as
 * outbound and which tree icon it shows.
 */
package com.renritor.db.redshift.model;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBIcon;
import org.jkiss.dbeaver.model.DBPImage;
import org.jkiss.dbeaver.model.DBPImageProvider;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCPreparedStatement;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCStatement;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCUtils;
import org.jkiss.dbeaver.model.impl.jdbc.cache.JDBCObjectCache;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;

/**
 * Redshift datashare
 */
public class RedshiftDatashare implements DBSObject, DBPImageProvider {

    private final RedshiftDatabase database;

    private final String shareName;
    private final String shareOwner;
    private final String sourceDatabase;
    private final String consumerDatabase;
    private final String shareType;
    private final Date createDate;
    private final boolean isPublicAccessible;
    private final String shareACL;

    private final String producerAccount;
    private final String producerNamespace;

    /**
     * Filled on first access and kept for the life of this object; no method here clears them.
     */
    private final ConsumerCache consumerCache = new ConsumerCache();
    private final ObjectCache objectCache = new ObjectCache();

    public RedshiftDatashare(RedshiftDatabase database, JDBCResultSet resultSet) {
        this.database = database;

        // String columns use the trimming reader, so a padded value such as "sales  " is stored as
        // "sales".
        shareName = JDBCUtils.safeGetStringTrimmed(resultSet, "share_name");
        shareOwner = JDBCUtils.safeGetStringTrimmed(resultSet, "share_owner");
        sourceDatabase = JDBCUtils.safeGetStringTrimmed(resultSet, "source_database");
        consumerDatabase = JDBCUtils.safeGetStringTrimmed(resultSet, "consumer_database");
        shareType = JDBCUtils.safeGetStringTrimmed(resultSet, "share_type");
        createDate = JDBCUtils.safeGetTimestamp(resultSet, "createdate");
        isPublicAccessible = JDBCUtils.safeGetBoolean(resultSet, "is_publicaccessible");
        shareACL = JDBCUtils.safeGetStringTrimmed(resultSet, "share_acl");
        producerAccount = JDBCUtils.safeGetStringTrimmed(resultSet, "producer_account");
        producerNamespace = JDBCUtils.safeGetStringTrimmed(resultSet, "producer_namespace");

    }

    @Override
    public RedshiftDatabase getParentObject() {
        return database;
    }

    @Override
    public RedshiftDataSource getDataSource() {
        return database.getDataSource();
    }

    @Override
    public String getDescription() {
        // No description column is read, so this is always null.
        return null;
    }

    @Override
    public boolean isPersisted() {
        // Every instance is built from a catalog row, so it reports itself as persisted.
        return true;
    }

    @Override
    public String getName() {
        // The share name doubles as the object name, and both child caches bind getName() as their
        // share_name parameter.
        return getShareName();
    }

    @Property(viewable = true, order = 2)
    public String getShareName() {
        return shareName;
    }

    @Property(viewable = true, order = 10)
    public String getShareOwner() {
        return shareOwner;
    }

    @Property(viewable = true, order = 11)
    public String getSourceDatabase() {
        return sourceDatabase;
    }

    @Property(viewable = true, order = 12)
    public String getConsumerDatabase() {
        return consumerDatabase;
    }

    @Property(viewable = true, order = 13)
    public String getShareType() {
        return shareType;
    }

    @Property(viewable = true, order = 14)
    public Date getCreateDate() {
        return createDate;
    }

    @Property(viewable = true, order = 16)
    public boolean getIsPublicAccessible() {
        return isPublicAccessible;
    }

    @Property(viewable = true, order = 17)
    public String getShareACL() {
        return shareACL;
    }

    @Property(viewable = true, order = 17)
    public String getProducerAccount() {
        return producerAccount;
    }

    @Property(viewable = true, order = 17)
    public String getProducerNamespace() {
        return producerNamespace;
    }

    /**
     * Returns true if this datashare is owned by this database and all consumers shared by this database.
     * Otherwise it is inbound share to database which means that it is owned by someone else.
     */
    public boolean isOutBound() {
        // Case-insensitive, so "outbound" also matches; a null shareType gives false, so the share
        // counts as inbound.
        return "OUTBOUND".equalsIgnoreCase(shareType);
    }

    public List<RedshiftDatashareConsumer> getConsumers(DBRProgressMonitor monitor) throws DBException {
        return consumerCache.getAllObjects(monitor, this);
    }

    public List<RedshiftDatashareObject> getObjects(DBRProgressMonitor monitor) throws DBException {
        return objectCache.getAllObjects(monitor, this);
    }
    /**
     * Loads or reuses the full cached list and keeps objects whose type is the given constant. For
     * example, a schema and two tables with type table yield the two tables, still in object_name
     * order.
     */
    public List<RedshiftDatashareObject> getObjects(DBRProgressMonitor monitor, RedshiftDatashareObjectType type) throws DBException {
        return objectCache.getAllObjects(monitor, this)
            .stream().filter(o -> o.getObjectType() == type)
            .collect(Collectors.toList());
    }

    @Override
    public DBPImage getObjectImage() {
        // Outbound shares get the index icon; every other type, including null, gets the
        // external-table icon.
        return isOutBound() ? DBIcon.TREE_TABLE_INDEX : DBIcon.TREE_TABLE_EXTERNAL;
    }

    /**
     * Lists the consumers of this share only, ordered by consumer namespace.
     */
    static class ConsumerCache extends JDBCObjectCache<RedshiftDatashare, RedshiftDatashareConsumer> {
        @NotNull
        @Override
        protected JDBCStatement prepareObjectsStatement(@NotNull JDBCSession session, @NotNull RedshiftDatashare owner) throws SQLException {
            final JDBCPreparedStatement dbStat = session.prepareStatement(
                    "SELECT * FROM SVV_DATASHARE_CONSUMERS WHERE share_name=? ORDER BY consumer_namespace");
            dbStat.setString(1, owner.getName());
            return dbStat;
        }

        @Override
        protected RedshiftDatashareConsumer fetchObject(@NotNull JDBCSession session, @NotNull RedshiftDatashare owner, @NotNull JDBCResultSet dbResult) throws SQLException, DBException {
            return new RedshiftDatashareConsumer(owner, dbResult);
        }
    }

    /**
     * Lists the objects of this share only, ordered by name, so filtered results keep that order.
     */
    static class ObjectCache extends JDBCObjectCache<RedshiftDatashare, RedshiftDatashareObject> {
        @NotNull
        @Override
        protected JDBCStatement prepareObjectsStatement(@NotNull JDBCSession session, @NotNull RedshiftDatashare owner) throws SQLException {
            final JDBCPreparedStatement dbStat = session.prepareStatement(
                    "SELECT * FROM SVV_DATASHARE_OBJECTS WHERE share_name=? ORDER BY object_name");
            dbStat.setString(1, owner.getName());
            return dbStat;
        }

        @Override
        protected RedshiftDatashareObject fetchObject(@NotNull JDBCSession session, @NotNull RedshiftDatashare owner, @NotNull JDBCResultSet dbResult) throws SQLException, DBException {
            return new RedshiftDatashareObject(owner, dbResult);
        }
    }
}
