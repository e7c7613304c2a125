/*
 * Stand-in for the WindVane SDK's WVEventResult (not served by any registry): a listener's answer
 * to an event, empty here.
 */
package android.taobao.windvane.service;

public class WVEventResult {
}
