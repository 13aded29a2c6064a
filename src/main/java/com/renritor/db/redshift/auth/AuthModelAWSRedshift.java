/*
 * Builds the driver connection properties and JDBC URL for Redshift under AWS auth.
 * initAuthentication first maps SAML attributes from the credentials onto the user and driver
 * properties, then takes one of two paths. When the configuration names a federated plugin, it
 * passes the plugin's class and declared properties to the driver and returns the credentials
 * object. Otherwise it resolves AWS credentials for the region, lets a stored secret override user
 * and password, and falls back to key-based properties when no password is set. getConnectionURL
 * reads the same plugin setting to pick the scheme, and loadCredentials applies the SAML user name
 * at load time.
 */
package com.renritor.db.redshift.auth;

import com.renritor.db.redshift.RedshiftConstants;
import com.renritor.net.auth.aws.AWSIAMUtils;
import com.renritor.net.auth.aws.AuthModelAWSAbstract;
import com.renritor.net.auth.aws.AuthModelAWSCredentials;

import java.util.List;
import java.util.Properties;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.DBPDataSourceURLProvider;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.utils.CommonUtils;

import software.amazon.awssdk.auth.credentials.AwsCredentials;
import software.amazon.awssdk.auth.credentials.AwsCredentialsProvider;
import software.amazon.awssdk.auth.credentials.AwsSessionCredentials;

public class AuthModelAWSRedshift extends AuthModelAWSAbstract implements DBPDataSourceURLProvider {

    public static final String ID = "redshift_iam";

    /**
     * SAML attribute names; read through getSamlAttribute, they override the user name and set the
     * DbGroups and AutoCreate driver properties.
     */
    public static final String ATTR_REDSHIFT_DBUSER = "https://redshift.amazon.com/SAML/Attributes/DbUser";
    public static final String ATTR_REDSHIFT_DBGROUPS = "https://redshift.amazon.com/SAML/Attributes/DbGroups";
    public static final String ATTR_REDSHIFT_AUTOCREATE = "https://redshift.amazon.com/SAML/Attributes/AutoCreate";

    @Override
    public Object initAuthentication(DBRProgressMonitor monitor, DBPDataSource dataSource, AuthModelAWSCredentials credentials, DBPConnectionConfiguration configuration, Properties connProperties) throws DBException {
        // The typed user and password are captured before any override so the secret step can tell
        // which values it changed.
        String userName = credentials.getUserName();
        String userPassword = credentials.getUserPassword();
        String dbUser = getSamlAttribute(credentials, ATTR_REDSHIFT_DBUSER);
        String dbGroups = getSamlAttribute(credentials, ATTR_REDSHIFT_DBGROUPS);
        String autoCreate = getSamlAttribute(credentials, ATTR_REDSHIFT_AUTOCREATE);

        if (dbUser != null) {
            userName = dbUser;
        }
        if (dbGroups != null) {
            connProperties.put("DbGroups", dbGroups);
        }
        if (autoCreate != null) {
            connProperties.put("AutoCreate", autoCreate);
        }

        // SSL is switched on for the plugin path and the IAM path alike.
        connProperties.put("ssl", "true");

        // An empty user removes any user key already in the properties, so the driver never gets a
        // blank login.
        if (!CommonUtils.isEmpty(userName)) {
            connProperties.put("user", userName);
        } else {
            connProperties.remove("user");
        }

        String pluginId = configuration.getAuthProperty(RedshiftConstants.PROP_FS_PLUGIN_NAME);
        if (!CommonUtils.isEmpty(pluginId)) {
            // Federated authorization with FS plugin
            RedshiftAuthFSPlugin fsPlugin =  RedshiftAuthFSPlugin.getById(pluginId);
            // An id matching no plugin fails the connection instead of falling back to IAM.
            if (fsPlugin == null) {
                throw new DBCException("Invalid Redshift FS plugin: '" + pluginId + "'");
            }
            connProperties.put("plugin_name", fsPlugin.getProviderClassName());
            for (String prop : fsPlugin.getPluginProperties()) {
                // A property the plugin declares is copied only when it is set.
                String value = configuration.getAuthProperty(prop);
                if (value != null) {
                    connProperties.put(prop, value);
                }
            }
            if (fsPlugin.supportsCredentials() && credentials.getUserPassword() != null) {
                connProperties.put("password", credentials.getUserPassword());
            }

            // Returns before the credentials provider is built, so the region and secret steps
            // never run for plugin logins.
            return credentials;
        }

        String region = configuration.getAuthProperty("iam.region");

        // The region must be set before the provider is requested from the credentials.
        credentials.setRegion(region);

        AwsCredentialsProvider authCredentialsProvider = credentials.getAuthCredentialsProvider(monitor, configuration);

        if (!CommonUtils.isEmpty(userPassword)) {
            connProperties.put("password", userPassword);
        }
        // Resolved before the secret lookup; the same provider is then handed to the secrets call.
        AwsCredentials awsCredentials = authCredentialsProvider.resolveCredentials();
        // If secret provided then try to get password from secrets manager
        if (!CommonUtils.isEmpty(credentials.getSecretName())) {
            // Secret authentication - resolve real credentials using Secrets manager
            AWSIAMUtils.initSecretAuthentication(
                credentials, region, credentials.getSecretName(), authCredentialsProvider, dataSource, configuration);
            // Only values the secret changed are written; e.g. user "a" typed and "a" in the
            // secret leaves the user property as set earlier.
            if (!CommonUtils.equalObjects(userName, credentials.getUserName())) {
                connProperties.put("user", credentials.getUserName());
            }
            if (!CommonUtils.equalObjects(userPassword, credentials.getUserPassword())) {
                connProperties.put("password", credentials.getUserPassword());
            }
        }
        // Keys go to the driver only when no password came from any earlier step; e.g. an empty
        // password and no secret sends AccessKeyID and SecretAccessKey, plus SessionToken for
        // session credentials.
        if (connProperties.get("password") == null) {
            if (!CommonUtils.isEmpty(awsCredentials.accessKeyId())) {
                connProperties.put("AccessKeyID", awsCredentials.accessKeyId());
                connProperties.put("SecretAccessKey", awsCredentials.secretAccessKey());
            }
            if (awsCredentials instanceof AwsSessionCredentials) {
                connProperties.put("SessionToken", ((AwsSessionCredentials) awsCredentials).sessionToken());
            }
        }


        return awsCredentials;
    }

