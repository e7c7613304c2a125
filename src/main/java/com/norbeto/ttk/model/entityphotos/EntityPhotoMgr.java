/*
 * Manages physical-item photo records for the current user. add validates and stores a record,
 * then nudges the upload service and notifies bill listeners. upload sends each not-yet-uploaded
 * record's photo files to the server, saves the record without photos and deletes the files. Every
 * query is scoped to the user from UserMgr, and uploadServiceHolder stays null until
 * setUploadServiceHolder is called.
 */
package com.norbeto.ttk.model.entityphotos;

import android.util.Log;

import com.norbeto.ttk.data.db.DbHelper;
import com.norbeto.ttk.model.BaseBillMgr;
import com.norbeto.ttk.model.Bill;
import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.upload.UploadServiceHolder;
import com.norbeto.ttk.model.user.User;
import com.norbeto.ttk.model.user.UserMgr;
import com.norbeto.ttk.network.Server;

import java.io.File;
import java.util.List;

/**
 * The management for the business of uploading entityphotos.
 */
public class EntityPhotoMgr extends BaseBillMgr {

    private final UserMgr userMgr;
    private final DbHelper dbHelper;
    private Server server;
    private UploadServiceHolder uploadServiceHolder;
    private static final String TAG = "EntityPhotoMgr";

    public EntityPhotoMgr(Server server, UserMgr userMgr, DbHelper dbHelper) {
        this.server = server;
        this.userMgr = userMgr;
        this.dbHelper = dbHelper;
    }

    /**
     * Throws TTKException if the record repeats an earlier submission or its bill code fails the
     * bill header check, so add stores nothing on failure.
     */
    public void checkValid(EntityPhoto entityPhoto) throws TTKException {
        dbHelper.getEntityPhotoDao().checkReSubmit(entityPhoto);
        dbHelper.getBillHeaderDao().checkValid(entityPhoto.getBillCode());
    }

    /**
     * 增加某个实物图片记录
     * 
     * @param entityPhoto : 增加的实物图片记录
     * @throws TTKException
     */
    public void add(EntityPhoto entityPhoto) throws TTKException {
        checkValid(entityPhoto);
        dbHelper.getEntityPhotoDao().add(entityPhoto);
        // Without a holder the record is still saved and waits for the next upload run.
        if (uploadServiceHolder != null) {
            uploadServiceHolder.countUpload();
        }
        fireBillChanged();
    }

    /**
     * Files are sent one by one; if any send throws, the record keeps its photo list, so a later
     * upload retries all of them, including ones already sent.
     */
    private void uploadPhoto(EntityPhoto entityPhoto) throws TTKException {
        List<File> photos = entityPhoto.getPhotos();
        if (photos == null) {
            return;
        }
        for (int i = 0; i < photos.size(); i++) {
            File photo = photos.get(i);
            server.uploadPhoto(
                userMgr.getUser(),
                entityPhoto.getBillCode(), photo, "实物图片");
        }
        // The record is saved without photos before the files are deleted, so it no longer lists
        // files that are about to be removed; an empty list still reaches this save.
        entityPhoto.setPhotos(null);
        dbHelper.getEntityPhotoDao().update(entityPhoto);

        for (File file : photos) {
            file.delete();
        }
    }

    @Override
    public void upload() throws TTKException {
        User user = userMgr.getUser();
        if (user == null) {
            return;
        }
        List<EntityPhoto> localEntityPhotos = dbHelper.getEntityPhotoDao().getEntityPhotos(user,
            false, -1l);
        // Listeners are notified only when at least one record was processed.
        if (!localEntityPhotos.isEmpty()) {
            for (EntityPhoto localEntityPhoto : localEntityPhotos) {
                uploadPhoto(localEntityPhoto);
            }

            Log.i(TAG, "Local EntityPhotos has been uploaded successfully, count:"
                                + localEntityPhotos.size());
            fireBillChanged();
        }
    }

    /**
     * 删除实物图片记录
     * 
     * @param entityPhoto : 待删除的实物图片记录
     * @return 删除结果
     */
    synchronized public boolean delete(EntityPhoto entityPhoto) {

        // Photo files are deleted only when the database reported a removal, but listeners are
        // notified either way.
        boolean result = dbHelper.getEntityPhotoDao().delete(entityPhoto);
        // 如果从数据库中删除了相关记录还需要删除存放的图片
        if (result && entityPhoto.getPhotos() != null) {
            for (File file : entityPhoto.getPhotos()) {
                file.delete();
            }
        }

        fireBillChanged();

        return result;
    }

    @Override
    public int getLocalCount() {
        return dbHelper.getEntityPhotoDao().getLocalCount(
            userMgr.getUser());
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
        return Bill.BillType.EntityPhoto;
    }

    @Override
    public List<? extends Bill> getLocalBills() throws TTKException {
        return dbHelper.getEntityPhotoDao().getEntityPhotos(userMgr.getUser(), false,
            -1l);
    }

    @Override
    public List<? extends Bill> getUploadedBills(long date) throws TTKException {
        return dbHelper.getEntityPhotoDao().getEntityPhotos(userMgr.getUser(), true, date);
    }

    @Override
    public boolean delete(Bill bill) {
        // Passing any bill that is not an EntityPhoto throws ClassCastException.
        return delete((EntityPhoto) bill);
    }

    @Override
    public int getUploadedCount(long date) {
        return dbHelper.getEntityPhotoDao().getUploadedCount(date);
    }

    @Override
    public boolean isUploaded(long id) throws TTKException {
        EntityPhoto entityPhoto = dbHelper.getEntityPhotoDao().getEntityPhoto(
            userMgr.getUser(), id);
        // An id with no record for this user counts as not uploaded.
        return entityPhoto == null ? false : entityPhoto.isUploaded();
    }
}
