/*
 * Builds and holds the app's managers around one database helper and two server objects. It wires
 * six bill managers into a shared upload service and registers itself as their listener. Bill
 * changes from those managers are debounced by a one-second timer before reaching registered
 * listeners. syncDB refreshes reference data from the server, and getLocalCount totals pending
 * bills across the same six managers.
 */
package com.norbeto.ttk.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.norbeto.ttk.data.db.DbHelper;
import com.norbeto.ttk.data.download.DataSync;
import com.norbeto.ttk.model.alipay.AliPayMgr;
import com.norbeto.ttk.model.badwords.BadWordMgr;
import com.norbeto.ttk.model.delivery.DeliveryMgr;
import com.norbeto.ttk.model.employee.EmployeeMgr;
import com.norbeto.ttk.model.entityphotos.EntityPhotoMgr;
import com.norbeto.ttk.model.except.ExceptMgr;
import com.norbeto.ttk.model.history.HistoryMgr;
import com.norbeto.ttk.model.message.MessageMgr;
import com.norbeto.ttk.model.packarea.PackAreaMgr;
import com.norbeto.ttk.model.print.PrintMgr;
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

public class Model implements BillListener{
	
	private static final String TAG = "Model";
	private DbHelper dbHelper;
	
	private Server server, picServer;
	private UserMgr userMgr;
	private SignMgr signMgr;
	private ReceiptMgr receiptMgr;
	private EntityPhotoMgr entityPhotoMgr;
	private TrackMgr trackMgr;
	private Context context;
	private UpgradeMgr upgradeMgr;
	private BadWordMgr badWordMgr;
	private ExceptMgr exceptMgr;
	private UnreachMgr unreachMgr;
	private EmployeeMgr employeeMgr;
	private DeliveryMgr deliveryMgr;
	private MessageMgr messageMgr;
	private AliPayMgr aliPayMgr;
	private PackAreaMgr packAreaMgr;
	private PrintMgr printMgr;
	
	private UploadServiceHolder uploadServiceHolder;
	private SpeechMgr speechMgr;
	private QueryMgr queryMgr;
	private HistoryMgr historyMgr;
	private final BillMgr[] uploaders;
	

	private Timer timer;
	private WeakList<BillListener> billListeners = new WeakList<BillListener>();  
	
    private String currentActivity;  
    
	@SuppressWarnings("deprecation")
	public Model(Context context) throws TTKException {
		super();
		this.context = context;
		
		dbHelper = new DbHelper(context);
		dbHelper.trigerUpgrade();//触发dbHelper升级,如果需要，会被升级
		
		server = new Server();
		// Only the entity photo manager uses this second server instance; every other manager that
		// takes a server shares the first one.
		picServer = new Server("Model");
		SharedPreferences preferences = context.getSharedPreferences("TTK",
				Context.MODE_PRIVATE);
		// Created before the bill managers because most of them take it as a dependency.
		userMgr = new UserMgr(server,dbHelper.getUserDao(), preferences);
		badWordMgr = new BadWordMgr(dbHelper.getBadWordDao());
		
		// Sign bills also get the bad word manager, so badWordMgr must exist first.
		signMgr = new SignMgr(server, userMgr, badWordMgr, dbHelper);
		exceptMgr = new ExceptMgr(server, userMgr, dbHelper);
		unreachMgr = new UnreachMgr(server, userMgr, dbHelper);
		receiptMgr = new ReceiptMgr(server, userMgr, dbHelper);
		entityPhotoMgr = new EntityPhotoMgr(picServer, userMgr, dbHelper);
		trackMgr = new TrackMgr();
		upgradeMgr = new UpgradeMgr(server);
		employeeMgr = new EmployeeMgr(server, userMgr, dbHelper);
		// Delivery depends on the employee manager, which is why employeeMgr is built on the line
		// above.
		deliveryMgr = new DeliveryMgr(server, userMgr, dbHelper, employeeMgr);
		messageMgr = new MessageMgr(server, userMgr, dbHelper);
		aliPayMgr = new AliPayMgr(server, userMgr);
		packAreaMgr = new PackAreaMgr(server, userMgr, dbHelper);
		printMgr = new PrintMgr(server, userMgr);
		
		// The six uploading bill managers; this array drives the upload service, the listener
		// wiring below and getLocalCount.
		uploaders = new BillMgr[]{receiptMgr,signMgr, exceptMgr, unreachMgr,entityPhotoMgr,deliveryMgr};
		
		uploadServiceHolder = new UploadServiceHolder(context, uploaders);
		

		// Each uploader gets the shared service holder and reports its bill changes back to this
		// model.
		for(BillMgr uploader:uploaders){
			uploader.setUploadServiceHolder(uploadServiceHolder);
			uploader.setBillListener(this);
		}
		speechMgr = new SpeechMgr(context);
		queryMgr = new QueryMgr(server, userMgr);
		// History is built over five bill managers: sign, receipt, unreach, entity photo and
		// delivery.
		historyMgr = new HistoryMgr(dbHelper, signMgr, receiptMgr, unreachMgr, entityPhotoMgr,deliveryMgr);
		
		Log.i(TAG, "Model created");
	}
	
	/**
	 * Pulls reference data in a fixed order: a full database sync for the current user, then bad
	 * words, exception and unreach reasons, employees and pack areas. An exception from any step
	 * stops the steps after it.
	 */
	public void syncDB() throws TTKException{
		DataSync ds = new DataSync(dbHelper, context, server);
		ds.syncAll(userMgr.getUser());
		
		badWordMgr.syncBadWord(userMgr.getUser(), server, context);
		exceptMgr.syncReasons(context);
		unreachMgr.syncReasons(context);
		employeeMgr.syncEmployees(context);
		packAreaMgr.syncPackArea(context);
		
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

	public TrackMgr getTrackMgr(){
		return trackMgr;
	}
	
	public UpgradeMgr getUpgradeMgr(){
		return upgradeMgr;
	}
	
	public BadWordMgr getBadWordMgr(){
		return badWordMgr;
	}
	
	public UploadServiceHolder getUploadServiceHolder() {
		return uploadServiceHolder;
	}

	public UserMgr getUserMgr() {
		return userMgr;
	}

	public SpeechMgr getSpeechMgr(){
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
	
	public DeliveryMgr getDeliveryMgr(){
		return deliveryMgr;
	}

	public EmployeeMgr getEmployeeMgr(){
		return employeeMgr;
	}
	
	public MessageMgr getMessageMgr(){
		return messageMgr;
	}

	
	public AliPayMgr getAliPayMgr(){
		return aliPayMgr;
	}

	public PackAreaMgr getPackAreaMgr() {
		return packAreaMgr;
	}

	public PrintMgr getPrintMgr(){
		return printMgr;
	}

	@Override
	public void onBillChanged() {
		if(timer != null){
			timer.cancel();
		}
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				for(BillListener bl:billListeners) {
					bl.onBillChanged();
				}
			}
		}, 1000);
	}

	public void addBillListener(BillListener billListener) {
		billListeners.add(billListener);
	}
	

	/**
	 * Sums each uploader's local count; for example, 2 pending receipts and 3 pending signs with
	 * the other managers at zero gives 5.
	 */
	public int getLocalCount(){
		int count = 0;
		for(Uploader u:uploaders){
			count += u.getLocalCount();
		}
		return count;
	}

	public String getCurrentActivity() {
		return currentActivity;
	}

	public void setCurrentActivity(String currentActivity) {
		this.currentActivity = currentActivity;
	}

}
