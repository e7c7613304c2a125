/*
 * Stand-in for the WindVane SDK's WVStandardSessionService (not served by any registry): no
 * native session is shared with pages here.
 */
package android.taobao.windvane.standardmodal;

public class WVStandardSessionService {
    /** A native session that pages may share. */
    public interface Session {
        boolean isNativeLogin();

        String getNativeSession();

        void h5LoginSynNative(boolean success, String session);

        void h5LogoutSynNative(boolean success, String session);
    }

    public static Session getWVStandardSession() {
        return null;
    }
}
