/*
 * Stand-in for the WindVane SDK's WVFileInfo (not served by any registry): a cached file's
 * metadata.
 */
package android.taobao.windvane.cache;

public class WVFileInfo {
    public String etag;
    public long expireTime;
    public long lastModified;
    public String fileName;
    public String mimeType;
    public String encoding;
}
