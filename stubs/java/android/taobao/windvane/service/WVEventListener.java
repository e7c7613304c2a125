/*
 * Stand-in for the WindVane SDK's WVEventListener (not served by any registry): hears the events
 * sent to WVEventService.
 */
package android.taobao.windvane.service;

public interface WVEventListener {
    WVEventResult onEvent(int id, WVEventContext context, Object... args);
}
