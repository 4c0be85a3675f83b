// Stand-in for the Amazon in-app purchasing SDK's fulfillment results.
package com.amazon.device.iap.model;

public enum FulfillmentResult { FULFILLED }
