/*
 * Holds the fixed keys and defaults of the Redshift extension: provider and driver ids, the
 * federated auth type, auth property names read from a connection configuration, the default
 * identity-provider port and database names.
 */
package com.renritor.db.redshift;

import com.renritor.net.auth.aws.AWSAuthType;

public class RedshiftConstants {

    public static final String PROVIDER_ID = "redshift";

    public static final String DRIVER_ID = "redshift-jdbc";
    public static final String DRIVER_SERVERLESS_ID = "redshift-jdbc";

    public static final AWSAuthType AUTH_TYPE_FS_PLUGIN = new AWSAuthType("Federated authorization", false, false);

    /**
     * Auth property whose value is a RedshiftAuthFSPlugin id; a non-empty value switches
     * AuthModelAWSRedshift to plugin login and decides the URL scheme.
     */
    public static final String PROP_FS_PLUGIN_NAME = "redshift.fs_plugin_name";
    /**
     * These names are listed per plugin in RedshiftAuthFSPlugin and copied under the same key into
     * the driver properties when set.
     */
    public static final String PROP_IDP_TENANT = "idp_tenant";
    public static final String PROP_IDP_HOST = "idp_host";
    public static final String PROP_IDP_PORT = "idp_port";
    public static final String PROP_IDP_PREFERRED_ROLE = "preferred_role";
    public static final String PROP_CLIENT_ID = "client_id";
    public static final String PROP_CLIENT_SECRET = "client_secret";
    public static final String PROP_PLUGIN_NAME = "plugin_name";
    public static final String PROP_APP_ID = "app_id";
    public static final String PROP_SCOPE = "scope";

    public static final int DEFAULT_IDP_PORT = 443;

    public static final String DB_PADB_HARVEST = "padb_harvest";
    public static final String DB_AWSDATACATALOG = "awsdatacatalog";
    public static final String DB_SYS_PREFIX = "sys:";
}
