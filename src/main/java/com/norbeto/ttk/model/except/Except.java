/*
 * Problem-shipment record that holds an ExceptReason and optional photo files. It writes itself
 * into an upload request as sixteen fields, each sized by the matching UploadRequest.SIZES entry.
 */
package com.norbeto.ttk.model.except;

import com.norbeto.ttk.model.Bill;
import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.user.User;
import com.norbeto.ttk.model.utils.Utility;
import com.norbeto.ttk.network.UploadAble;
import com.norbeto.ttk.network.UploadRequest;

import java.io.File;
import java.util.List;

/**
 * 表示问题件上传数据项
 * 
 */
public class Except extends Bill implements UploadAble {

    /**
     * appendData reads this and user without null checks, so both must be set before the record is
     * uploaded.
     */
    private ExceptReason reason;
    // 问题件凭证
    private List<File> photos;

    public Except() {
    }

    /**
     * @param user : 当前用户
     */
    public Except(User user) {
        this.user = user;
    }

    @Override
    public void appendData(StringBuilder request) throws TTKException {
        // The formatted time feeds two fields: the full value, and a prefix as long as the eighth
        // field's size.
        String time = Utility.getTime(date);

        UploadRequest.appendField(request, UploadRequest.SIZES[0], "07");
        UploadRequest.appendField(request, UploadRequest.SIZES[1], "");
        UploadRequest.appendField(request, UploadRequest.SIZES[2], time);
        UploadRequest.appendField(request, UploadRequest.SIZES[3], "");
        UploadRequest.appendField(request, UploadRequest.SIZES[4], "");
        UploadRequest.appendField(request, UploadRequest.SIZES[5], getBillCode());
        UploadRequest.appendField(request, UploadRequest.SIZES[6], user.getLongEmpCode());
        // substring throws if the formatted time is shorter than SIZES[7] characters.
        UploadRequest.appendField(request, UploadRequest.SIZES[7], time.substring(0, UploadRequest.SIZES[7]));
        UploadRequest.appendField(request, UploadRequest.SIZES[8], "");
        UploadRequest.appendField(request, UploadRequest.SIZES[9], reason.getNumber());
        UploadRequest.appendField(request, UploadRequest.SIZES[10], "");
        UploadRequest.appendField(request, UploadRequest.SIZES[11], "");
        UploadRequest.appendField(request, UploadRequest.SIZES[12], "");
        UploadRequest.appendField(request, UploadRequest.SIZES[13], "");
        UploadRequest.appendField(request, UploadRequest.SIZES[14], "");
        // 设备序列号
        UploadRequest.appendField(request, UploadRequest.SIZES[15], Utility.getDeviceId());
    }

    public ExceptReason getReason() {
        return reason;
    }

    public void setReason(ExceptReason reason) {
        this.reason = reason;
    }

    @Override
    public BillType getBillType() {
        return BillType.Except;
    }

    /**
     * A null list means no photos are pending; ExceptMgr sets it to null once the files are
     * uploaded.
     */
    public List<File> getPhotos() {
        return photos;
    }

    public void setPhotos(List<File> photos) {
        this.photos = photos;
    }
}
