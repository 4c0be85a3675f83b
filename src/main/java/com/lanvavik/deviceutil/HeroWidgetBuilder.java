/*
 * Builds a single-group list widget for the device home screen and publishes it through
 * HomeManager. The group holds three entries (last level, merchandise, fan art), each built by a
 * HeroWidgetDataItem with a HeroWidgetIntent addressed to WidgetBroadcastReceiver. Each intent
 * carries one of the REQUEST_ constants as its data, and the receiver branches on that string. The
 * level entry's text comes from getLevel, which reads the last-played level key from a JSON save
 * file and maps it to a display name. Call setGroupedList after construction to build and publish
 * the widget.
 */
package com.lanvavik.deviceutil;

import android.content.Context;
import android.util.Log;

import com.amazon.device.home.GroupedListHeroWidget;
import com.amazon.device.home.HeroWidgetIntent;
import com.amazon.device.home.HomeManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HeroWidgetBuilder {
    /**
     * Strings set as each entry's intent data; WidgetBroadcastReceiver compares the incoming data
     * with these exact values, so a change here changes both sides.
     */
    public static final String REQUEST_QUICK_PLAY = "REQUEST_QUICK_PLAY";
    public static final String REQUEST_MERCHANDISE = "REQUEST_MERCHANDISE";
    public static final String REQUEST_FAN_ART = "REQUEST_FAN_ART";
    private static final String ASSET_LEVEL = "mv_widget_levelprogress.png";
    private static final String ASSET_TSHIRT = "mv_widget_tshirt.png";
    private static final String ASSET_FAN_ART = "mv_widget_fanart.png";
    private static final String TAG = "lanvavik-deviceutils";
    /**
     * The intents name their target by fully qualified class name, so deriving it from the class
     * keeps it correct if the receiver is renamed or moved.
     */
    private static final String WIDGET_BROADCAST_RECEIVER =
            WidgetBroadcastReceiver.class.getName();
    /**
     * Save file that getLevel reads from the external files directory, and the JSON key whose
     * string value is the last level played.
     */
    public static final String DATA_FILE = "save.json";
    public static final String DATA_KEY_LEVEL = "lastPlayedLevel";
    private HomeManager mHomeManager;
    private Context mContext;
    private GroupedListHeroWidget mWidget;
    /**
     * Maps level keys to the names shown on the widget; keys not listed are shown as they are, so
     * "Intro" becomes "The Garden" but "Foo" stays "Foo".
     */
    private final static Map<String, String> levelNames = new HashMap<String, String>() {{
        put("Prelude", "Prelude");
        put("Intro", "The Garden");
        put("Draggers", "Hidden Temple");
        put("GripRotate", "Water Palace");
        put("Spire", "The Spire");
        put("Labyrinth", "The Labyrinth");
        put("Keep", "The Rookery");
        put("InsideBox", "The Box");
        put("Descent", "The Descent");
        put("Zen", "Observatory");
        put("LevelSelect", "Level Select");
        put("LevelSelectExpansion", "Forgotten Shores");
        put("Volcano", "The Chasm");
        put("Thief", "The Thief");
        put("Reintro", "The Citadel of Deceit");
        put("Waterways", "Halcyon Court");
        put("Crush", "The Lost Falls");
        put("NSided", "The Oubliette");
        put("Twister", "The Serpent Lake");
        put("Rebuild", "Nocturne");
        put("Windmill_blue", "Ida's Dream");
    }};
    /**
     * mHomeManager stays null when getInstance throws IllegalArgumentException for this context;
     * the widget is then still built but never published.
     */
    public HeroWidgetBuilder (Context context) {
        mContext = context;
        try {
            mHomeManager = HomeManager.getInstance(mContext);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "No HomeManager instance is available for this application", e);
        }
    }
    public void setGroupedList() {
        getAndUpdateBaselineWidget();
    }
    /**
     * Rebuilds the whole widget on each call and replaces mWidget, so the level text reflects the
     * save file at call time. An IllegalArgumentException raised while building is logged and that
     * update is dropped.
     */
    private void getAndUpdateBaselineWidget() throws IllegalArgumentException {
        try {
            mWidget = new GroupedListHeroWidget();
            List<GroupedListHeroWidget.Group> groups =
                    new ArrayList<GroupedListHeroWidget.Group>();
            GroupedListHeroWidget.Group group = new GroupedListHeroWidget.Group();
            List<GroupedListHeroWidget.ListEntry> listEntries =
                    new ArrayList<GroupedListHeroWidget.ListEntry>();
            //progress item
            HeroWidgetIntent levelContentIntent = new HeroWidgetIntent(WIDGET_BROADCAST_RECEIVER);
            levelContentIntent.setData(REQUEST_QUICK_PLAY);
            String lastPlayed = getLevel();
            String lastPlayedText = "No levels played";
            // getLevel returns an empty string on any read or parse failure, so in that case the
            // text stays "No levels played".
            if (!lastPlayed.isEmpty()) {
                if (levelNames.containsKey(lastPlayed)) {
                    lastPlayedText = "You last played " + levelNames.get(lastPlayed);
                } else {
                    lastPlayedText = "You last played " + lastPlayed;
                }
            }
            // With a null URL and a null resource id, HeroWidgetDataItem falls through to the
            // asset name for the icon.
            HeroWidgetDataItem levelItem = new HeroWidgetDataItem(
                    mContext,
                    GroupedListHeroWidget.VisualStyle.DEFAULT,
                    null,
                    null,
                    ASSET_LEVEL,
                    "Last Level",
                    lastPlayedText,
                    levelContentIntent);
            listEntries.add(levelItem.createListEntry());

            //tshirt item
            HeroWidgetIntent shirtContentIntent = new HeroWidgetIntent(WIDGET_BROADCAST_RECEIVER);
            shirtContentIntent.setData(REQUEST_MERCHANDISE);
            HeroWidgetDataItem shirtItem = new HeroWidgetDataItem(
                    mContext,
                    GroupedListHeroWidget.VisualStyle.DEFAULT,
                    null,
                    null,
                    ASSET_TSHIRT,
                    "Merchandise",
                    "Prints & Merchandise.",
                    shirtContentIntent);
            listEntries.add(shirtItem.createListEntry());

            //fan art item
            HeroWidgetIntent fanArtContentIntent =
                    new HeroWidgetIntent(WIDGET_BROADCAST_RECEIVER);
            fanArtContentIntent.setData(REQUEST_FAN_ART);
            HeroWidgetDataItem fanArtItem = new HeroWidgetDataItem(
                    mContext,
                    GroupedListHeroWidget.VisualStyle.DEFAULT,
                    null,
                    null,
                    ASSET_FAN_ART,
                    "Fan Art",
                    "Art and other creativeness by fans of the game.",
                    fanArtContentIntent);
            listEntries.add(fanArtItem.createListEntry());

            // All three entries go into one group in insertion order: level, merchandise, fan art.
            group.setListEntries(listEntries);
            groups.add(group);
            mWidget.setGroups(groups);
            // Skipped when the constructor could not get a HomeManager.
            if (mHomeManager != null) {
                mHomeManager.updateWidget(mWidget);
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, null, e);
        }
    }
    /**
     * Returns the stored level key, or "" when the file is missing, unreadable or not valid JSON,
     * or lacks the key, because getString throws JSONException for a missing key. Lines are joined
     * with no separator; JSON accepts this because line breaks between tokens are only whitespace.
     */
    public String getLevel() {
        File file = new File(mContext.getExternalFilesDir(null), DATA_FILE);
        String jsonData = "";
        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                jsonData += line;
            }
            bufferedReader.close();
            JSONObject theJSONObject = new JSONObject(jsonData);
            return theJSONObject.getString(DATA_KEY_LEVEL);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
