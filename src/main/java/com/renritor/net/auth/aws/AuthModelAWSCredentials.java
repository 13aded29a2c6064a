/*
 * Holds the inputs of one AWS sign-in: a secret name fixed at construction, a settable user name,
 * password and region, and a map of named attributes. getAuthCredentialsProvider chooses how AWS
 * calls are signed from the connection's auth properties, trying static keys first, then a named
 * profile, then the default profile. The PROP_ constants are the auth property keys read in this
 * package.
 */
package com.renritor.net.auth.aws;

import java.util.HashMap;
import java.util.Map;

import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.utils.CommonUtils;

import software.amazon.awssdk.auth.credentials.AwsBasicCredentials;
import software.amazon.awssdk.auth.credentials.AwsCredentialsProvider;
import software.amazon.awssdk.auth.credentials.AwsSessionCredentials;
import software.amazon.awssdk.auth.credentials.ProfileCredentialsProvider;
import software.amazon.awssdk.auth.credentials.StaticCredentialsProvider;

/**
 * Credentials of one AWS sign-in: database user, region, secret name and SAML attributes.
 */
public class AuthModelAWSCredentials {

    static final String PROP_REGION = "iam.region";
    static final String PROP_ACCESS_KEY = "iam.access_key";
    static final String PROP_SECRET_KEY = "iam.secret_key";
    static final String PROP_SESSION_TOKEN = "iam.session_token";
    static final String PROP_PROFILE_NAME = "iam.profile_name";
    static final String PROP_SECRET_NAME = "iam.secret_name";

    private final String secretName;
    /**
     * A repeated attribute name overwrites the earlier value, and an unknown name reads as null.
     */
    private final Map<String, Object> attributes = new HashMap<>();
    private String userName;
    private String userPassword;
    private String region;

    /**
     * Package-private, so instances are made inside this package, e.g. by loadCredentials.
     */
    AuthModelAWSCredentials(String secretName) {
        this.secretName = secretName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getSecretName() {
        return secretName;
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }

    /**
     * Static keys from the auth properties where an access key is set, else a profile of the
     * local AWS profile file (the default profile where no name is set).
     */
    public AwsCredentialsProvider getAuthCredentialsProvider(DBRProgressMonitor monitor, DBPConnectionConfiguration configuration) {
        String accessKey = configuration.getAuthProperty(PROP_ACCESS_KEY);
        String secretKey = configuration.getAuthProperty(PROP_SECRET_KEY);
        String sessionToken = configuration.getAuthProperty(PROP_SESSION_TOKEN);
        // An access key takes priority over any profile name. The secret key is passed exactly as
        // read.
        if (!CommonUtils.isEmpty(accessKey)) {
            // With a session token the keys become session credentials; without one they are basic
            // keys.
            if (!CommonUtils.isEmpty(sessionToken)) {
                return StaticCredentialsProvider.create(AwsSessionCredentials.create(accessKey, secretKey, sessionToken));
            }
            return StaticCredentialsProvider.create(AwsBasicCredentials.create(accessKey, secretKey));
        }
        String profileName = configuration.getAuthProperty(PROP_PROFILE_NAME);
        // For example, iam.profile_name=dev selects the dev profile.
        if (!CommonUtils.isEmpty(profileName)) {
            return ProfileCredentialsProvider.create(profileName);
        }
        return ProfileCredentialsProvider.create();
    }

}
