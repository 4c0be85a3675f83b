// Stand-in for the Fire home screen's widget intent: the receiver that a click reaches, and the
// data that the click carries to it.
package com.amazon.device.home;

public class HeroWidgetIntent {
    private final String mTargetClassName;
    private String mData;

    public HeroWidgetIntent(String targetClassName) {
        mTargetClassName = targetClassName;
    }

    public void setData(String data) {
        mData = data;
    }

    public String getData() {
        return mData;
    }
}
