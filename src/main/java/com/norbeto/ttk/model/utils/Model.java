/*
 * Builds and owns the app's data layer: one DbHelper, one Server and one UserMgr are shared by the
 * managers. The constructor creates them in dependency order, and the getters hand them out. The
 * six bill managers in uploaders are wired to a common UploadServiceHolder and report changes back
 * to this object, which debounces them and forwards one notification to registered listeners.
 * syncDB refreshes local reference data from the server, and getLocalCount totals pending local
 * items across the same six managers.
 */
package com.norbeto.ttk.model.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.norbeto.ttk.data.db.DbHelper;
import com.norbeto.ttk.data.download.DataSync;
import com.norbeto.ttk.model.BillListener;
import com.norbeto.ttk.model.BillMgr;
import com.norbeto.ttk.model.SpeechMgr;
import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.alipay.AliPayMgr;
import com.norbeto.ttk.model.badwords.BadWordMgr;
import com.norbeto.ttk.model.delivery.DeliveryMgr;
import com.norbeto.ttk.model.employee.EmployeeMgr;
import com.norbeto.ttk.model.entityphotos.EntityPhotoMgr;
import com.norbeto.ttk.model.except.ExceptMgr;
import com.norbeto.ttk.model.history.HistoryMgr;
import com.norbeto.ttk.model.message.MessageMgr;
import com.norbeto.ttk.model.query.QueryMgr;
import com.norbeto.ttk.model.receipt.ReceiptMgr;
import com.norbeto.ttk.model.sign.SignMgr;
import com.norbeto.ttk.model.track.TrackMgr;
import com.norbeto.ttk.model.unreach.UnreachMgr;
import com.norbeto.ttk.model.upgrade.UpgradeMgr;
import com.norbeto.ttk.model.upload.UploadServiceHolder;
import com.norbeto.ttk.model.upload.Uploader;
import com.norbeto.ttk.model.user.UserMgr;
import com.norbeto.ttk.network.Server;
import com.norbeto.ttk.view.WeakList;

import java.util.Timer;
import java.util.TimerTask;

public class Model implements BillListener {
    private final static String TAG = "Model";
    private BadWordMgr badWordMgr;
    private SignMgr signMgr;
    private ExceptMgr exceptMgr;
    private UnreachMgr unreachMgr;
    private ReceiptMgr receiptMgr;
    private EntityPhotoMgr entityPhotoMgr;
    private TrackMgr trackMgr;
    private UpgradeMgr upgradeMgr;
    private EmployeeMgr employeeMgr;
    private DeliveryMgr deliveryMgr;
    private MessageMgr messageMgr;
    private AliPayMgr aliPayMgr;
    private final BillMgr[] uploaders;
    private UploadServiceHolder uploadServiceHolder;
    private SpeechMgr speechMgr = null;
    private QueryMgr queryMgr;
    private HistoryMgr historyMgr;
    private DbHelper dbHelper;
    private Server server;
    private WeakList<BillListener> billListeners = new WeakList<BillListener>();
    private UserMgr userMgr;
    private String currentActivity;
    private Context context;
    private Timer timer;

