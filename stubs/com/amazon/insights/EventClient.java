// Stand-in for the Amazon Insights SDK's event client: it keeps the recorded events, and stands in
// for their delivery to the analytics service by writing each to the log, tag "AmazonInsights".
package com.amazon.insights;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class EventClient {
    private final List<Event> mRecordedEvents = new ArrayList<Event>();

    public Event createEvent(String name) {
        return new Event(name);
    }

    public void recordEvent(Event event) {
        mRecordedEvents.add(event);
    }

    public void submitEvents() {
        for (Event event : mRecordedEvents) {
            Log.d("AmazonInsights", "submitted " + event);
        }
        mRecordedEvents.clear();
    }
}
