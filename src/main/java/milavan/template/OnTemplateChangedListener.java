/*
 * Declares one callback, onTemplateDeleted, that receives an SmsTemplate.
 */
package milavan.template;

import milavan.module.SmsTemplate;

public interface OnTemplateChangedListener {
    public void onTemplateDeleted(SmsTemplate smsTemplate);
}
