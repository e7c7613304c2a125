/*
 * Fixes ResultList's element type to SmsTemplate, adding no members.
 */
package milavan.module;

public class SmsTemplateList
        extends ResultList<SmsTemplate> {
}
