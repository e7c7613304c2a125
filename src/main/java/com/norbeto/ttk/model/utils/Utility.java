/*
 * Gathers stateless static helpers: time formatting and strict parsing in several fixed patterns,
 * device and network lookups through TTKApp's application context, amount normalization, hashing,
 * and file work such as unzipping, saving images and listing folders. Formatters are created on
 * each call, so the methods share no mutable state. Failures in user-facing operations surface as
 * TTKException with a message, while a few helpers return "" or null instead.
 */
package com.norbeto.ttk.model.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import com.norbeto.ttk.TTKApp;
import com.norbeto.ttk.model.TTKException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Static helpers of the app: times as stored and sent, the device, the network, files.
 */
public class Utility {
    /** Times in the database and the upload records: all digits, so they sort as text. */
    private static final String TIME = "yyyyMMddHHmmss";
    /** Times sent to the server's queries and shown. */
    private static final String TIME_FULL = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE = "yyyyMMdd";
    /**
     * One day in milliseconds, 86,400,000.
     */
    private static final long DAY = 24L * 3600 * 1000;

    public static String getTime(long time) {
        return new SimpleDateFormat(TIME, Locale.US).format(new Date(time));
    }

    /** The time now, as getTime(long) writes it. */
    public static String getTime() {
        return getTime(System.currentTimeMillis());
    }

    public static long parseTime(String time) throws TTKException {
        return parse(TIME, time);
    }

    public static String getTimeFull(long time) {
        return new SimpleDateFormat(TIME_FULL, Locale.US).format(new Date(time));
    }

    public static long parseTimeFull(String time) throws TTKException {
        return parse(TIME_FULL, time);
    }

    public static long parseDate(String date) throws TTKException {
        return parse(DATE, date);
    }

