/*
 * Holds one consumer of a datashare, read from a single consumer row with a trimmed account and
 * namespace and a share timestamp. It is named by its namespace and reports its parent datashare
 * and that share's data source.
 */
package com.renritor.db.redshift.model;

import java.util.Date;

import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCUtils;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.struct.DBSObject;

public class RedshiftDatashareConsumer implements DBSObject {

    private final RedshiftDatashare datashare;

    private final String consumerAccount;
    private final String consumerNamespace;
    private final Date shareDate;

    public RedshiftDatashareConsumer(RedshiftDatashare datashare, JDBCResultSet resultSet) {
        this.datashare = datashare;

        consumerAccount = JDBCUtils.safeGetStringTrimmed(resultSet, "consumer_account");
        consumerNamespace = JDBCUtils.safeGetStringTrimmed(resultSet, "consumer_namespace");
        shareDate = JDBCUtils.safeGetTimestamp(resultSet, "share_date");
    }

    @Override
    public RedshiftDatashare getParentObject() {
        return datashare;
    }

    @Override
    public RedshiftDataSource getDataSource() {
        return datashare.getDataSource();
    }

    @Override
    public String getDescription() {
        // No description column is read, so this is always null.
        return null;
    }

    @Override
    public boolean isPersisted() {
        return true;
    }

    @Override
    public String getName() {
        // The namespace serves as the name, matching the column the consumer query sorts by; the
        // account appears only as a property.
        return getConsumerNamespace();
    }

    @Property(viewable = true, order = 1)
    public String getConsumerAccount() {
        return consumerAccount;
    }

    @Property(viewable = true, order = 2)
    public String getConsumerNamespace() {
        return consumerNamespace;
    }

    @Property(viewable = true, order = 3)
    public Date getShareDate() {
        return shareDate;
    }

}
