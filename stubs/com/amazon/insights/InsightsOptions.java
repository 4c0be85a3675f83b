// Stand-in for the Amazon Insights SDK's options: whether events are collected, and whether they
// may be delivered over a mobile network.
package com.amazon.insights;

public class InsightsOptions {
    private final boolean mAllowEventCollection;
    private final boolean mAllowWANDelivery;

    InsightsOptions(boolean allowEventCollection, boolean allowWANDelivery) {
        mAllowEventCollection = allowEventCollection;
        mAllowWANDelivery = allowWANDelivery;
    }
}
