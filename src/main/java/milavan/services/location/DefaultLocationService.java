/*
 * Obtains device positions through CNLocationManager, keeps the newest fix in memory, uploads it
 * to a server method and records located or failed statistics. updateLocation starts a locating
 * run. Each success stores the fix, hands it to update for upload and then to locateSucess. Each
 * failure goes to locateFailed. Both statistics methods share one boolean preference, so a hit is
 * sent only when the stored outcome is missing or changes.
 */
package milavan.services.location;

import android.app.Application;
import android.content.Intent;

import milavan.base.CPJsonObjectRequest;
import milavan.cpsdk.CNSDK;
import milavan.helper.CNStatisticHelper;
import milavan.module.SimpleMsg;
import milavan.util.Environment;

import com.android.volley.toolbox.JsonObjectRequest;
import com.milavan.wireless.location.CNGeoLocation2D;
import com.milavan.wireless.location.CNLocateError;
import com.milavan.wireless.location.CNLocationManager;
import com.milavan.wireless.location.CNSimpleLocationListener;

import java.util.TreeMap;

import org.json.JSONObject;

public class DefaultLocationService implements LocationService {
    private static final String TAG = "LocationSvc";

    private static final String LOCATE_SUCCESS = "locate_success";

    /**
     * Newest successful fix; null until the first onLocateSuccess, and returned as-is by
     * getLatestLocation.
     */
    private CNGeoLocation2D mLocation2D;
    /**
     * Upload in flight, or null; update treats a non-null value as busy, and both response
     * handlers reset it.
     */
    JsonObjectRequest updateLocationRequest;

    @Override
    public void startLocation() {

    }


    @Override
    public void updateLocation() {
        // The manager comes from the SDK's application context; each call starts a new locating
        // run with a fresh listener.
        CNLocationManager mCNLocationManager = CNLocationManager.getInstance((Application) CNSDK.instance().getApplicationContext().getApplicationContext());
        mCNLocationManager.startLocating(new CNSimpleLocationListener() {
            @Override
            public void onLocateSuccess(CNGeoLocation2D location) {
                // Stored before the upload starts, so getLatestLocation returns this fix even when
                // update skips uploading it.
                mLocation2D = location;
                DefaultLocationService.this.update(location);
                DefaultLocationService.this.locateSucess();
            }

            @Override
            public void onLocateFail(CNLocateError error) {
                DefaultLocationService.this.locateFailed();

            }
        });
    }

    /**
     * Sends the success hit when the preference is missing or false, then stores true. Example run
     * success, success, fail, success: hits on the first (missing), the third through locateFailed
     * (was true) and the fourth (was false).
     */
    private void locateSucess(){
        boolean isLocatedSucc = CNSDK.instance().preferences().getBoolean(LOCATE_SUCCESS,false);
        if(!isLocatedSucc) {
            CNSDK.instance().preferences().edit().putBoolean(LOCATE_SUCCESS,true).apply();
            CNStatisticHelper.customHit("40002");
        }
    }

    // Reports a failure only on the first attempt or when the previous state was a success
    private void locateFailed(){
        // contains separates "never recorded" from "recorded false", since getBoolean with a false
        // default cannot tell them apart.
        boolean isLocate = CNSDK.instance().preferences().contains(LOCATE_SUCCESS);
        if(!isLocate){
            CNSDK.instance().preferences().edit().putBoolean(LOCATE_SUCCESS,false).apply();
            CNStatisticHelper.customHit("40001");
        }else{
            // The key exists here, so a hit is sent only if the last outcome was success; a run of
            // failures sends one hit.
            boolean isLocatedSucc = CNSDK.instance().preferences().getBoolean(LOCATE_SUCCESS,false);
            if(isLocatedSucc){
                CNSDK.instance().preferences().edit().putBoolean(LOCATE_SUCCESS,false).apply();
                CNStatisticHelper.customHit("40001");
            }
        }
    }

    @Override
    public CNGeoLocation2D getLatestLocation() {
        return mLocation2D;
    }

    private void update(CNGeoLocation2D location) {
        // While an earlier upload is pending, this fix is dropped, not queued, though mLocation2D
        // already holds it.
        if (updateLocationRequest == null) {
            updateLocationRequest = CPJsonObjectRequest.generatorLKJsonObjectRequest("milavan_guoguo_graborder_adduserposition_response", getUpdateLocationParams(location), new CPJsonObjectRequest.RequestHandler() {
                @Override
                public void onResponseSuccess(JSONObject response) {
                    // Clearing the field in both callbacks is what lets later fixes upload;
                    // without it only the first request would ever be sent.
                    DefaultLocationService.this.updateLocationRequest = null;
                    Intent intent = new Intent(UPLOAD_LOCATION_SUCCESS);
                    CNSDK.instance().getApplicationContext().sendBroadcast(intent);
                }

                @Override
                public void onResponseFailed(SimpleMsg errorMsg) {
                    DefaultLocationService.this.updateLocationRequest = null;
                    Intent intent = new Intent(UPLOAD_LOCATION_SUCCESS);
                    CNSDK.instance().getApplicationContext().sendBroadcast(intent);
                }
            });
            // Caching is off so each upload reaches the network.
            updateLocationRequest.setShouldCache(false);
            CNSDK.instance().requestQueue().add(updateLocationRequest);
        }
    }

    /**
     * Builds the upload parameters in a TreeMap, so keys iterate in sorted order.
     */
    private TreeMap<String, String> getUpdateLocationParams(CNGeoLocation2D location) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("method", "milavan.guoguo.graborder.adduserposition");
        params.put("longitude", String.valueOf(location.longitude));
        params.put("latitude", String.valueOf(location.latitude));
        // The cast truncates accuracy, for example 35.8 becomes "35".
        params.put("position_precision", String.valueOf((int)location.accuracy));
        params.put("operation_system", "android_gaode");
        params.put("system_version", Environment.version());
        params.put("source", "1");
        return params;
    }
}
