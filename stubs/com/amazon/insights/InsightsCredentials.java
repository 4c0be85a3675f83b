// Stand-in for the Amazon Insights SDK's credentials: the application key and its secret.
package com.amazon.insights;

public class InsightsCredentials {
    private final String mPublicKey;
    private final String mPrivateKey;

    InsightsCredentials(String publicKey, String privateKey) {
        mPublicKey = publicKey;
        mPrivateKey = privateKey;
    }
}
