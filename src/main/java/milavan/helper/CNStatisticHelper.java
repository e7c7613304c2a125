/*
 * Static wrappers around the UT analytics SDK. The page methods report an Activity appearing or
 * disappearing and attach properties to the current page. Each of them runs inside a try that
 * swallows any Exception, so SDK failures do not reach the caller.
 */
package milavan.helper;

import android.app.Activity;
import android.text.TextUtils;

import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;
import com.ut.mini.UTPageHitHelper;

import java.util.HashMap;
import java.util.Map;

public class CNStatisticHelper {
    public static void pageDisAppear(Activity activity){
        try{
            UTPageHitHelper.getInstance().pageDisAppear(activity);
        }catch(Exception e){

        }
    }

    public static void pageAppear(Activity activity){
        try{
            UTPageHitHelper.getInstance().pageAppear(activity);
        }catch(Exception e){
        }

    }

    public static void updatePageProperties(String key){
        try{
            // Records key as a property with an empty value. A null or empty key is skipped
            // without calling the SDK.
            if(!TextUtils.isEmpty(key)){
                Map<String, String> lMap = new HashMap<String, String>();
                lMap.put(key, "");
                UTPageHitHelper.getInstance().updatePageProperties(lMap);
            }
        }catch(Exception e){
        }

    }

    public static void updatePageProperties(String key, String value){
        try{
            if(!TextUtils.isEmpty(key)) {
                Map<String, String> lMap = new HashMap<String, String>();
                lMap.put(key, value);
                UTPageHitHelper.getInstance().updatePageProperties(lMap);
            }
        }catch(Exception e){

        }

    }

    public static void updatePageProperties(HashMap<String, String> propertiesMap){
        try{
            UTPageHitHelper.getInstance().updatePageProperties(propertiesMap);
        }catch(Exception e){

        }

    }

    /**
     * Unlike the other methods, this one is not wrapped in a try. It returns early when the
     * analytics instance or its default tracker is missing, and otherwise sends a custom event
     * named key.
     */
    public static void customHit(String key){

        if(UTAnalytics.getInstance() == null ||   UTAnalytics.getInstance().getDefaultTracker() == null)
            return;

        UTHitBuilders.UTCustomHitBuilder lHitBuilder = new UTHitBuilders.UTCustomHitBuilder(key);

        UTAnalytics.getInstance().getDefaultTracker().send(lHitBuilder.build());
    }
}
