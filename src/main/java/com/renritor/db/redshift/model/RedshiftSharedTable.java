/*
 * Holds one table or view of a shared schema. It is copied from a single result-set row at
 * construction and never changes afterwards. The data source comes from the parent schema.
 */
package com.renritor.db.redshift.model;

import java.sql.ResultSet;

import org.jkiss.dbeaver.ext.postgresql.model.PostgreDataSource;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCUtils;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.struct.DBSObject;

/**
 * Table inside a shared schema: one svv_redshift_tables row.
 */
public class RedshiftSharedTable implements DBSObject {
    private final RedshiftSharedSchema schema;
    private final String name;
    private final String tableType;
    private final String remarks;

    /**
     * Columns are read by name through JDBCUtils.safeGetString, which is why this constructor
     * declares no SQLException.
     */
    public RedshiftSharedTable(RedshiftSharedSchema schema, ResultSet resultSet) {
        this.schema = schema;
        this.name = JDBCUtils.safeGetString(resultSet, "table_name");
        this.tableType = JDBCUtils.safeGetString(resultSet, "table_type");
        this.remarks = JDBCUtils.safeGetString(resultSet, "remarks");
    }

    @Override
    public RedshiftSharedSchema getParentObject() {
        return schema;
    }

    @Override
    public PostgreDataSource getDataSource() {
        return schema.getDataSource();
    }

    /**
     * The order values place name, then type, then description, in property views.
     */
    @Property(viewable = true, order = 1)
    @Override
    public String getName() {
        return name;
    }

    @Property(viewable = true, order = 2)
    public String getTableType() {
        return tableType;
    }

    @Property(viewable = true, order = 10)
    @Override
    public String getDescription() {
        return remarks;
    }

    /**
     * Always true, because instances are only ever built from rows read from the server.
     */
    @Override
    public boolean isPersisted() {
        return true;
    }
}
