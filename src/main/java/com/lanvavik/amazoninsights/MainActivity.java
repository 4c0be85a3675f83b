/*
 * Static bridge from Unity code to the Amazon Insights event API. initSession builds the shared
 * _insights instance from a key and secret, using the Unity activity's application context.
 * logEvent and LogEventWithAttributesAndMetrics create an event through its event client and
 * record it, and submitEvents asks that client to submit recorded events. initSession must run
 * before the other three methods, since each of them dereferences _insights.
 */
package com.lanvavik.amazoninsights;

import android.app.Activity;
import android.util.Log;

import com.amazon.insights.AmazonInsights;
import com.amazon.insights.Event;
import com.amazon.insights.EventClient;
import com.amazon.insights.InsightsCredentials;
import com.amazon.insights.InsightsOptions;
import com.unity3d.player.UnityPlayer;

import java.text.NumberFormat;
import java.util.Map;

public class MainActivity {
	public static Activity unityActivity = null;
   	private static AmazonInsights _insights;
  

    /**
     * Attribute and metric names and values arrive as comma-separated lists paired by position,
     * for example names "level,mode" with values "3,hard".
     */
    public static void LogEventWithAttributesAndMetrics(String eventName, String attributeNames, String attributeValues, String metricNames, String metricValues) 
    {
    	debugLog("LogEventWithAttributesAndMetric " + eventName);
    	EventClient eventClient = _insights.getEventClient();
    	Event event =  eventClient.createEvent(eventName);
    	if (attributeNames != null && !attributeNames.isEmpty())
    	{
	    	String[] attributeNamesArr = attributeNames.split(",");
	    	// The -1 limit keeps trailing empty values, so "a," yields two entries, "a" and "".
	    	String[] attributeValuesArr = attributeValues.split(",", -1);
	    	for (int i = 0; i < attributeNamesArr.length; i++)
	    		event.withAttribute(attributeNamesArr[i], attributeValuesArr[i]);
    	}
    	if (metricNames != null && !metricNames.isEmpty())
    	{
	    	String[] metricNamesArr = metricNames.split(",");
	    	String[] metricValuesArr = metricValues.split(",");
	    	for (int i = 0; i < metricNamesArr.length; i++)
	    	{
	    		// A metric value that fails to parse is logged and recorded as 0; parsing uses the
	    		// default locale's number format.
	    		Number metricVal = 0;
	    		try 
	    		{
					metricVal = NumberFormat.getInstance().parse(metricValuesArr[i]);
				} catch (Exception e) 
				{
					debugLog(e.toString());
				}
	    		
	    		event.withMetric(metricNamesArr[i], metricVal);
	    	}
    	}
    	
    	
    	// Logs every attribute and metric the event holds before it is recorded.
    	Map<String,String> attribs = event.getAllAttributes();
    	for (Map.Entry<String, String> entry : attribs.entrySet())
    	{
    	    debugLog("Attribute: " + entry.getKey() + "/" + entry.getValue());
    	}
    	Map<String,Number> metrics = event.getAllMetrics();
    	for (Map.Entry<String, Number> entry : metrics.entrySet())
    	{
    	    debugLog("Metric: " + entry.getKey() + "/" + entry.getValue().toString());
    	}
    	
    	eventClient.recordEvent(event);
    }
    
    public static void debugLog(String message) {
    
       	Log.d("amazon-insights", message);
    }

    public static void initSession(String key, String secret) {
    	debugLog("init Amazon " + key);
    	
    	// Unity's current activity is taken only when no activity has been set yet.
    	if (unityActivity == null)
            unityActivity = UnityPlayer.currentActivity; 
    	
    	InsightsCredentials credentials = AmazonInsights.newCredentials(key, secret);
    	InsightsOptions options = AmazonInsights.newOptions(true, true);
    	_insights = AmazonInsights.newInstance(credentials, unityActivity.getApplicationContext(), options);
    }
    
    
    public static void logEvent(String eventName)
    {
    	debugLog("Log event " + eventName);
    	EventClient eventClient = _insights.getEventClient();
    	Event myEvent =  eventClient.createEvent(eventName);
    	eventClient.recordEvent(myEvent);
    }
    
    public static void submitEvents()
    {
    	debugLog("Submit amazon events");
    	_insights.getEventClient().submitEvents();
    }
    
    
}
