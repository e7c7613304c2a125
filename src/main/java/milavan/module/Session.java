/*
 * A plain bean with no JSONField names, so fastjson stores it under the property names taken from
 * the getters, such as cnUserID and doMain. Renaming a getter or setter changes the stored key,
 * and values saved under the old key then read back as null.
 */
package milavan.module;

/**
 * The order platform's sign-in: the courier's platform id and session, and the push sign-in
 * values. Stored as JSON in the account preferences.
 */
public class Session {
    /**
     * All fields are strings and may be null; no setter checks them.
     */
    private String cnUserID;
    private String session;
    private String appToken;
    private String doMain;
    private String nonce;
    private String signature;
    /**
     * Held as a string, so it is stored exactly as received, with no conversion to a number or
     * date.
     */
    private String timestamp;

    public String getCnUserID() {
        return cnUserID;
    }

    public void setCnUserID(String cnUserID) {
        this.cnUserID = cnUserID;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public String getAppToken() {
        return appToken;
    }

    public void setAppToken(String appToken) {
        this.appToken = appToken;
    }

    public String getDoMain() {
        return doMain;
    }

    public void setDoMain(String doMain) {
        this.doMain = doMain;
    }

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
