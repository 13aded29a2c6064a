/*
 * Checks how AuthModelAWSRedshift turns a connection configuration into Redshift JDBC driver
 * properties and URLs. It covers federated sign-in plugins, IAM keys with an optional session
 * token, SAML attributes set on loaded credentials, a database login read from AWS Secrets
 * Manager, and the iam URL forms. Most tests build a configuration with config or keys and pass it
 * to loadCredentials. They then hand both the configuration and the credentials to
 * initAuthentication and read the Properties it fills.
 */
package com.renritor.db.redshift.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.renritor.net.auth.aws.AuthModelAWSCredentials;

import java.util.List;
import java.util.Properties;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.junit.jupiter.api.Test;

import software.amazon.awssdk.services.secretsmanager.model.ResourceNotFoundException;

import stubs.aws.SecretsManagerStandIn;

class AuthModelAWSRedshiftTest {

    private static final String HOST = "c1.abc.us-east-1.redshift.amazonaws.com";

    /**
     * JUnit creates a new test instance per test by default, so each test gets its own model.
     */
    private final AuthModelAWSRedshift model = new AuthModelAWSRedshift();

    /**
     * authProps are read as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException
     * at the last key.
     */
    private static DBPConnectionConfiguration config(String password, String... authProps) {
        DBPConnectionConfiguration cfg = new DBPConnectionConfiguration();
        cfg.setHostName(HOST);
        cfg.setHostPort("5439");
        cfg.setDatabaseName("dev");
        cfg.setUserName("alice");
        cfg.setUserPassword(password);
        for (int i = 0; i < authProps.length; i += 2) {
            cfg.setAuthProperty(authProps[i], authProps[i + 1]);
        }
        return cfg;
    }

    private static DBPConnectionConfiguration keys(String password, String... more) {
        DBPConnectionConfiguration cfg = config(password, more);
        // These are set after the extra properties, so they replace any same keys passed in more.
        cfg.setAuthProperty("iam.region", "us-east-1");
        cfg.setAuthProperty("iam.access_key", "AKID");
        cfg.setAuthProperty("iam.secret_key", "SECRET");
        return cfg;
    }

    private AuthModelAWSCredentials load(DBPConnectionConfiguration cfg) {
        return model.loadCredentials(new DBPDataSourceContainer(cfg), cfg);
    }

    private Properties init(DBPConnectionConfiguration cfg, AuthModelAWSCredentials credentials) throws DBException {
        Properties props = new Properties();
        model.initAuthentication(new DBRProgressMonitor() {}, null, credentials, cfg, props);
        return props;
    }

    private Properties init(DBPConnectionConfiguration cfg) throws DBException {
        return init(cfg, load(cfg));
    }

    @Test
    void federatedPlugins() throws DBException {
        Properties props = init(config("pw", "redshift.fs_plugin_name", "okta",
            "idp_host", "idp.example.com", "app_id", "app1"));
        // The okta plugin name maps to the driver's provider class, and idp_host and app_id pass
        // through. idp_port was never set, so it must stay absent.
        assertEquals("com.amazon.redshift.plugin.OktaCredentialsProvider", props.get("plugin_name"));
        assertEquals("idp.example.com", props.get("idp_host"));
        assertEquals("app1", props.get("app_id"));
        assertFalse(props.containsKey("idp_port"));
        assertEquals("pw", props.get("password"));
        assertEquals("true", props.get("ssl"));
        assertEquals("alice", props.get("user"));
        // No IAM keys were configured, so none may be sent.
        assertNull(props.get("AccessKeyID"));

        DBException e = assertThrows(DBException.class, () -> init(config("pw", "redshift.fs_plugin_name", "nope")));
        assertEquals("Invalid Redshift FS plugin: 'nope'", e.getMessage());
    }

