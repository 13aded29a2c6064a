// Stand-in for the host application's class org.jkiss.dbeaver.ext.postgresql.model.impls.redshift.RedshiftSchema.
package org.jkiss.dbeaver.ext.postgresql.model.impls.redshift;

import java.sql.SQLException;

import org.jkiss.dbeaver.ext.postgresql.model.PostgreDatabase;
import org.jkiss.dbeaver.ext.postgresql.model.PostgreRole;
import org.jkiss.dbeaver.ext.postgresql.model.PostgreSchema;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;

public class RedshiftSchema extends PostgreSchema {
    public RedshiftSchema(PostgreDatabase database, String name, JDBCResultSet resultSet) throws SQLException {
        super(database, name, resultSet);
    }

    public RedshiftSchema(PostgreDatabase database, String name, PostgreRole owner) {
        super(database, name, owner);
    }
}
