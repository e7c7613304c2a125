/*
 * Package-internal channel from a provider to CNLocationManager; AMapProvider reports success or
 * failure and then always finish.
 */
package com.milavan.wireless.location;

interface LocationCallback {
    // 开始定位，在开始真正定位前调用，可在此处弹出定位遮罩
    void onLocStart();

    // 定位成功
    void onLocSuccess(CNGeoLocation2D location);

    // 定位失败，可用来drop当前弹出遮罩和location.onLocateFail(errNo)
    void onLocFail(CNLocateError errNo);

    // 定位结束
    void onLocFinish();

    // 定位取消
    void onLocCancel();

}
