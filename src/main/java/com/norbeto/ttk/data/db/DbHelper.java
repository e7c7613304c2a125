/*
 * Owns the SQLite database file and one data-access object per table, each built with this helper
 * so it can open the database itself. On first open SQLiteOpenHelper calls onCreate, which asks
 * every DAO to create its table. When the stored version is lower than DATABASE_VERSION it calls
 * onUpgrade, which walks a chain of per-version steps up to the current schema. Callers reach the
 * tables only through the getters, and trigerUpgrade lets them force this open-and-migrate step
 * ahead of first use.
 */
package com.norbeto.ttk.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DbHelper extends SQLiteOpenHelper {
	
    // If you change the database schema, you must increment the database version.
    public static final int DATABASE_VERSION = 10;
    public static final String DATABASE_NAME = "TTK.db";
    
    private static final String TAG = "DataSync";
    
    /**
     * Created once per helper and shared; the getters below return these same instances.
     */
    private BillHeaderDao billHeaderDao = new BillHeaderDao(this);
    private BillCompDao billCompDao = new BillCompDao(this);
    private BillExtDao billExtDao = new BillExtDao(this);
    private UserDBDao userDao = new UserDBDao(this);
    private SignDao signDao = new SignDao(this);
    private ExceptDao exceptDao = new ExceptDao(this);
    private ReceiptDao receiptDao = new ReceiptDao(this);
    private BadWordDao badWordDao = new BadWordDao(this);
    private ExceptReasonDao reasonDao = new ExceptReasonDao(this);
    private EntityPhotoDao entityPhotoDao = new EntityPhotoDao(this);
    private UnreachReasonDao unreachReasonDao = new UnreachReasonDao(this);
    private UnreachDao unreachDao = new UnreachDao(this);
    private EmployeeDao employeeDao = new EmployeeDao(this);
	private DeliveryDao deliveryDao = new DeliveryDao(this);
	private MessageDao messageDao = new MessageDao(this);
	private DeliveryPayDao deliveryPayDao = new DeliveryPayDao(this);
	private PackAreaDao packAreaDao = new PackAreaDao(this);

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
	@Override
	public void onCreate(SQLiteDatabase db) {
    	// Runs only when the file has no version yet, inside the transaction SQLiteOpenHelper
    	// opens, so a failing CREATE rolls back every table and the next open tries again.
    	billHeaderDao.onCreate(db);
    	billCompDao.onCreate(db);
    	billExtDao.onCreate(db);
    	userDao.onCreate(db);
    	signDao.onCreate(db);
    	exceptDao.onCreate(db);
    	receiptDao.onCreate(db);
    	badWordDao.onCreate(db);
    	reasonDao.onCreate(db);
    	entityPhotoDao.onCreate(db);
    	unreachReasonDao.onCreate(db);
    	unreachDao.onCreate(db);
    	employeeDao.onCreate(db);
		deliveryDao.onCreate(db);
		messageDao.onCreate(db);
		deliveryPayDao.onCreate(db);
		packAreaDao.onCreate(db);
		Log.i(TAG, "DB created");
	}
	
	/**
	 * Opens the database only for its side effect: SQLiteOpenHelper runs onCreate or onUpgrade
	 * here rather than on the first DAO call.
	 */
	public void trigerUpgrade() {
		getWritableDatabase();
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(TAG,"onUpgrade, From:" +oldVersion + " to:" + newVersion);
		
		// oldVersion is bumped by each step, so the starting point is kept separately for steps 5
		// and 6, which must skip columns that an earlier step in this same call already created.
		final int initOldVersion = oldVersion;
		
    	// Each block upgrades one version and then sets oldVersion to the next, so the blocks fall
    	// through in ascending order. Example: a database at version 3 runs the steps for 3, 4, 5,
    	// 6, 7, 8 and 9 and ends at 10.
    	if (oldVersion == 1) {
        	badWordDao.onCreate(db);
    		oldVersion = 2;
    	}
    	
    	if (oldVersion == 2) {
    		String sql = "ALTER TABLE exceptTable ADD COLUMN reason_desc TEXT DEFAULT ''";
    		db.execSQL(sql);
    		sql = "ALTER TABLE exceptTable ADD COLUMN reason_number TEXT DEFAULT ''";
    		db.execSQL(sql);
    		sql = "ALTER TABLE user ADD COLUMN phone TEXT";
    		db.execSQL(sql);
        	reasonDao.onCreate(db);
        	entityPhotoDao.onCreate(db);
    		oldVersion = 3;
    	}
    	
    	if (oldVersion == 3) {
        	unreachReasonDao.onCreate(db);
        	unreachDao.onCreate(db);
        	employeeDao.onCreate(db);
        	
        	String sql = "ALTER TABLE entityPhoto ADD COLUMN uploadDate TEXT";
        	db.execSQL(sql);
        	sql = "ALTER TABLE exceptTable ADD COLUMN uploadDate TEXT";
        	db.execSQL(sql);
        	sql = "ALTER TABLE receipt ADD COLUMN uploadDate TEXT";
        	db.execSQL(sql);
        	sql = "ALTER TABLE sign ADD COLUMN uploadDate TEXT";
        	db.execSQL(sql);
        	sql = "ALTER TABLE user ADD COLUMN belongsite TEXT";
        	db.execSQL(sql);
        	
    		oldVersion = 4;
    	}
    	
    	if (oldVersion == 4) {
        	deliveryDao.onCreate(db);
        	messageDao.onCreate(db);
        	deliveryPayDao.onCreate(db);
        	
        	String sql = "ALTER TABLE user ADD COLUMN Roles TEXT";
        	db.execSQL(sql);
        	sql = "ALTER TABLE user ADD COLUMN Transcenter TEXT";
        	db.execSQL(sql);
        	sql = "ALTER TABLE user ADD COLUMN Cantrans TEXT";
        	db.execSQL(sql);
        	
    		oldVersion = 5;
    	}
    	
    	if (oldVersion == 5) {
    		// Only a message table that existed before this upgrade began gets these columns; from
    		// an older start, step 4 has just created message through MessageDao.onCreate.
    		if (initOldVersion == 5) {
    			String sql = "ALTER TABLE message ADD COLUMN createTime TEXT";
    			db.execSQL(sql);
    			sql = "ALTER TABLE message ADD COLUMN department TEXT";
    			db.execSQL(sql);
    		}
    		oldVersion = 6;
    	}
    	
    	if (oldVersion == 6) {
    		// From below 5, step 4 created delivery with DeliveryDao's CREATE statement, which
    		// already declares weitht, so adding it again would fail as a duplicate column.
    		if (initOldVersion >= 5) {
    			String sql = "ALTER TABLE delivery ADD COLUMN weitht TEXT";
    			db.execSQL(sql);
    		}
    		oldVersion = 7;
    	}
    	
    	if (oldVersion == 7) {
			String sql = "ALTER TABLE user ADD COLUMN city TEXT";
			db.execSQL(sql);
    		oldVersion = 8;
    	}
    	
    	if (oldVersion == 8) {
        	packAreaDao.onCreate(db);
            oldVersion = 9;
        }
    	
    	if (oldVersion == 9) {
			String sql = "ALTER TABLE user ADD COLUMN picture1 TEXT";
			db.execSQL(sql);
    	}
    	
	}
    
    /**
     * Overrides the default, which throws on a lower target version, so opening with an older
     * build keeps the newer schema and proceeds.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
    
    public BillHeaderDao getBillHeaderDao() {
    	return billHeaderDao;
    }
    public BillCompDao getBillCompDao() {
    	return billCompDao;
    }
    public BillExtDao getBillExtDao() {
    	return billExtDao;
    }
    public SignDao getSignDao() {
    	return signDao;
    }
    public UserDBDao getUserDao() {
    	return userDao;
    }
    public ExceptDao getExceptDao() {
    	return exceptDao;
    }
    public ReceiptDao getReceiptDao() {
    	return receiptDao;
    }
    public BadWordDao getBadWordDao() {
    	return badWordDao;
    }
    public ExceptReasonDao getReasonDao() {
    	return reasonDao;
    }
    public EntityPhotoDao getEntityPhotoDao() {
    	return entityPhotoDao;
    }
    public UnreachReasonDao getUnreachReasonDao() {
    	return unreachReasonDao;
    }
    public UnreachDao getUnreachDao() {
    	return unreachDao;
    }
    public EmployeeDao getEmployeeDao() {
    	return employeeDao;
    }
	public DeliveryDao getDeliveryDao() {
		return deliveryDao;
	}
    public MessageDao getMessageDao() {
    	return messageDao;
    }
	public DeliveryPayDao getDeliveryPayDao() {
		return deliveryPayDao;
	}
	public PackAreaDao getPackAreaDao() {
		return packAreaDao;
	}
	
}
