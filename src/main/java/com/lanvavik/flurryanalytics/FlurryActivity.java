package com.lanvavik.flurryanalytics;

import android.app.Activity;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

public class FlurryActivity{

    public static Activity unityActivity;

    //Start the Flurry session
    public static void initSession(String appkey){
        unityActivity = UnityPlayer.currentActivity;
        Log.d("FlurryAnalytics", "startSession"+appkey);
        new FlurryAgent.Builder()
                .withListener(new FlurryAgentListener() {
                    @Override
                    public void onSessionStarted() {
                        Log.d("FlurryAnalytics", "onSessionStarted");
                    }
                })
                .build(unityActivity, appkey);
    }
    //Start Event without params
    public static void logEvent(final String eventID)
    {
        FlurryAgent.logEvent(eventID);
        debugLog ("Log event "+eventID);
    }
    //Start Event with params
    public static void logEventWithParams(final String eventData)
    {
        debugLog ("java logEventWithParams "+eventData);
        //eventData format : eventID, value, key, value, key, ...
        String[] paramList = eventData.split(",");
        String key ="";
        String value ="";
        //First item of array list will be EventID
        String eventID = paramList[0];
        //Create a key value pair map
        Map<String, String> params = new HashMap<String, String>();
        //Fill in all key-value pairs to map
        for (int it=1; it<paramList.length; it=it+2)
        {
            key = paramList[it+1];
            value = paramList[it];
            params.put(key,value);
        }
        logEventWithMap(eventID, params);
    }
    public static void logEventWithMap(String eventID, Map<String, String> params){
        debugLog("logEventWithMap " + eventID + " params " + params);
        FlurryAgent.logEvent(eventID, params);
    }


    //Debug logging helper
    public static void debugLog ( String data ) {
        Log.d("Flurry", data);
    }
}
