/*
 * Manages problem-shipment records and their reason list for the current user. Reasons are read
 * from the database at construction and replaced by syncReasons from the server. add validates and
 * stores a record. upload first sends records not yet uploaded in batches of twenty, marking each
 * batch uploaded, then sends leftover photo files, clearing and deleting them. Each path ends by
 * notifying bill listeners through fireBillChanged.
 */
package com.norbeto.ttk.model.except;

import android.content.Context;
import android.util.Log;

import com.norbeto.ttk.Constants;
import com.norbeto.ttk.data.db.DbHelper;
import com.norbeto.ttk.model.BaseBillMgr;
import com.norbeto.ttk.model.Bill;
import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.upload.UploadServiceHolder;
import com.norbeto.ttk.model.user.User;
import com.norbeto.ttk.model.user.UserMgr;
import com.norbeto.ttk.network.Server;
import com.norbeto.ttk.network.UserRequest;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * 问题件的管理模块
 * 
 */
public class ExceptMgr extends BaseBillMgr implements Constants {
	private static final String TAG = "ExceptMgr";
    private UploadServiceHolder uploadServiceHolder;
    private Server server;
    private UserMgr userMgr;
    private DbHelper dbHelper;
    private List<ExceptReason> reasons;

    public ExceptMgr(Server server, UserMgr userMgr, DbHelper dbHelper) {
        this.server = server;
        this.userMgr = userMgr;
        this.dbHelper = dbHelper;
        
        
        this.reasons = dbHelper.getReasonDao().getReasons();
    }
    
    //增加错误原因的同步
    public void syncReasons(Context context) throws TTKException{
    	
    	Log.i(TAG, "syncReasons Started");
    	
    	UserRequest req = new UserRequest(userMgr.getUser());
    	
    	ExceptReasonResponse errResp = server.executePost(req, "GetExceptReason", ExceptReasonResponse.class);
    	
    	// A failed post or parse leaves the cached and stored reasons unchanged.
    	errResp.parseData(context);
    	
    	reasons = errResp.getContents();
    	
    	dbHelper.getReasonDao().update(reasons);
    	
    	Log.i(TAG, "syncReasons success");
    }

    public List<ExceptReason> getReasons() {
        return this.reasons;
    }

    /**
     * 增加一条问题件记录
     * 
     * @param except : 异常的内部数据类表示问题件记录
     * @throws TTKException
     */
    public void add(Except except) throws TTKException {
        // Validation runs first, so a repeated or invalid bill code throws before anything is
        // stored or counted.
        checkValid(except);
        dbHelper.getExceptDao().add(Arrays.asList(except));
        if (uploadServiceHolder != null) {
            uploadServiceHolder.countUpload();
        }

        fireBillChanged();
    }

    /**
     * 检查异常数据是否合法
     * 
     * @param except : 待检查的数据项，表示问题件
     * @throws TTKException
     */
    public void checkValid(Except except) throws TTKException {
        dbHelper.getExceptDao().checkReSubmit(except);
        dbHelper.getBillHeaderDao().checkValid(except.getBillCode());
    }

    private void uploadBaseInfo(List<Except> excepts) throws TTKException {
        server.upload(userMgr.getUser(), excepts);

        // Records are marked uploaded only after server.upload returns; if it throws, this batch
        // stays local while earlier batches keep their uploaded flag.
        for (Except except : excepts) {
            except.setUploaded(true);
        }
        dbHelper.getExceptDao().updateUploaded(excepts);
    }

    private void uploadPhoto(Except except) throws TTKException {
        List<File> photos = except.getPhotos();
        if (photos == null || photos.isEmpty()) {
            return;
        }

        // If any file send throws, the record keeps its photo list and the whole set is resent on
        // the next run.
        for (int i = 0; i < photos.size(); i++) {
            File photo = photos.get(i);
            server.uploadPhoto(
                userMgr.getUser(),
                except.getBillCode(), photo, "问题件图片");
        }
        // Saving the record without photos before deleting the files means a failure while
        // deleting cannot leave the record pointing at removed files.
        except.setPhotos(null);
        dbHelper.getExceptDao().updateUpload(except);

        for (File file : photos) {
            file.delete();
        }
    }