    @Test
    void iamKeys() throws DBException {
        DBPConnectionConfiguration cfg = keys(null);
        AuthModelAWSCredentials credentials = load(cfg);
        // The credentials were loaded while the region was us-east-1. Expecting eu-west-1
        // afterwards means initAuthentication reads the region from the configuration again and
        // stores it in the credentials.
        cfg.setAuthProperty("iam.region", "eu-west-1");
        Properties props = init(cfg, credentials);
        assertEquals("eu-west-1", credentials.getRegion());
        assertEquals("AKID", props.get("AccessKeyID"));
        assertEquals("SECRET", props.get("SecretAccessKey"));
        assertNull(props.get("SessionToken"));
        // No password was set, so none is sent, and without a token SessionToken stays unset.
        assertNull(props.get("password"));

        props = init(keys(null, "iam.session_token", "TOKEN"));
        assertEquals("AKID", props.get("AccessKeyID"));
        assertEquals("TOKEN", props.get("SessionToken"));

        // With a password set, none of the three key properties are sent, even though keys and a
        // token are configured.
        props = init(keys("pw", "iam.session_token", "TOKEN"));
        assertEquals("pw", props.get("password"));
        assertNull(props.get("AccessKeyID"));
        assertNull(props.get("SecretAccessKey"));
        assertNull(props.get("SessionToken"));
    }

    @Test
    void samlAttributes() throws DBException {
        DBPConnectionConfiguration cfg = keys(null, AuthModelAWSRedshift.ATTR_REDSHIFT_DBUSER, "bob");
        AuthModelAWSCredentials credentials = load(cfg);
        // The dbuser auth property becomes the credentials' user name and, after init, the user
        // property.
        assertEquals("bob", credentials.getUserName());
        credentials.setAttribute(AuthModelAWSRedshift.ATTR_REDSHIFT_DBGROUPS, "analysts");
        // A list value is expected to send its first element, so AutoCreate becomes true.
        credentials.setAttribute(AuthModelAWSRedshift.ATTR_REDSHIFT_AUTOCREATE, List.of("true", "false"));
        Properties props = init(cfg, credentials);
        assertEquals("bob", props.get("user"));
        assertEquals("analysts", props.get("DbGroups"));
        assertEquals("true", props.get("AutoCreate"));
    }

    @Test
    void secret() throws Exception {
        try (SecretsManagerStandIn secrets = new SecretsManagerStandIn()) {
            secrets.putSecret("prod/redshift", "{\"username\":\"svc\",\"password\":\"s3cret\"}");
            // The AWS SDK reads this system property as the Secrets Manager endpoint, which points
            // the model at the server started here. The finally block clears it so later tests use
            // the default endpoint.
            System.setProperty("aws.endpointUrlSecretsManager", secrets.start());
            Properties props = init(keys("pw", "iam.secret_name", "prod/redshift"));
            assertEquals("svc", props.get("user"));
            // The secret's username and password replace alice and pw, and no key properties are
            // sent.
            assertEquals("s3cret", props.get("password"));
            assertNull(props.get("AccessKeyID"));

            DBException e = assertThrows(DBException.class, () -> init(keys("pw", "iam.secret_name", "missing")));
            // A missing secret is wrapped in a DBException that keeps the SDK's
            // ResourceNotFoundException as its cause.
            assertInstanceOf(ResourceNotFoundException.class, e.getCause());
        } finally {
            System.clearProperty("aws.endpointUrlSecretsManager");
        }
    }

    @Test
    void connectionUrls() {
        assertEquals("jdbc:redshift:iam://" + HOST + ":5439/dev", model.getConnectionURL(null, config(null)));
        // A login with no plugin and an okta login both use the iam URL; the browser azure ad
        // oauth2 plugin gets the plain jdbc:redshift URL.
        assertEquals("jdbc:redshift:iam://" + HOST + ":5439/dev",
            model.getConnectionURL(null, config(null, "redshift.fs_plugin_name", "okta")));
        assertEquals("jdbc:redshift://" + HOST + ":5439/dev",
            model.getConnectionURL(null, config(null, "redshift.fs_plugin_name", "browser azure ad oauth2")));

        DBPConnectionConfiguration cfg = config(null, "iam.region", "us-west-2");
        assertEquals("jdbc:redshift:iam://" + HOST + ":5439/dev", model.getConnectionURL(null, cfg));
        cfg.setHostName("mycluster");
        // A full endpoint keeps its port even with a region set. A short host name such as
        // mycluster is followed by the region instead of the port.
        assertEquals("jdbc:redshift:iam://mycluster:us-west-2/dev", model.getConnectionURL(null, cfg));
        cfg.setDatabaseName(null);
        // With no database, the URL ends at the slash.
        assertEquals("jdbc:redshift:iam://mycluster:us-west-2/", model.getConnectionURL(null, cfg));
    }

}
