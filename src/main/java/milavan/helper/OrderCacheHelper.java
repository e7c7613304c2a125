/*
 * Keeps an in-memory list of orders mirrored to a private app file, loaded when the lazily created
 * singleton is built. Each change puts the order at the front and rewrites the whole file as one
 * record: a four-byte little-endian length followed by the list as JSON. Reading loops over
 * records until a zero length, so the last record read becomes the list.
 */
package milavan.helper;

import android.util.Log;

import milavan.cpsdk.CNSDK;
import milavan.module.Order;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * 订单的缓存管理:
 */
public class OrderCacheHelper {
    private static OrderCacheHelper instance;
    private ArrayList<Order> mOrderList = new ArrayList<Order>();
    private File cache;

    public OrderCacheHelper() {
        // Needs CNSDK to already hold an application context, because the file path comes from it.
        cache = CNSDK.instance().getApplicationContext().
                getFileStreamPath("order_cache_data");
        mOrderList = getOrdersFromCache();
    }

    public Order getOrder(final String orderId) {
        int index = -1;
        // Scans the whole list and keeps the last match, the one farthest from the front. A null
        // orderId throws.
        for (int i = 0; i < mOrderList.size(); i++) {
            if (orderId.equals(mOrderList.get(i).getOrderId())) {
                index = i;
            }
        }
        if (index >= 0) {
            return mOrderList.get(index);
        }
        return null;
    }

    public static OrderCacheHelper instance() {
        if (instance == null) {
            instance = new OrderCacheHelper();
        }
        return instance;
    }

    public ArrayList<Order> getOrdersFromCache() {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(cache);
            while (true) {
                // little-endian length prefix; zero at end of file ends the loop
                byte[] targets = new byte[4];
                fis.read(targets);
                int target = (targets[0] & 0xff) | ((targets[1] << 8) & 0xff00)
                        | ((targets[2] << 24) >>> 8) | (targets[3] << 24);
                if (target == 0) {
                    break;
                }
                byte[] buffer = new byte[target];
                fis.read(buffer);
                mOrderList = JSON.parseObject(new String(buffer),
                        new TypeReference<ArrayList<Order>>() {
                        });
            }
        } catch (Exception e) {
            // A missing or unreadable file lands here. The file is removed and the list is
            // returned as it stood, which is empty on first load.
            try {
                if (fis != null)
                    fis.close();
            } catch (Exception ex) {
            }
            cache.delete();
        }
        return mOrderList;
    }

    public void writeCache(ArrayList<Order> list) {
        byte[] bytes = JSON.toJSONString(list).getBytes();
        // Deleting first and then opening in append mode leaves exactly one record in the file.
        cache.delete();
        if (bytes == null || bytes.length == 0) {
            return;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(cache, true);
            int len = bytes.length;
            // For a 300-byte payload the prefix is 0x2C, 0x01, 0, 0, which the reader reassembles
            // as 300.
            byte[] targets = {(byte) (len & 0xff), (byte) ((len >> 8) & 0xff),
                    (byte) ((len >> 16) & 0xff), (byte) (len >>> 24)};
            fos.write(targets);
            fos.write(bytes);
            fos.close();
        } catch (Exception e) {
			Log.v("error",e.toString());
            try {
                if (fos != null)
                    fos.close();
            } catch (Exception ex) {
            }
            // A failed write deletes the partial file, so the next load starts empty instead of
            // reading a broken record.
            cache.delete();
        }
    }

    public void reset() {
    }

    /**
     * There is no duplicate check, so adding an existing id leaves two entries, and getOrder then
     * returns the older one.
     */
    public void addOrder(final Order order) {
        mOrderList.add(0, order);
        writeCache(mOrderList);
    }

    public void updateOrderStatus(final Order order) {
        // A null order is ignored. Otherwise at most one earlier entry with the same id (the last
        // one found) is dropped before the order goes to the front.
        if (order != null) {
            int index = -1;
            for (int i = 0; i < mOrderList.size(); i++) {
                if (order.getOrderId().equals(mOrderList.get(i).getOrderId())) {
                    index = i;
                }
            }
            if (index >= 0) {
                mOrderList.remove(index);
            }
            mOrderList.add(0, order);
            writeCache(mOrderList);
        }
    }
}
