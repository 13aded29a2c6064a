/*
 * Prepares a Redshift JDBC connection for IAM login and builds its connection URL.
 * initAuthentication always turns on SSL and passes the user name, then takes one of two paths.
 * When a Redshift FS plugin name is configured, it names the plugin's provider class in the
 * connection properties, copies the plugin's settings and returns the given credentials. Otherwise
 * it resolves AWS credentials through the SDK and puts the keys and session token into the
 * properties. getConnectionURL builds the jdbc:redshift:iam address from the host and either the
 * port or the IAM region.
 */
package com.renritor.db.redshift.auth;

import com.renritor.net.auth.iam.AuthModelIAMAbstract;
import com.renritor.net.auth.iam.AuthModelIAMCredentials;
import com.renritor.net.auth.iam.IAMUtils;

import java.util.Properties;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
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

public class AuthModelIAMRedshift extends AuthModelIAMAbstract implements DBPDataSourceURLProvider {

    private static final Log log = Log.getLog(AuthModelIAMRedshift.class);

    public static final String ID = "redshift_iam";

    @Override
    public Object initAuthentication(@NotNull DBRProgressMonitor monitor, @NotNull DBPDataSource dataSource, AuthModelIAMCredentials credentials, DBPConnectionConfiguration configuration, @NotNull Properties connProperties) throws DBException {

        // SSL is set before the paths split, so both the plugin and SDK connections get it.
        connProperties.put("ssl", "true");

        String userName = credentials.getUserName();
        // An empty name leaves any existing user property untouched.
        if (!CommonUtils.isEmpty(userName)) {
            connProperties.put("user", userName);
        }

        // A non-empty plugin name means the plugin path, which returns early and never resolves
        // AWS credentials.
        String pluginId = configuration.getAuthProperty("redshift.fs_plugin_name");
        if (!CommonUtils.isEmpty(pluginId)) {
            // Redshift FS IAM plugin
            RedshiftAuthFSPlugin fsPlugin = RedshiftAuthFSPlugin.getById(pluginId);
            // An unknown plugin name fails the connect instead of falling back to the SDK path.
            if (fsPlugin == null) {
                throw new DBCException("Invalid Redshift FS plugin: '" + pluginId + "'");
            }
            connProperties.put("plugin_name", fsPlugin.getProviderClassName());
            for (String prop : fsPlugin.getPluginProperties()) {
                // Each property the plugin lists is copied from the auth settings under the same
                // key, when it is set.
                String value = configuration.getAuthProperty(prop);
                if (value != null) {
                    connProperties.put(prop, value);
                }
            }
            // The password is passed on only to plugins that accept credentials.
            if (fsPlugin.supportsCredentials() && credentials.getUserPassword() != null) {
                connProperties.put("password", credentials.getUserPassword());
            }
            return credentials;
        }

        // AWS SDK based IAM authentication
        // No password caching: credentials are fetched on each connect
        credentials.setUserPassword(null);

        // Obtain credentials provider (static keys or role)
        AwsCredentialsProvider credentialsProvider = credentials.getAuthCredentialsProvider(monitor, configuration);

        // get credentials
        AwsCredentials awsCredentials = credentialsProvider.resolveCredentials();

        // Use aws secret to obtain username/password credentials
        if (!CommonUtils.isEmpty(credentials.getSecretName())) {
            // The secret lookup uses the same provider, and runs only after resolveCredentials has
            // succeeded.
            IAMUtils.initSecretAuthentication(credentials, configuration.getAuthProperty("iam.region"), credentials.getSecretName(), credentialsProvider, configuration);
        }

         // Actual credentials
        if (!CommonUtils.isEmpty(awsCredentials.accessKeyId())) {
            // Keys are added only when an access key ID is present.
            connProperties.put("AccessKeyID", awsCredentials.accessKeyId());
            connProperties.put("SecretAccessKey", awsCredentials.secretAccessKey());
        }

        // Only temporary session credentials carry a token.
        if (awsCredentials instanceof AwsSessionCredentials) {
            connProperties.put("SessionToken", ((AwsSessionCredentials) awsCredentials).sessionToken());
        }

        return awsCredentials;
    }

    /**
     * Nothing put into connProperties is removed after the connection.
     */
    @Override
    public void endAuthentication(@NotNull DBPDataSourceContainer dataSource, @NotNull DBPConnectionConfiguration configuration, @NotNull Properties connProperties) {
    }

    @Override
    public String getConnectionURL(DBPDriver driver, DBPConnectionConfiguration connectionInfo) {
        String region = connectionInfo.getAuthProperty("iam.region");
        StringBuilder url = new StringBuilder();
        String hostName = connectionInfo.getHostName();

        url.append("jdbc:redshift:iam://").append(hostName).append(":");

        if (!CommonUtils.isEmpty(hostName) && (hostName.contains(".") || CommonUtils.isEmpty(region))) {
            // Special case: full server URL in host name. In this case we shouldn't append any aws dns suffix
            url.append(connectionInfo.getHostPort());
        } else {
            url.append(region);
        }

        url.append("/");

        // Without a database name the URL ends in "/".
        if (!CommonUtils.isEmpty(connectionInfo.getDatabaseName())) {
            url.append(connectionInfo.getDatabaseName());
        }

        return url.toString();
    }

}
