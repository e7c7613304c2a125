/*
 * Stand-in for the WindVane SDK's WVURLCaCheRuleData (not served by any registry): one URL cache
 * rule.
 */
package android.taobao.windvane.cache;

import java.util.regex.Pattern;

public class WVURLCaCheRuleData {
    public int ruleTpye;
    public Pattern pattern;
    public String resourceType;
    public String resourceVersion;
    public int isForPage;
}
