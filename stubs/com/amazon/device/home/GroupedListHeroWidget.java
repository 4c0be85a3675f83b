// Stand-in for the Fire home screen's grouped-list widget: it holds the groups and entries that are
// set on it, for HomeManager to show.
package com.amazon.device.home;

import android.content.Context;
import android.net.Uri;

import java.util.List;

public class GroupedListHeroWidget {
    public enum VisualStyle { DEFAULT }

    private List<Group> mGroups;

    public void setGroups(List<Group> groups) {
        mGroups = groups;
    }

    public List<Group> getGroups() {
        return mGroups;
    }

    public static class Group {
        private List<ListEntry> mListEntries;

        public void setListEntries(List<ListEntry> listEntries) {
            mListEntries = listEntries;
        }

        public List<ListEntry> getListEntries() {
            return mListEntries;
        }
    }

    public static class ListEntry<T> {
        private VisualStyle mVisualStyle;
        private HeroWidgetIntent mContentIntent;
        private String mPrimaryText;
        private String mSecondaryText;
        private Object mPrimaryIcon;

        public ListEntry(Context context) {
        }

        public ListEntry<T> setVisualStyle(VisualStyle visualStyle) {
            mVisualStyle = visualStyle;
            return this;
        }

        public ListEntry<T> setContentIntent(HeroWidgetIntent contentIntent) {
            mContentIntent = contentIntent;
            return this;
        }

        public ListEntry<T> setPrimaryText(String primaryText) {
            mPrimaryText = primaryText;
            return this;
        }

        public ListEntry<T> setSecondaryText(String secondaryText) {
            mSecondaryText = secondaryText;
            return this;
        }

        public ListEntry<T> setPrimaryIcon(Uri iconUri) {
            mPrimaryIcon = iconUri;
            return this;
        }

        public ListEntry<T> setPrimaryIcon(int iconResId) {
            mPrimaryIcon = iconResId;
            return this;
        }

        public HeroWidgetIntent getContentIntent() {
            return mContentIntent;
        }

        public String getPrimaryText() {
            return mPrimaryText;
        }

        public String getSecondaryText() {
            return mSecondaryText;
        }

        public Object getPrimaryIcon() {
            return mPrimaryIcon;
        }
    }
}