    public Model(Context context) throws TTKException {
        this.context = context;
        dbHelper = new DbHelper(context);
        // Called before any DAO is taken from dbHelper below, so whatever it does to the database
        // happens first.
        dbHelper.trigerUpgrade();
        server = new Server();
        SharedPreferences sharedPreferences = context.getSharedPreferences("TTK", Context.MODE_PRIVATE);
        // UserMgr is built first because most managers below take it; likewise employeeMgr must
        // exist before deliveryMgr, and the bill managers before historyMgr.
        userMgr = new UserMgr(server, dbHelper.getUserDao(), sharedPreferences);
        badWordMgr = new BadWordMgr(dbHelper.getBadWordDao());
        signMgr = new SignMgr(server, userMgr, badWordMgr, dbHelper);
        exceptMgr = new ExceptMgr(server, userMgr, dbHelper);
        unreachMgr = new UnreachMgr(server, userMgr, dbHelper);
        receiptMgr = new ReceiptMgr(server, userMgr, dbHelper);
        entityPhotoMgr = new EntityPhotoMgr(server, userMgr, dbHelper);
        trackMgr = new TrackMgr();
        upgradeMgr = new UpgradeMgr(server);
        employeeMgr = new EmployeeMgr(server, userMgr, dbHelper);
        deliveryMgr = new DeliveryMgr(server, userMgr, dbHelper, employeeMgr);
        messageMgr = new MessageMgr(server, userMgr, dbHelper);
        aliPayMgr = new AliPayMgr(server, userMgr);
        // The order of this array sets the order of the wiring loop and of the sum in
        // getLocalCount. messageMgr and aliPayMgr are not included, so they get no upload holder
        // or bill listener.
        uploaders = new BillMgr[]{receiptMgr, signMgr, exceptMgr, unreachMgr, entityPhotoMgr, deliveryMgr};
        uploadServiceHolder = new UploadServiceHolder(context, uploaders);
        // Registering this object as listener routes every bill change from any of the six
        // managers through onBillChanged.
        for (BillMgr uploader : uploaders) {
            uploader.setUploadServiceHolder(uploadServiceHolder);
            uploader.setBillListener(this);
        }
        speechMgr = new SpeechMgr(context);
        queryMgr = new QueryMgr(server, userMgr);
        historyMgr = new HistoryMgr(dbHelper, signMgr, receiptMgr, unreachMgr, entityPhotoMgr, deliveryMgr);
        Log.i(TAG, "Model created");
    }

    /**
     * Steps run in order, and a TTKException from any of them propagates and skips the rest; for
     * example, a failure in syncBadWord leaves reasons and employees unsynced.
     */
    public void syncDB() throws TTKException {
        DataSync dataSync = new DataSync(dbHelper, context, server);
        dataSync.syncAll(userMgr.getUser());
        badWordMgr.syncBadWord(userMgr.getUser(), server, context);
        exceptMgr.syncReasons(context);
        unreachMgr.syncReasons(context);
        employeeMgr.syncEmployees(context);
    }

    public SignMgr getSignMgr() {
        return signMgr;
    }

    public ExceptMgr getExceptMgr() {
        return exceptMgr;
    }

    public ReceiptMgr getReceiptMgr() {
        return receiptMgr;
    }

    public EntityPhotoMgr getEntityPhotoMgr() {
        return entityPhotoMgr;
    }

    public TrackMgr getTrackMgr() {
        return trackMgr;
    }

    public UpgradeMgr getUpgradeMgr() {
        return upgradeMgr;
    }

    public BadWordMgr getBadWordMgr() {
        return badWordMgr;
    }

    public UploadServiceHolder getUploadServiceHolder() {
        return uploadServiceHolder;
    }

    public UserMgr getUserMgr() {
        return userMgr;
    }

    public SpeechMgr getSpeechMgr() {
        return speechMgr;
    }

    public UnreachMgr getUnreachMgr() {
        return unreachMgr;
    }

    public QueryMgr getQueryMgr() {
        return queryMgr;
    }

    public HistoryMgr getHistoryMgr() {
        return historyMgr;
    }

    public DeliveryMgr getDeliveryMgr() {
        return deliveryMgr;
    }

    public EmployeeMgr getEmployeeMgr() {
        return employeeMgr;
    }

    public MessageMgr getMessageMgr() {
        return messageMgr;
    }

    public AliPayMgr getAliPayMgr() {
        return aliPayMgr;
    }

    @Override
    public void onBillChanged() {
        // A cancelled Timer cannot be rescheduled, which is why a fresh one is created each time.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                for (BillListener billListener : billListeners) {
                    billListener.onBillChanged();
                }
            }
        }, 1000);
    }

    /**
     * Listeners are only ever added, because this class offers no way to remove one.
     */
    public void addBillListener(BillListener billListener) {
        billListeners.add(billListener);
    }

    public int getLocalCount() {
        // Sums getLocalCount over the six managers in uploaders; for example, counts 2, 0, 1, 0,
        // 0, 3 give 6.
        int count = 0;
        for (Uploader uploader : uploaders) {
            count += uploader.getLocalCount();
        }
        return count;
    }

    public String getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Only stores the name, and nothing in this class reads it except the getter.
     */
    public void setCurrentActivity(String currentActivity) {
        this.currentActivity = currentActivity;
    }

}
