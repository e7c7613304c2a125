/*
 * Stand-in for the WindVane SDK's WVEventContext (not served by any registry): the context an
 * event comes with, empty here.
 */
package android.taobao.windvane.service;

public class WVEventContext {
}
