/*
 * Base for list caches kept in the app's files directory under a name each subclass supplies. The
 * constructor resolves the file and loads mDataList, so CNSDK must already hold an application
 * context. getCacheFileName runs before a subclass's own fields are initialised, so it must not
 * depend on them. Subclasses change mDataList in add, update and delete, then pass the whole list
 * to writeCache.
 */
package milavan.helper;

import android.util.Log;

import milavan.cpsdk.CNSDK;

import com.alibaba.fastjson.JSON;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A list kept in a private file, in the format of OrderCacheHelper: a 4-byte little-endian length
 * and that many bytes of JSON. The list is read once when the helper is made and written whole
 * on each change.
 */
public abstract class CacheHelper<T> {
    /**
     * The element type fastjson needs to rebuild each item, since generic types are erased at
     * runtime.
     */
    private final Class<T> typeParameterClass;
    protected List<T> mDataList;
    protected File cache;

    public CacheHelper(Class<T> typeParameterClass) {
        this.typeParameterClass = typeParameterClass;
        cache = CNSDK.instance().getApplicationContext().getFileStreamPath(getCacheFileName());
        mDataList = getDataListFromCache();
    }

    abstract String getCacheFileName();

    public abstract void update(T t);

    public abstract void add(T t);

    public abstract void delete(T t);

    public abstract T getData(String key);

    /**
     * A missing or unreadable file gives an empty list; an unreadable one is deleted.
     */
    protected List<T> getDataListFromCache() {
        if (!cache.exists()) {
            return new ArrayList<T>();
        }
        DataInputStream in = null;
        try {
            in = new DataInputStream(new FileInputStream(cache));
            byte[] length = new byte[4];
            in.readFully(length);
            // Rebuilds the little-endian length, lowest byte first. For example, bytes 0x10, 0x01,
            // 0, 0 give 16 + 256 = 272 bytes of JSON.
            byte[] json = new byte[(length[0] & 0xff) | (length[1] & 0xff) << 8
                    | (length[2] & 0xff) << 16 | (length[3] & 0xff) << 24];
            in.readFully(json);
            return new ArrayList<T>(JSON.parseArray(new String(json, "UTF-8"), typeParameterClass));
        } catch (Exception e) {
            Log.v("error", e.toString());
            // Any read or parse failure removes the file, so the next write starts from an empty
            // one.
            cache.delete();
            return new ArrayList<T>();
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (Exception ex) {
            }
        }
    }

    protected void writeCache(List<T> list) {
        FileOutputStream fos = null;
        try {
            byte[] bytes = JSON.toJSONString(list).getBytes("UTF-8");
            int len = bytes.length;
            fos = new FileOutputStream(cache);
            // Writes the lowest byte first; a 300-byte body (0x12C) is prefixed with 0x2C, 0x01,
            // 0, 0.
            fos.write(new byte[]{(byte) len, (byte) (len >> 8), (byte) (len >> 16), (byte) (len >>> 24)});
            fos.write(bytes);
        } catch (Exception e) {
            Log.v("error", e.toString());
            // A failed write deletes the file, so a partly written one is not read back; mDataList
            // in memory is left as it was.
            cache.delete();
        } finally {
            try {
                if (fos != null)
                    fos.close();
            } catch (Exception ex) {
            }
        }
    }
}
