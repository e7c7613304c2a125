/*
 * Contract for a location component: start or refresh locating, read the newest fix, plus the
 * broadcast action names for upload results.
 */
package milavan.services.location;

import com.milavan.wireless.location.CNGeoLocation2D;

public interface LocationService {

    public static final String UPLOAD_LOCATION_SUCCESS = "upload_location_success";
    public static final String UPLOAD_LOCATION_FAILED = "upload_location_failed";

    void startLocation();

    void updateLocation();

    CNGeoLocation2D getLatestLocation();
}
