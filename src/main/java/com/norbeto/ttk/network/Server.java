/*
 * Sends requests to the main server over HttpURLConnection and turns the replies into typed
 * objects. executePost serializes the request with the shared ObjectMapper; post checks
 * connectivity, sends the bytes and returns the body as UTF-8 text; read maps that text to the
 * requested class and enforces the result code. upload and uploadPhoto are the two fixed
 * operations built on this path, and uploadPhoto sends raw image bytes with the user fields in the
 * query string instead. Each call opens and closes its own connection, so an instance holds no
 * state beyond its log tag and mapper.
 */
package com.norbeto.ttk.network;

import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norbeto.ttk.R;
import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.user.User;
import com.norbeto.ttk.model.utils.Utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * The app's client of its main server.
 * <p>
 * Wire protocol (the server's address is ADDRESS, whose scheme, host and port the system property
 * api.host replaces when it is set):
 * <ul>
 * <li>An operation: {@code POST ADDRESS/<method>} (method such as CheckLogin or GetEmps), body
 * the request object as JSON (Jackson, from its getters), {@code Content-Type: application/json;
 * charset=UTF-8}. The reply is HTTP 200 with a JSON object read into the response class; unknown
 * fields are skipped. {@code resultcode} "0" is success; any other code fails the call with the
 * reply's {@code resultdesc} as the message.</li>
 * <li>The bill records: the operation {@code UploadBills} with an UploadRequest: the user's fields
 * and {@code data}, the fixed-width records each followed by "#".</li>
 * <li>A photo: {@code POST ADDRESS/UploadPhoto?sitecode=&empcode=<site.emp>&password=&machineid=
 * &billcode=<bill code or name>&type=<label>} (each value URL-encoded in UTF-8), body the
 * image file's bytes, {@code Content-Type: image/jpeg}; the reply is a Response as above.</li>
 * </ul>
 */
public class Server {
    private static final String TAG = "Server";
    /**
     * No trailing slash: method names are appended after a "/" of their own.
     */
    public static final String ADDRESS = "http://api.ttk.example:22220/TTKService";
    /**
     * Milliseconds; HTTPDownloader uses the same two limits.
     */
    public static final int CONNECT_TIMEOUT = 20000;
    public static final int READ_TIMEOUT = 60000;
    private static final String ENCODING = "UTF-8";

    private final String tag;
    private final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public Server() throws TTKException {
        this(TAG);
    }

    /**
     * The photo client; tag names it in the log.
     */
    public Server(String tag) throws TTKException {
        this.tag = tag;
    }

    /**
     * The address with its scheme, host and port replaced by the system property api.host (such
     * as http://127.0.0.1:8181) when that is set.
     */
    public static String apiHost(String url) {
        return milavan.util.Constants.apiHost(url);
    }

    public <T> T executePost(Object request, String method, Class<T> valueType) throws TTKException {
        // Shorthand for the main server at ADDRESS.
        return executePost(request, null, method, valueType);
    }

    /**
     * @param address the server to ask, or null for the main server
     */
    public <T> T executePost(Object request, String address, String method, Class<T> valueType) throws TTKException {
        byte[] body;
        try {
            body = mapper.writeValueAsBytes(request);
        } catch (Exception e) {
            // A request Jackson can't serialize fails here, before any connection is tried.
            Log.e(tag, e.toString());
            throw new TTKException("发送数据失败");
        }
        // apiHost is applied to other servers' addresses too, so the api.host override redirects
        // them as well.
        String url = apiHost(address == null ? ADDRESS : address) + "/" + method;
        return read(post(url, "application/json; charset=UTF-8", body), valueType);
    }

    public void upload(User user, List<? extends UploadAble> bills) throws TTKException {
        // Reads the reply as a plain Response, so only its result code matters and nothing is
        // returned.
        executePost(new UploadRequest(user, bills), "UploadBills", Response.class);
    }

    public void uploadPhoto(User user, String billCode, File file, String type) throws TTKException {
        byte[] body;
        try {
            InputStream in = new FileInputStream(file);
            try {
                // The whole image is loaded into memory before connecting.
                body = readAll(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            throw new TTKException("读取图片失败");
        }
        UserRequest who = new UserRequest(user);
        StringBuilder url = new StringBuilder(apiHost(ADDRESS)).append("/UploadPhoto");
        // Name/value pairs, read two at a time below; a null value is sent as empty.
        String[] fields = {"sitecode", who.getSitecode(), "empcode", who.getFakeEmpcode(),
                "password", who.getPassword(), "machineid", who.getMachineid(), "billcode", billCode, "type", type};
        try {
            for (int i = 0; i < fields.length; i += 2) {
                // The first pair opens the query with '?' and later pairs follow with '&', as in
                // ?sitecode=A&empcode=B; URLEncoder turns spaces into '+'.
                url.append(i == 0 ? '?' : '&').append(fields[i]).append('=')
                        .append(URLEncoder.encode(fields[i + 1] == null ? "" : fields[i + 1], ENCODING));
            }
        } catch (Exception e) {
            throw new TTKException(e);
        }
        read(post(url.toString(), "image/jpeg", body), Response.class);
    }

    private <T> T read(String received, Class<T> valueType) throws TTKException {
        T response;
        try {
            response = mapper.readValue(received, valueType);
        } catch (Exception e) {
            Log.i(tag, "reading the reply failed: " + e);
            throw new TTKException("解析数据失败");
        }
        // Only value types that extend Response are checked, and a missing resultcode also fails
        // because only "0" passes; other types are returned unchecked.
        if (response instanceof Response && !"0".equals(((Response) response).getResultcode())) {
            throw new TTKException((Response) response);
        }
        return response;
    }

    private String post(String address, String contentType, byte[] body) throws TTKException {
        if (!Utility.isOnline()) {
            // Fails fast with the network_off message when no network is up, without trying to
            // connect.
            throw new TTKException(R.string.network_off);
        }
        Log.i(tag, "Post " + address);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            // Any status outside 200–299 fails with server_response_code formatted with the
            // status, before the body is read.
            int responseCode = connection.getResponseCode();
            if (responseCode < 200 || responseCode >= 300) {
                throw TTKException.formatTTKExcetion(R.string.server_response_code, responseCode);
            }
            InputStream in = connection.getInputStream();
            try {
                return new String(readAll(in), ENCODING);
            } finally {
                in.close();
            }
        } catch (TTKException e) {
            // Rethrown unchanged so the network and status messages aren't replaced by the generic
            // one below.
            throw e;
        } catch (Exception e) {
            Log.w(tag, "Failed to Post", e);
            throw new TTKException("发送数据失败");
        } finally {
            if (connection != null) {
                // Disconnect runs on every path, whether the call succeeded or failed.
                connection.disconnect();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // read returns -1 at the end of the stream, which ends the loop.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
