// Stand-in for the Amazon Insights SDK, which delivers to Amazon's analytics service and is not
// served here: it makes the credentials, options and the event client that the plug-in calls.
package com.amazon.insights;

import android.content.Context;

public class AmazonInsights {
    private final EventClient mEventClient = new EventClient();

    public static InsightsCredentials newCredentials(String publicKey, String privateKey) {
        return new InsightsCredentials(publicKey, privateKey);
    }

    public static InsightsOptions newOptions(boolean allowEventCollection, boolean allowWANDelivery) {
        return new InsightsOptions(allowEventCollection, allowWANDelivery);
    }

    public static AmazonInsights newInstance(InsightsCredentials credentials, Context context,
            InsightsOptions options) {
        return new AmazonInsights();
    }

    public EventClient getEventClient() {
        return mEventClient;
    }
}
