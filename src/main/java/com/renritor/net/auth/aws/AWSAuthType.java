package com.renritor.net.auth.aws;

/**
 * A way of signing in to AWS, with flags telling which inputs it takes.
 */
public class AWSAuthType {

    private final String title;
    private final boolean usesAccessKeys;
    private final boolean usesProfile;

    /**
     * The flags tell whether the type takes access keys and whether it takes a profile name.
     */
    public AWSAuthType(String title, boolean usesAccessKeys, boolean usesProfile) {
        this.title = title;
        this.usesAccessKeys = usesAccessKeys;
        this.usesProfile = usesProfile;
    }

}
