// Stand-in for the Amazon in-app purchasing SDK's answer to a purchase: a receipt when it succeeded.
package com.amazon.device.iap.model;

public final class PurchaseResponse {
    public enum RequestStatus { SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_PURCHASED, NOT_SUPPORTED }

    private final RequestId mRequestId;
    private final UserData mUserData;
    private final RequestStatus mRequestStatus;
    private final Receipt mReceipt;

    public PurchaseResponse(RequestId requestId, UserData userData, RequestStatus requestStatus,
            Receipt receipt) {
        mRequestId = requestId;
        mUserData = userData;
        mRequestStatus = requestStatus;
        mReceipt = receipt;
    }

    public RequestId getRequestId() {
        return mRequestId;
    }

    public UserData getUserData() {
        return mUserData;
    }

    public RequestStatus getRequestStatus() {
        return mRequestStatus;
    }

    public Receipt getReceipt() {
        return mReceipt;
    }
}
