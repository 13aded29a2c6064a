/*
 * Looks up the Redshift server type in the shared PostgreSQL server-type registry, keyed by the
 * Redshift provider id.
 */
package com.renritor.db.redshift;

import org.jkiss.dbeaver.ext.postgresql.model.impls.PostgreServerType;
import org.jkiss.dbeaver.ext.postgresql.model.impls.PostgreServerTypeRegistry;

public class RedshiftUtils {

    public static PostgreServerType getRedshiftServerType() {
        return PostgreServerTypeRegistry.getInstance().getServerType(RedshiftConstants.PROVIDER_ID);
    }

}
