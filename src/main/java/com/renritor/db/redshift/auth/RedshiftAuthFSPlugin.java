/*
 * Lists the federated sign-in plugins the Redshift driver can use. Each entry ties a configuration
 * id and title to a driver provider class, a set of feature flags and the auth property names it
 * reads. AuthModelAWSRedshift finds an entry with getById, sends its class name and declared
 * properties to the driver, and checks the flags to choose the IAM URL scheme and whether to pass
 * the password.
 */
package com.renritor.db.redshift.auth;

import com.renritor.db.redshift.RedshiftConstants;

import java.util.EnumSet;
import java.util.Set;

public enum RedshiftAuthFSPlugin {
    ADFS("adfs", "Active Directory Federation Services", "com.amazon.redshift.plugin.AdfsCredentialsProvider",
        Set.of(Feature.IAM_AUTH, Feature.SUPPORTS_CREDENTIALS, Feature.NEEDS_CREDENTIALS),
        Set.of(RedshiftConstants.PROP_IDP_HOST, RedshiftConstants.PROP_IDP_PORT, RedshiftConstants.PROP_IDP_PREFERRED_ROLE)
    ),
    AZURE_AD("azure", "Microsoft Entra ID (formerly Azure AD)", "com.amazon.redshift.plugin.AzureCredentialsProvider",
        Set.of(Feature.IAM_AUTH, Feature.SUPPORTS_CREDENTIALS, Feature.NEEDS_CREDENTIALS),
        Set.of(RedshiftConstants.PROP_IDP_TENANT, RedshiftConstants.PROP_CLIENT_ID, RedshiftConstants.PROP_CLIENT_SECRET)
    ),
    AZURE_SSO_MFA("browser azure ad", "Microsoft Entra ID SSO with MFA", "com.amazon.redshift.plugin.BrowserAzureCredentialsProvider",
        Set.of(Feature.IAM_AUTH, Feature.SUPPORTS_CREDENTIALS, Feature.NEEDS_CREDENTIALS),
        Set.of(RedshiftConstants.PROP_IDP_TENANT, RedshiftConstants.PROP_CLIENT_ID, RedshiftConstants.PROP_CLIENT_SECRET)
    ),
    AZURE_SSO_MFA_OAUTH2("browser azure ad oauth2", "Microsoft Entra ID OAuth2", "com.amazon.redshift.plugin.BrowserAzureOAuth2CredentialsProvider",
        Set.of(Feature.SUPPORTS_CREDENTIALS, Feature.NEEDS_CREDENTIALS),
        Set.of(RedshiftConstants.PROP_IDP_TENANT, RedshiftConstants.PROP_CLIENT_ID, RedshiftConstants.PROP_CLIENT_SECRET, RedshiftConstants.PROP_SCOPE)
    ),
    OKTA("okta", "Okta", "com.amazon.redshift.plugin.OktaCredentialsProvider",
        Set.of(Feature.IAM_AUTH, Feature.SUPPORTS_CREDENTIALS, Feature.NEEDS_CREDENTIALS),
        Set.of(RedshiftConstants.PROP_IDP_HOST, RedshiftConstants.PROP_IDP_PORT, RedshiftConstants.PROP_APP_ID)
    ),
    PingFederate("ping", "PingFederate", "com.amazon.redshift.plugin.PingCredentialsProvider",
        Set.of(Feature.IAM_AUTH, Feature.SUPPORTS_CREDENTIALS, Feature.NEEDS_CREDENTIALS),
        Set.of(RedshiftConstants.PROP_IDP_HOST, RedshiftConstants.PROP_IDP_PORT, RedshiftConstants.PROP_APP_ID)
    );

    /**
     * Private, so callers see the flags only through the boolean accessors below.
     */
    private enum Feature {
        IAM_AUTH,
        SUPPORTS_CREDENTIALS,
        NEEDS_CREDENTIALS
    }

    private final String id;
    private final String title;
    private final String providerClassName;
    private final Set<Feature> features;
    private final Set<String> pluginProperties;

    RedshiftAuthFSPlugin(String id, String title, String providerClassName, Set<Feature> features, Set<String> pluginProperties) {
        this.id = id;
        this.title = title;
        this.providerClassName = providerClassName;
        // EnumSet.copyOf rejects an empty plain Set, so every entry must pass at least one flag;
        // Set.copyOf rejects null property names.
        this.features = EnumSet.copyOf(features);
        this.pluginProperties = Set.copyOf(pluginProperties);
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getProviderClassName() {
        return providerClassName;
    }

    public boolean isIamAuth() {
        return features.contains(Feature.IAM_AUTH);
    }

    public boolean needsCredentials() {
        return features.contains(Feature.NEEDS_CREDENTIALS);
    }

    public boolean supportsCredentials() {
        return features.contains(Feature.SUPPORTS_CREDENTIALS);
    }

    public Set<String> getPluginProperties() {
        return pluginProperties;
    }

    public boolean supportsProperty(String prop) {
        return pluginProperties.contains(prop);
    }

    public static RedshiftAuthFSPlugin getById(String id) {
        for (RedshiftAuthFSPlugin p : values()) {
            // Matching is exact and case-sensitive; a null or unknown id matches no entry and
            // returns null.
            if (p.id.equals(id)) {
                return p;
            }
        }
        return null;
    }

}
