/*
 * Manages delivery bills for the current user. It validates and stores new bills, uploads pending
 * ones in batches of twenty, and answers the count, list and delete queries declared by
 * BaseBillMgr. It also caches delivery pay amounts, loaded from the database at construction and
 * replaced by syncDeliveryPays. Adding, uploading and deleting bills each call fireBillChanged. A
 * new bill also triggers the upload holder's count, once a holder has been set.
 */
package com.norbeto.ttk.model.delivery;

import android.content.Context;
import android.util.Log;

import com.norbeto.ttk.Constants;
import com.norbeto.ttk.data.db.DbHelper;
import com.norbeto.ttk.model.BaseBillMgr;
import com.norbeto.ttk.model.Bill;
import com.norbeto.ttk.model.Bill.BillType;
import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.employee.Employee;
import com.norbeto.ttk.model.employee.EmployeeMgr;
import com.norbeto.ttk.model.upload.UploadServiceHolder;
import com.norbeto.ttk.model.user.User;
import com.norbeto.ttk.model.user.UserMgr;
import com.norbeto.ttk.network.Server;
import com.norbeto.ttk.network.UserRequest;

import java.util.Arrays;
import java.util.List;

public class DeliveryMgr extends BaseBillMgr implements Constants {
    private static final String TAG = "DeliveryMgr";

    private DbHelper dbHelper;
    private UserMgr userMgr;
    private List<DeliveryPay> deliveryPays;
    private List<Employee> employees;
    private UploadServiceHolder uploadServiceHolder;
    private Server server;

    public DeliveryMgr(Server server, UserMgr userMgr, DbHelper dbHelper, EmployeeMgr employeeMgr) {
        this.server = server;
        this.userMgr = userMgr;
        this.dbHelper = dbHelper;
        employees = employeeMgr.getEmployees();
        // The cache starts from the local table, so getMoney works before any sync has run.
        deliveryPays = dbHelper.getDeliveryPayDao().getDeliveryPays();
    }

    public void syncDeliveryPays(Context context) throws TTKException {
        Log.i(TAG, "syncDeliveryPays Started");
        UserRequest userRequest = new UserRequest(userMgr.getUser());
        DeliveryPayResponse deliveryPayResponse = server.executePost(userRequest, "GetDFFeeData",
                DeliveryPayResponse.class);
        // The cache and the table are replaced only after the post and the parse return; the whole
        // fetched list is passed to update.
        deliveryPayResponse.parseData(context);
        deliveryPays = deliveryPayResponse.getContents();
        dbHelper.getDeliveryPayDao().update(deliveryPays);
        Log.i(TAG, "syncDeliveryPays success");
    }

    public List<DeliveryPay> getDeliveryPays() {
        return deliveryPays;
    }

    public void add(Delivery delivery) throws TTKException {
        // Validation runs before the insert, so a bill rejected by any check is never written.
        checkValid(delivery);
        dbHelper.getDeliveryDao().add(Arrays.asList(delivery));
        // uploadServiceHolder stays null until setUploadServiceHolder is called, so no count is
        // triggered before then.
        if (uploadServiceHolder != null) {
            uploadServiceHolder.countUpload();
        }
        fireBillChanged();
    }

    public void checkValid(Delivery delivery) throws TTKException {
        // Checks run in order: a resubmission check for this user, then the bill code against the
        // header and ext tables; the first one that throws stops the rest.
        dbHelper.getDeliveryDao().checkReSubmit(delivery, userMgr.getUser());
        dbHelper.getBillHeaderDao().checkValid(delivery.getBillCode());
        dbHelper.getBillExtDao().checkValid(delivery.getBillCode());
    }

    private void uploadBaseInfo(List<Delivery> deliverys) throws TTKException {
        // Bills are marked uploaded only after server.upload returns, so an upload that throws
        // leaves the batch pending for the next attempt.
        server.upload(userMgr.getUser(), deliverys);
        for (Delivery delivery : deliverys) {
            delivery.setUploaded(true);
        }
        dbHelper.getDeliveryDao().updateUploaded(deliverys);
    }

    @Override
    public void upload() throws TTKException {
        User user = userMgr.getUser();
        if (user != null) {
            // Uses the same arguments as getLocalBills to select this user's not-yet-uploaded
            // deliveries.
            List<Delivery> localDeliveries = dbHelper.getDeliveryDao()
                    .getDeliverys(user, false, -1L);
            if (!localDeliveries.isEmpty()) {
                int size = localDeliveries.size();
                // upload in batches of 20
                int len = size / 20;
                int count = 0;
                if (len != 0) {
                    for (int i = 1; i <= len; i++) {
                        // count always equals (i-1)*20 here, so each slice holds exactly twenty
                        // bills.
                        List<Delivery> deliveries = localDeliveries.subList(count, i
                                * 20);
                        count += 20;
                        uploadBaseInfo(deliveries);
                    }
                    List<Delivery> deliveries = localDeliveries.subList(len
                            * 20, size);
                    if (deliveries.size() != 0)
                        uploadBaseInfo(deliveries);
                } else {
                    uploadBaseInfo(localDeliveries);
                }
                Log.i(TAG, "Local Excepts has been uploaded successfully, count:"
                        + localDeliveries.size());
            }
            // Listeners are notified even when nothing was pending, but not when no user is set.
            fireBillChanged();
        }
    }

    /**
     * Synchronized on this manager; the change event fires whether or not the DAO reports a
     * deletion.
     */
    public synchronized boolean delete(Delivery delivery) {
        boolean result = dbHelper.getDeliveryDao().delete(delivery);
        fireBillChanged();
        return result;
    }

    @Override
    public int getLocalCount() {
        return dbHelper.getDeliveryDao().getLocalCount(userMgr.getUser());
    }

    @Override
    public void setUploadServiceHolder(UploadServiceHolder uploadServiceHolder) {
        this.uploadServiceHolder = uploadServiceHolder;
    }

    public UploadServiceHolder getUploadServiceHolder() {
        return uploadServiceHolder;
    }

    @Override
    public BillType getBillType() {
        return BillType.Delivery;
    }

    @Override
    public List<? extends Bill> getLocalBills() throws TTKException {
        return dbHelper.getDeliveryDao().getDeliverys(userMgr.getUser(), false,
                -1L);
    }

    @Override
    public List<? extends Bill> getUploadedBills(long maxDate) throws TTKException {
        return dbHelper.getDeliveryDao()
                .getDeliverys(userMgr.getUser(), true, maxDate);
    }

    @Override
    public boolean delete(Bill bill) {
        // Casts to Delivery, so passing any other Bill subtype throws ClassCastException.
        return delete((Delivery) bill);
    }

    @Override
    public int getUploadedCount(long maxDate) {
        // The DAO is given only maxDate, without the user that getUploadedBills passes.
        return dbHelper.getDeliveryDao().getUploadedCount(maxDate);
    }

    public String getMoney(String billCode) {
        // Linear scan of the cached pay list that returns the first matching bill code, or null
        // when none matches.
        for (DeliveryPay deliveryPay : deliveryPays) {
            if (deliveryPay.getBillCode().equals(billCode))
                return deliveryPay.getMoney();
        }
        return null;
    }

    @Override
    public boolean isUploaded(long id) throws TTKException {
        Delivery delivery = dbHelper
                .getDeliveryDao().getDelivery(userMgr.getUser(), id);
        // An id with no stored delivery counts as not uploaded.
        return delivery == null ? false : delivery.isUploaded();
    }
}
