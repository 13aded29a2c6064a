/*
 * Serves as the base for AWS authentication models. loadCredentials builds the credentials from a
 * connection configuration. Subclasses then implement initAuthentication to prepare a connection
 * with those credentials and endAuthentication to finish with it.
 */
package com.renritor.net.auth.aws;

import java.util.Properties;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * Base of the AWS auth models: loads the credentials from a connection configuration.
 */
public abstract class AuthModelAWSAbstract {

    /**
     * The secret name and region come from the iam.secret_name and iam.region auth properties,
     * while the user name and password come from the configuration's own fields.
     */
    public AuthModelAWSCredentials loadCredentials(DBPDataSourceContainer dataSource, DBPConnectionConfiguration configuration) {
        AuthModelAWSCredentials credentials = new AuthModelAWSCredentials(
            configuration.getAuthProperty(AuthModelAWSCredentials.PROP_SECRET_NAME));
        credentials.setUserName(configuration.getUserName());
        credentials.setUserPassword(configuration.getUserPassword());
        credentials.setRegion(configuration.getAuthProperty(AuthModelAWSCredentials.PROP_REGION));
        // Every auth property goes into the attribute map, so SAML attributes stored there are found by name.
        configuration.getAuthProperties().forEach(credentials::setAttribute);
        return credentials;
    }

    /**
     * Returns true here; subclasses can override it.
     */
    public boolean supportsRDSServerEndpoint() {
        return true;
    }

    /**
     * The returned Object's meaning is left to each model.
     */
    public abstract Object initAuthentication(DBRProgressMonitor monitor, DBPDataSource dataSource, AuthModelAWSCredentials credentials, DBPConnectionConfiguration configuration, Properties connProperties) throws DBException;

    public abstract void endAuthentication(DBPDataSourceContainer dataSource, DBPConnectionConfiguration configuration, Properties connProperties);

}
