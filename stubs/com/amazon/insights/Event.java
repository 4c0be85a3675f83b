// Stand-in for the Amazon Insights SDK's event: a name with the attributes and metrics set on it.
package com.amazon.insights;

import java.util.LinkedHashMap;
import java.util.Map;

public class Event {
    private final String mName;
    private final Map<String, String> mAttributes = new LinkedHashMap<String, String>();
    private final Map<String, Number> mMetrics = new LinkedHashMap<String, Number>();

    Event(String name) {
        mName = name;
    }

    public Event withAttribute(String name, String value) {
        mAttributes.put(name, value);
        return this;
    }

    public Event withMetric(String name, Number value) {
        mMetrics.put(name, value);
        return this;
    }

    public Map<String, String> getAllAttributes() {
        return mAttributes;
    }

    public Map<String, Number> getAllMetrics() {
        return mMetrics;
    }

    @Override
    public String toString() {
        return mName + " attributes " + mAttributes + " metrics " + mMetrics;
    }
}
