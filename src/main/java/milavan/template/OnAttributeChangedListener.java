/*
 * Declares one callback that takes an attribute's new value and its title.
 */
package milavan.template;

public interface OnAttributeChangedListener {
    public void onAttributeChanged(String attributeValue, String attributeTitle);
}