    /**
     * A non-empty list yields its first element; any other non-null value, an empty list included,
     * goes through CommonUtils.toString; a missing attribute yields null.
     */
    private String getSamlAttribute(AuthModelAWSCredentials credentials, String attr) {
        Object attribute = credentials.getAttribute(attr);
        if (attribute instanceof List && !((List) attribute).isEmpty()) {
            return ((List<String>)attribute).get(0);
        } else if (attribute != null) {
            return CommonUtils.toString(attribute, null);
        } else {
            return null;
        }
    }

    @Override
    public void endAuthentication(DBPDataSourceContainer dataSource, DBPConnectionConfiguration configuration, Properties connProperties) {

    }

    /**
     * The scheme is iam unless the configured plugin is known and lacks IAM_AUTH; an unknown id
     * keeps iam here, while initAuthentication throws on it.
     */
    @Override
    public String getConnectionURL(DBPDriver driver, DBPConnectionConfiguration connectionInfo) {
        String region = connectionInfo.getAuthProperty("iam.region");
        String pluginId = connectionInfo.getAuthProperty(RedshiftConstants.PROP_FS_PLUGIN_NAME);
        boolean iamAuth = true;
        if (!CommonUtils.isEmpty(pluginId)) {
            RedshiftAuthFSPlugin fsPlugin =  RedshiftAuthFSPlugin.getById(pluginId);
            if (fsPlugin != null) {
                iamAuth = fsPlugin.isIamAuth();
            }
        }

        StringBuilder url = new StringBuilder();
        if (iamAuth) {
            url.append("jdbc:redshift:iam://");
        } else {
            url.append("jdbc:redshift://");
        }
        String hostName = connectionInfo.getHostName();
        url.append(hostName).append(":");
        if (!CommonUtils.isEmpty(hostName) && (hostName.contains(".") || CommonUtils.isEmpty(region))) {
            url.append(connectionInfo.getHostPort());
        } else {
            url.append(region);
        }
        url.append("/");
        // The slash is always appended, so with no database name the URL ends with it.
        if (!CommonUtils.isEmpty(connectionInfo.getDatabaseName())) {
            url.append(connectionInfo.getDatabaseName());
        }
        return url.toString();
    }

    @Override
    public boolean supportsRDSServerEndpoint() {
        return false;
    }

    /**
     * Applies the same DbUser override as initAuthentication, so loaded credentials already carry
     * the SAML user name.
     */
    @Override
    public AuthModelAWSCredentials loadCredentials(DBPDataSourceContainer dataSource, DBPConnectionConfiguration configuration) {
        AuthModelAWSCredentials credentials = super.loadCredentials(dataSource, configuration);
        String dbUser = getSamlAttribute(credentials, ATTR_REDSHIFT_DBUSER);
        if (dbUser != null) {
            credentials.setUserName(dbUser);
        }
        return credentials;
    }

}
