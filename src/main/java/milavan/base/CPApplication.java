/*
 * Application subclass that stores itself in a static field when the process starts and then
 * initialises CNSDK with the app key and secret. After that, instance() gives other code this
 * object.
 */
package milavan.base;

import android.app.Application;

import milavan.cpsdk.CNSDK;
import milavan.module.UserInfo;

public class CPApplication extends Application {

    private static CPApplication instance;

    public static CPApplication instance() {
        // Calling this before onCreate has run throws instead of returning null.
        if (instance == null) {
            throw new RuntimeException("Application is not initialized");
        }
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before CNSDK init, so instance() already works if anything reached during init
        // calls it.
        instance = this;  // 先设置
        CNSDK.instance().init(this, "YOUR_APP_KEY", "YOUR_APP_SECRET");  // 再初始化
        UserInfo userInfo = new UserInfo();
        userInfo.setAlipayAcount("1313131313");
        userInfo.setCompany("CP");
        userInfo.setCpCode("SF");
        userInfo.setCompanyType("1");
        userInfo.setName("hahah");
        userInfo.setUserId("1111");
        userInfo.setEmployeeNo("1");
        userInfo.setWorkStation("111");
        userInfo.setPhone("111");
        userInfo.setDuty("duty");
        userInfo.setAvatarUrl("111");
    }
}
