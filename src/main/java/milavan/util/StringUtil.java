/*
 * Null-tolerant string helpers: emptiness and blank checks, substring and array membership tests,
 * joining a collection, removing a marker from addresses, and numeric comparison of dotted version
 * names.
 */
package milavan.util;

import java.util.Collection;

public class StringUtil {
    public static final String THREE_ARRAW="^^^";
    /**
     * Only null or zero length counts as empty; unlike isBlank, a string of spaces is not empty.
     */
    public static boolean isEmpty(String str){
        return str==null||"".equals(str);
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    public static boolean isBlank(String str) {
        int strLen;
        // Length is read inside the condition only after the null check has passed.
        if (str == null || (strLen = str.length()) == 0) {
            return true;
        }
        for (int i = 0; i < strLen; i++) {
            if ((Character.isWhitespace(str.charAt(i)) == false)) {
                return false;
            }
        }
        return true;
    }

    public static String safeSetString(String str){
        return str==null?"":str;
    }

    public static boolean contains(String str,String searchStr){
        if (str != null && searchStr != null) {
            return str.indexOf(searchStr) >= 0;
        } else {
            return false;
        }
    }

    /**
     * Matches whole elements with equals; null elements never match.
     */
    public static boolean contains(String[] strs,String searchStr){
        if (strs != null && searchStr != null) {
            for (String str : strs) {
                if (searchStr.equals(str)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String join(Collection strList,String separator){
        boolean isFirst = true;
        StringBuffer sb = new StringBuffer();
        // The collection must not be null and its elements must not be null, since each is turned
        // into text with toString; an empty collection gives "".
        for (Object tmp : strList) {
            if (!isFirst) {
                sb.append(separator);
            }
            sb.append(tmp.toString());
            isFirst=false;
        }
        return sb.toString();
    }

    public static String replaceStationAddress(String address){
        // Null or empty input comes back unchanged; otherwise every occurrence of the marker is
        // removed.
        return isEmpty(address)?address:address.replace(THREE_ARRAW,"");
    }

    /**
     * True only when updateVerName is newer than curVerName; a blank update name is never newer,
     * and a blank current name always loses to a non-blank update.
     */
    public static boolean versionBiggerThan(String updateVerName, String curVerName) {
        // update vername is Empty
        if (isBlank(updateVerName)) {
            return false;
        }
        // current vername is Empty
        if (isBlank(curVerName)) {
            return true;
        }
        String[] curVers = curVerName.split("\\.");
        String[] cmpVers = updateVerName.split("\\.");
        int cmpLen = Math.min(cmpVers.length, curVers.length);
        // Parts are compared as numbers, not text: "1.10" against "1.9" stops at 10 > 9 and
        // returns true. A part that is not a number makes parseInt throw.
        for (int i = 0; i < cmpLen; i++) {
            int cmpCode = Integer.parseInt(cmpVers[i]);
            int curCode = Integer.parseInt(curVers[i]);
            if (cmpCode > curCode) {
                return true;
            } else if (cmpCode < curCode) {
                return false;
            }
        }
        // update
        if (cmpVers.length > curVers.length) {
            return true;
        }
        return false;
    }
}
