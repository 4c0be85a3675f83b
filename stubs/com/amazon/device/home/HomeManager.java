// Stand-in for the Fire home screen's manager, which the device's launcher answers: it shows the
// widget the way a stand-in launcher can, by writing each entry to the log, tag "HomeManager".
package com.amazon.device.home;

import android.content.Context;
import android.util.Log;

public class HomeManager {
    private static final String TAG = "HomeManager";

    public static HomeManager getInstance(Context context) {
        return new HomeManager();
    }

    public void updateWidget(GroupedListHeroWidget widget) {
        for (GroupedListHeroWidget.Group group : widget.getGroups()) {
            for (GroupedListHeroWidget.ListEntry entry : group.getListEntries()) {
                Log.d(TAG, entry.getPrimaryText() + " / " + entry.getSecondaryText() + " / "
                        + entry.getPrimaryIcon() + " / " + entry.getContentIntent().getData());
            }
        }
    }
}
