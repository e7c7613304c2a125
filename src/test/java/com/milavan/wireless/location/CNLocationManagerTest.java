/*
 * Checks the location manager's one-shot tasks under Robolectric. The listener records each
 * callback as a string in heard, so a test can assert both what was reported and how often. One
 * test feeds a network fix and shows that it is reported once and ends the task. The other turns
 * the provider off and shows that the task fails and ends.
 */
package com.milavan.wireless.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CNLocationManagerTest {
    private Application app;
    private LocationManager locationManager;
    /**
     * Filled by both callbacks in call order: a fix adds "longitude,latitude" and a failure adds
     * the error's name.
     */
    private final List<String> heard = new ArrayList<String>();
    private final CNSimpleLocationListener listener = new CNSimpleLocationListener() {
        @Override
        public void onLocateSuccess(CNGeoLocation2D location) {
            heard.add(location.longitude + "," + location.latitude);
        }

        @Override
        public void onLocateFail(CNLocateError error) {
            heard.add(error.name());
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        CNLocationManager.getInstance(app).destroy(); // a manager of this test's application
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    @Test
    public void oneFixFinishesTheTask() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        CNLocateToken token = CNLocationManager.getInstance(app).startLocating(listener);
        assertFalse(CNLocationManager.getInstance(app).isLocateFinished(token));

        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLongitude(121.5);
        fix.setLatitude(31.2);
        shadowOf(locationManager).simulateLocation(fix);
        // Idling the main looper runs whatever the fix left queued there before heard is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[121.5,31.2]", heard.toString());
        assertTrue(CNLocationManager.getInstance(app).isLocateFinished(token));
        // A second fix after the task has finished must not reach the listener, so heard stays at
        // one entry.
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, heard.size());
    }

    @Test
    public void noProviderOrNoPermissionFailsTheTask() {
        // No permission is granted in this test and the network provider is off, covering both
        // causes in the test's name.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        CNLocateToken token = CNLocationManager.getInstance(app).startLocating(listener);
        // Idled so that a failure queued on the main looper is delivered before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[LocateFail]", heard.toString());
        assertTrue(CNLocationManager.getInstance(app).isLocateFinished(token));
    }
}
