/*
 * Fixes ResultList's element type to SmsNotificationInfo, adding no members.
 */
package milavan.module;

public class SmsNotificationRecordDetail
        extends ResultList<SmsNotificationInfo> {
}
