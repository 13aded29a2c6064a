/*
 * Fetches database credentials from AWS Secrets Manager. A client is built for the given region
 * and credentials provider and closed after its single getSecretValue call. The secret string is
 * parsed as a JSON object, and its username and password entries are copied into the credentials
 * object.
 */
package com.renritor.net.auth.aws;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;

import software.amazon.awssdk.auth.credentials.AwsCredentialsProvider;
import software.amazon.awssdk.core.exception.SdkException;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.secretsmanager.SecretsManagerClient;
import software.amazon.awssdk.services.secretsmanager.model.GetSecretValueRequest;

public class AWSIAMUtils {

    /**
     * Reads the secret from AWS Secrets Manager and takes the user name and password from its
     * JSON "username" and "password" entries; an entry the secret lacks leaves the value as it was.
     */
    public static void initSecretAuthentication(AuthModelAWSCredentials credentials, String region, String secretName, AwsCredentialsProvider provider, DBPDataSource dataSource, DBPConnectionConfiguration configuration) throws DBException {
        try (SecretsManagerClient client = SecretsManagerClient.builder()
            .region(Region.of(region))
            .credentialsProvider(provider)
            .build()) {
            String secretString = client.getSecretValue(GetSecretValueRequest.builder().secretId(secretName).build()).secretString();
            // If the secret is JSON but not an object, e.g. a bare string, getAsJsonObject throws
            // IllegalStateException, which the catch below does not handle.
            JsonObject secret = JsonParser.parseString(secretString).getAsJsonObject();
            JsonElement userName = secret.get("username");
            JsonElement password = secret.get("password");
            if (userName != null) {
                // If the entry is a nested object or array rather than a primitive, getAsString
                // throws.
                credentials.setUserName(userName.getAsString());
            }
            if (password != null) {
                credentials.setUserPassword(password.getAsString());
            }
        } catch (SdkException | JsonParseException e) {
            throw new DBException("Error reading secret '" + secretName + "': " + e.getMessage(), e);
        }
    }

}