    private void uploadPhotos(List<Except> excepts) throws TTKException {
        for (Except except : excepts) {
            uploadPhoto(except);
        }
    }

    @Override
    public void upload() throws TTKException {

        User user = userMgr.getUser();
        if (user == null) {
            return;
        }

        // 上传没有上传成功的问题件
        List<Except> localExcepts = dbHelper.getExceptDao().getExcepts(
            user, false, false, -1l);
        if (!localExcepts.isEmpty()) {
            // 每20条上传一次
            int total = localExcepts.size();
            // num counts full batches of twenty. For example, 45 records give num 2: batches
            // [0,20) and [20,40) run in the loop, then [40,45) runs as the remainder. 40 records
            // give an empty remainder, which is skipped. 15 records give num 0 and one call with
            // the whole list.
            int num = total / 20;
            if (num != 0) {
                int base = 0;
                List<Except> uploadList;
                for (int index = 1; index <= num; index++) {
                    // subList returns views over localExcepts, so uploadBaseInfo marks the same
                    // objects held in the full list.
                    uploadList = localExcepts.subList(base, 20
                                        * index);
                    base += 20;

                    uploadBaseInfo(uploadList);
                }

                uploadList = localExcepts
                                    .subList(20 * num, total);
                if (uploadList.size() != 0) {
                    uploadBaseInfo(uploadList);
                }
            } else {
                uploadBaseInfo(localExcepts);
            }

            Log.i(TAG, "Local Excepts has been uploaded successfully, count:"
                                + localExcepts.size());
        }

        // 再上传没有上传完的问题件的图片
        List<Except> remainPhotoExcepts = dbHelper.getExceptDao()
                            .getExcepts(user, true, true, -1l);
        // Because this query runs after the batches, records uploaded above can have their photos
        // sent in this same call.
        if (!remainPhotoExcepts.isEmpty()) {
            uploadPhotos(remainPhotoExcepts);

            Log.i(TAG,
                                    "Local Excepts photo has been uploaded successfully, count:"
                                                        + remainPhotoExcepts.size());
        }

        // Listeners are notified even when nothing was uploaded.
        fireBillChanged();
    }

    /**
     * 删除问题件记录
     * 
     * @param except : 待删除的问题件记录
     * @return 删除结果
     */
    synchronized public boolean delete(Except except) {

        // Photo files are deleted only if the row was removed; listeners are told either way.
        boolean result = dbHelper.getExceptDao().delete(except);
        // 如果从数据库中删除了相关记录还需要删除存放的图片
        if (result && except.getPhotos() != null) {
            for (File file : except.getPhotos()) {
                file.delete();
            }
        }

        fireBillChanged();

        return result;
    }

    @Override
    public int getLocalCount() {
        return dbHelper.getExceptDao().getLocalCount(userMgr.getUser());
    }

    @Override
    public void setUploadServiceHolder(UploadServiceHolder uploadServiceHolder) {
        this.uploadServiceHolder = uploadServiceHolder;
    }

    public UploadServiceHolder getUploadServiceHolder() {
        return uploadServiceHolder;
    }

    @Override
    public Bill.BillType getBillType() {
        return Bill.BillType.Except;
    }

    @Override
    public List<? extends Bill> getLocalBills() throws TTKException {
        return dbHelper.getExceptDao().getExcepts(userMgr.getUser(), false, false,
            -1l);
    }

    @Override
    public List<? extends Bill> getUploadedBills(long date) throws TTKException {
        return dbHelper.getExceptDao().getExcepts(userMgr.getUser(), true, false, date);
    }

    @Override
    public boolean delete(Bill bill) {
        // Any bill that is not an Except throws ClassCastException.
        return delete((Except) bill);
    }

    @Override
    public int getUploadedCount(long date) {
        return dbHelper.getExceptDao().getUploadedCount(date);
    }

    @Override
    public boolean isUploaded(long id) throws TTKException {
        Except except = dbHelper.getExceptDao().getExcept(userMgr.getUser(), id);
        // An id with no record for this user counts as not uploaded.
        return except == null ? false : except.isUploaded();
    }
}
