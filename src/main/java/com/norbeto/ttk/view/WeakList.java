/*
 * Holds listeners weakly; iteration prunes cleared references and returns an iterator over a copy.
 */
package com.norbeto.ttk.view;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A list of listeners held through weak references, so a screen that is gone drops out by itself.
 * Iterating gives the ones still alive.
 */
public class WeakList<T> implements Iterable<T> {
    private final List<WeakReference<T>> items = new ArrayList<WeakReference<T>>();

    /**
     * Both methods lock the list itself, so an add from another thread waits while a snapshot is
     * being taken.
     */
    public synchronized void add(T item) {
        items.add(new WeakReference<T>(item));
    }

    @Override
    public synchronized Iterator<T> iterator() {
        List<T> alive = new ArrayList<T>();
        for (Iterator<WeakReference<T>> i = items.iterator(); i.hasNext(); ) {
            T item = i.next().get();
            if (item == null) {
                i.remove();
            } else {
                alive.add(item);
            }
        }
        return alive.iterator();
    }
}
