/*
 * Stand-in for the WindVane SDK's WVEventService (not served by any registry): it keeps its
 * listeners and calls each of them on onEvent.
 */
package android.taobao.windvane.service;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WVEventService {
    private static final WVEventService instance = new WVEventService();
    private final List<WVEventListener> listeners = new CopyOnWriteArrayList<WVEventListener>();

    public static WVEventService getInstance() {
        return instance;
    }

    public void addEventListener(WVEventListener listener) {
        listeners.add(listener);
    }

    public void onEvent(int id, Object... args) {
        for (WVEventListener listener : listeners) {
            listener.onEvent(id, new WVEventContext(), args);
        }
    }
}
