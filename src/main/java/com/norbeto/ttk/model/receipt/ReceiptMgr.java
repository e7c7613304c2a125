/*
 * Keeps receipts in the local database and sends them to the server. add validates a receipt
 * against several DAOs, stores it as not uploaded, bumps the upload holder's count when one is
 * attached, and fires a bill change. upload sends the current user's pending receipts in batches
 * and marks them uploaded. The remaining methods read or delete stored receipts for the current
 * user.
 */
package com.norbeto.ttk.model.receipt;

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

import java.util.Arrays;
import java.util.List;

public class ReceiptMgr extends BaseBillMgr implements Constants {
    private static final String TAG = "ReceiptMgr";
    private final DbHelper dbHelper;
    private final UserMgr userMgr;
    private UploadServiceHolder uploadServiceHolder;
    private Server server;

    public ReceiptMgr(Server server, UserMgr userMgr, DbHelper dbHelper) {
        this.server = server;
        this.userMgr = userMgr;
        this.dbHelper = dbHelper;
    }

    /**
     * A check that throws TTKException stops the rest and aborts add; the resubmit check runs
     * before any bill code lookup.
     */
    public void checkValid(Receipt receipt) throws TTKException {
        dbHelper.getReceiptDao().checkReSubmit(receipt);
        String billCode = receipt.getBillCode();
        // Codes starting with "666" go to the header DAO, all others to the comp DAO; both go
        // through the ext DAO.
        if (billCode.startsWith("666")) {
            dbHelper.getBillHeaderDao().checkValid(billCode);
            dbHelper.getBillExtDao().checkValid(receipt.getBillCode());
        } else {
            dbHelper.getBillCompDao().checkValid(receipt.getBillCode());
            dbHelper.getBillExtDao().checkValid(receipt.getBillCode());
        }
    }

    public void add(Receipt receipt) throws TTKException {
        checkValid(receipt);
        receipt.setUploaded(false);
        dbHelper.getReceiptDao().add(Arrays.asList(receipt));
        // The holder is optional and attached later through setUploadServiceHolder.
        if (uploadServiceHolder != null) {
            uploadServiceHolder.countUpload();
        }
        fireBillChanged();
        Log.i(TAG, "Add a local receipt");
    }

    private void upload(List<Receipt> receipts) throws TTKException {
        // Flags are set only after server.upload returns, so a failing batch throws before any
        // receipt in it is marked.
        server.upload(userMgr.getUser(), receipts);
        for (Receipt receipt : receipts) {
            receipt.setUploaded(true);
        }
        dbHelper.getReceiptDao().updateUploaded(receipts);
    }

    /**
     * Synchronized, so concurrent calls on this manager run one at a time. A batch that throws
     * stops later batches, while earlier ones stay marked uploaded.
     */
    @Override
    public synchronized void upload() throws TTKException {
        User user = userMgr.getUser();
        if (user != null) {
            List<Receipt> localReceipts = dbHelper.getReceiptDao().getReceipts(user, false, -1);
            if (!localReceipts.isEmpty()) {
                // Upload in batches of 20
                int size = localReceipts.size();
                // len counts full batches; e.g. 45 receipts give batches 0-19 and 20-39, then a
                // remainder of 5 from index 40.
                int len = size / 20;
                int count = 0;
                if (len != 0) {
                    List<Receipt> receipts;
                    for (int i = 1; i <= len; i++) {
                        receipts = localReceipts.subList(count, i * 20);
                        count += 20;
                        upload(receipts);
                    }
                    receipts = localReceipts.subList(len * 20, size);
                    // An exact multiple of 20 leaves an empty remainder, which is skipped.
                    if (receipts.size() != 0) {
                        upload(receipts);
                    }
                } else {
                    // Fewer than 20 receipts go up in one call.
                    upload(localReceipts);
                }
            }
            // Logged and fired even when nothing was pending.
            Log.i(TAG, "Local Receipts has been uploaded successfully, count:" + localReceipts.size());
            fireBillChanged();
        }
    }

    public synchronized boolean delete(Receipt receipt) {
        boolean result = dbHelper.getReceiptDao().delete(receipt);
        fireBillChanged();
        return result;
    }

    @Override
    public boolean delete(Bill bill) {
        // Callers must pass a Receipt; any other Bill fails the cast.
        return delete((Receipt) bill);
    }

    @Override
    public int getLocalCount() {
        return dbHelper.getReceiptDao().getLocalCount(userMgr.getUser());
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
        return Bill.BillType.Receipt;
    }

    @Override
    public List<? extends Bill> getLocalBills() throws TTKException {
        return dbHelper.getReceiptDao().getReceipts(userMgr.getUser(), false, -1);
    }

    @Override
    public List<? extends Bill> getUploadedBills(long day) throws TTKException {
        return dbHelper.getReceiptDao().getReceipts(userMgr.getUser(), true, day);
    }

    @Override
    public int getUploadedCount(long date) {
        return dbHelper.getReceiptDao().getUploadedCount(date);
    }

    @Override
    public boolean isUploaded(long id) throws TTKException {
        Receipt receipt = dbHelper.getReceiptDao().getReceipt(userMgr.getUser(), id);
        // A receipt not found for the current user counts as not uploaded.
        return receipt != null ? receipt.isUploaded() : false;
    }
}
