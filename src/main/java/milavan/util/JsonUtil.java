/*
 * Reads a bundled asset into a string; each getInstance call makes a new helper holding the
 * application context.
 */
package milavan.util;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads the JSON files bundled under assets/.
 */
public class JsonUtil {
    private final Context context;

    private JsonUtil(Context context) {
        // Keeping the application context means an activity passed in is not held by the helper.
        this.context = context.getApplicationContext();
    }

    public static JsonUtil getInstance(Context context) {
        return new JsonUtil(context);
    }

    /**
     * The file's text, or null when it can't be read.
     */
    public String getJsonFromAssetFile(String assetName) {
        try {
            InputStream in = context.getAssets().open(assetName);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Copies in 4 KB chunks until read returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                // Decoding waits until the whole file is read, so a UTF-8 character split across
                // two chunks stays intact.
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.e("JsonUtil", e.toString());
            return null;
        }
    }
}
