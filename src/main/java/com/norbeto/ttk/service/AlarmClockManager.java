/*
 * Schedules and cancels two repeating broadcast alarms through AlarmManager: one for periodic
 * automatic login and one for querying unconfirmed Alipay face-payment trades. Each alarm is
 * identified by its request code plus an Intent carrying only its action. Each close method
 * rebuilds that same pair so it matches, and cancels, the PendingIntent its start method created.
 * A single shared instance keeps the Context passed on the first getInstance call.
 */
package com.norbeto.ttk.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmClockManager {

    /**定时自动登录 
     */
    public static final int AUTO_LOGIN_REQUEST_CODE = 17;
    public static final String AUTO_LOGIN_ACTION = "auto_login_action";

    /**
     *  自动查询未确认的支付宝交易
     */
    public static final int FACE_ALIPAY_QUERY_CODE = 18;
    public static final String FACE_ALIPAY_QUERY_ACTION = "face_alipay_query_action";

    private Context context;
    /**
     * Lazily created singleton; getInstance calls after the first ignore their context argument.
     */
    private static AlarmClockManager alarmClockManager;

    private AlarmClockManager(Context context) {
        this.context = context;
    }

    public static synchronized AlarmClockManager getInstance(Context context) {
        if (alarmClockManager == null) {
            alarmClockManager = new AlarmClockManager(context);
        }
        return alarmClockManager;
    }

    /**
     * 构建Intent
     *
     * @param action
     * @return
     */
    private Intent buildIntent(String action) {
        Intent intent = new Intent(action);
        return intent;
    }

    public void startAutoLoginAlarm(int minutes) {
        // Enforces a five-minute floor: 3 becomes 5, while 10 stays 10 and gives a period of
        // 600000 ms.
        if(minutes<=5){
            minutes = 5;
        }
        Intent intent = buildIntent(AUTO_LOGIN_ACTION);
        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent, so calling again replaces the
        // existing alarm instead of adding a second one.
        PendingIntent uploadSender = PendingIntent.getBroadcast(context, AUTO_LOGIN_REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager uploadTimer = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The first broadcast is due immediately and then repeats every period; RTC_WAKEUP wakes
        // the device if it is asleep.
        uploadTimer.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), minutes * 60 * 1000, uploadSender);
    }

    public void closetAutoLoginAlarm() {
        Intent intent = buildIntent(AUTO_LOGIN_ACTION);
        PendingIntent uploadSender = PendingIntent.getBroadcast(context, AUTO_LOGIN_REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        if (uploadSender == null) {
            Log.e("closeUploadTimer", "uploadSender == null");
        } else {
            AlarmManager uploadTimer = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            uploadTimer.cancel(uploadSender);
            // Cancelling the PendingIntent as well as the alarm keeps it from being reused
            // afterwards.
            uploadSender.cancel();
        }

    }

    public void startFaceAlipayQuery(int mile) {
        Intent intent = buildIntent(FACE_ALIPAY_QUERY_ACTION);
        PendingIntent uploadSender = PendingIntent.getBroadcast(context, FACE_ALIPAY_QUERY_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager uploadTimer = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Here the interval is in seconds and the first run waits one full interval, e.g. mile 30
        // fires first 30000 ms from now and every 30000 ms after.
        uploadTimer.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+mile*1000, mile * 1000, uploadSender);
    }

    public void closeFaceAlipayQuery(){
        //停止自动确认
        Intent intent = buildIntent(FACE_ALIPAY_QUERY_ACTION);
        PendingIntent upIntent = PendingIntent.getBroadcast(context, FACE_ALIPAY_QUERY_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (upIntent != null) {
            AlarmManager manger = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            manger.cancel(upIntent);
            upIntent.cancel();
        }
    }
}