    private static long parse(String pattern, String time) throws TTKException {
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            // Non-lenient, so a month 13 or an hour 25 fails instead of rolling over;
            // parse(String) still ignores any text after the pattern.
            format.setLenient(false);
            return format.parse(time).getTime();
        } catch (ParseException | RuntimeException e) {
            throw new TTKException("解析数据失败");
        }
    }

    public static String getTimeStringWeekAgo() {
        // Exactly 7 × 86,400,000 ms before now, whatever daylight-saving changes fall in between.
        return getTime(System.currentTimeMillis() - 7 * DAY);
    }

    /** Milliseconds as text, for names that must not repeat. */
    public static String getMsTime() {
        // 17 digits ending in milliseconds; two calls within the same millisecond give the same
        // text.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
    }

    /** "yyyy-MM-dd" of a day, for the lists grouped by day. */
    public static String getDayLose(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
    }

    public static int dbBool2Int(boolean b) {
        return b ? 1 : 0;
    }

    public static boolean dbInt2Bool(int i) {
        // Any non-zero value reads as true, so 1 and -1 both map back to true.
        return i != 0;
    }

    /**
     * The device's IMEI, or when the system gives none its Android id cut to the IMEI's 15
     * characters.
     */
    public static String getIMIE() throws TTKException {
        Context context = TTKApp.getAppContext();
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            id = tm == null ? null : tm.getDeviceId();
        } catch (RuntimeException e) { // no permission to read the phone state
        }
        // An empty IMEI also counts as none and falls back to the Android id.
        if (id == null || id.isEmpty()) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (id == null || id.isEmpty()) {
            throw new TTKException("无法读取设备号");
        }
        // Longer ids keep their first 15 characters; shorter ones are returned as they are.
        return id.length() > 15 ? id.substring(0, 15) : id;
    }

    /** The IMEI, or "" when there is none. */
    public static String getDeviceId() {
        try {
            return getIMIE();
        } catch (TTKException e) {
            return "";
        }
    }

    public static String getPhoneNumber() {
        try {
            TelephonyManager tm = (TelephonyManager) TTKApp.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
            String number = tm == null ? null : tm.getLine1Number();
            // A leading +86 is removed so the number is kept without the country code; a missing
            // number becomes "".
            return number == null ? "" : number.replaceFirst("^\\+86", "");
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** The mobile number in an employee name written "name + mobile number", or "". */
    public static String getEmpPhone(String empName) {
        // find() takes the first run of eleven digits that starts with 1, even inside a longer
        // digit run; a null name is searched as "".
        Matcher m = Pattern.compile("1\\d{10}").matcher(empName == null ? "" : empName);
        return m.find() ? m.group() : "";
    }

    /** 32 hex digits: the MD5 of the text in the charset; null for null. */
    public static String code32(String s, String charset) {
        if (s == null) {
            return null;
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(charset))) {
                // Masking with 0xff keeps negative bytes positive, so each byte gives two digits:
                // -1 becomes "ff" and 10 becomes "0a".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // An unknown charset name ends up here as an unchecked exception, not as TTKException.
            throw new IllegalStateException(e);
        }
    }

    /** The app's version name. */
    public static String getVersion() {
        Context context = TTKApp.getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** A weight in kilograms for the upload record's 8 places, two decimals; "" for none. */
    public static String getWeight(String weight) throws TTKException {
        if (weight == null || weight.trim().isEmpty()) {
            return "";
        }
        try {
            // Rounds half-up to two places: "3" gives "3.00" and "1.005" gives "1.01";
            // toPlainString avoids exponent notation.
            return new BigDecimal(weight.trim()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            throw new TTKException("重量格式错误：" + weight);
        }
    }

    public static boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) TTKApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing connectivity service and no active network both count as offline.
        return info != null && info.isConnected();
    }

    /** Unpacks the zip into the folder and returns its files, in the zip's order. */
    public static List<File> unzip(File zip, File dir) throws IOException {
        List<File> files = new ArrayList<File>();
        ZipInputStream in = new ZipInputStream(new java.io.FileInputStream(zip));
        try {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File file = new File(dir, entry.getName());
                // Each entry's canonical path must lie under the folder; a name such as ../x
                // aborts the whole unzip with IOException, and files already written stay.
                if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                    throw new IOException("bad entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    // Folders are created but not returned.
                    file.mkdirs();
                    continue;
                }
                // Parents are made for entries whose folders have no entry of their own.
                file.getParentFile().mkdirs();
                copy(in, new FileOutputStream(file));
                files.add(file);
            }
        } finally {
            in.close();
        }
        return files;
    }

    /**
     * Closes only the output, so the zip stream stays open for the next entry; reading a zip entry
     * returns -1 at that entry's end.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
        }
    }

    public static void saveBitmap(Bitmap bitmap, Bitmap.CompressFormat format, File file) throws TTKException {
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                // Quality 100 is the highest setting; lossless formats such as PNG ignore it.
                bitmap.compress(format, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new TTKException("保存图片失败");
        }
    }

    /** Deletes the file, or the files in the folder. */
    public static void deleteFile(String path) {
        File file = new File(path);
        // listFiles is null for a plain or missing file, which is then deleted itself. For a
        // folder only its direct children go, and File.delete leaves non-empty subfolders and the
        // folder itself in place.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                child.delete();
            }
        } else {
            file.delete();
        }
    }

    /** The paths of the files in the folder whose names end in the extension. */
    public static List<String> getFilePath(String dir, String extension) {
        List<String> paths = new ArrayList<String>();
        File[] files = new File(dir).listFiles();
        if (files != null) {
            // Sorted by path so the order is stable, since listFiles guarantees no order.
            Arrays.sort(files);
            for (File file : files) {
                // The extension is given without its dot and compared case-sensitively: "jpg"
                // matches a.jpg but not a.JPG.
                if (file.isFile() && file.getName().endsWith("." + extension)) {
                    paths.add(file.getPath());
                }
            }
        }
        return paths;
    }

    /** Lets the field take at most two decimals. */
    public static void setPricePoint(EditText editText) {
        // Replaces any filters already on the field, such as a length limit.
        editText.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Builds the text the edit would leave: the part before the change, the new input,
                // then the part after it.
                String next = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
                        + dest.subSequence(dend, dest.length());
                // null keeps the edit and "" drops the input: typing 5 into 12.34 gives 12.345 and
                // is refused, while "." and "" pass.
                return next.matches("\\d*(\\.\\d{0,2})?") ? null : "";
            }
        }});
    }

    /** The amount with two decimals, e.g. "12.5" gives "12.50"; "" stays "". */
    public static String setTwoPoint(String amount) {
        if (amount == null || amount.trim().isEmpty()) {
            return "";
        }
        // Non-numeric text throws NumberFormatException; unlike in getWeight, nothing is caught
        // here.
        return new BigDecimal(amount.trim()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }
}
