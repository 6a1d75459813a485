package com.fenvotor.android.utilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * An ordered list that holds its objects weakly, so being in it (as a listener, a selection) keeps
 * nothing alive. Objects that were collected drop out; indexes count the live objects only.
 */
public class CCWeakReferenceArrayList {

    public interface enumerateBlock {
        /** Return false to stop the enumeration. */
        boolean enumerate(Object object, int index);
    }

    private final ArrayList<WeakReference<Object>> references = new ArrayList<>();

    public synchronized void add(Object object) {
        if (object != null) {
            references.add(new WeakReference<>(object));
        }
    }

    public synchronized void addAll(Collection<?> objects) {
        if (objects != null) {
            for (Object object : objects) {
                add(object);
            }
        }
    }

    /** Removes the first entry equal to object, like List.remove(Object). */
    public synchronized void remove(Object object) {
        Iterator<WeakReference<Object>> it = references.iterator();
        while (it.hasNext()) {
            Object referent = it.next().get();
            if (referent == null) {
                it.remove();
            } else if (referent.equals(object)) {
                it.remove();
                return;
            }
        }
    }

    public synchronized boolean contains(Object object) {
        return object != null && getAll().contains(object);
    }

    public synchronized void clear() {
        references.clear();
    }

    public synchronized int size() {
        return getAll().size();
    }

    /** The live object at index, or null when index is out of range. */
    public synchronized Object get(int index) {
        List<Object> all = getAll();
        return index >= 0 && index < all.size() ? all.get(index) : null;
    }

    /** The live objects, in order, in a new list; cleared entries are dropped. */
    public synchronized List<Object> getAll() {
        ArrayList<Object> result = new ArrayList<>(references.size());
        Iterator<WeakReference<Object>> it = references.iterator();
        while (it.hasNext()) {
            Object referent = it.next().get();
            if (referent == null) {
                it.remove();
            } else {
                result.add(referent);
            }
        }
        return result;
    }

    /**
     * Calls block with each live object and its index, over a snapshot, so the block may add to or
     * remove from this list.
     */
    public void enumerateObjectsUsingBlock(enumerateBlock block) {
        List<Object> all = getAll();
        for (int i = 0; i < all.size(); i++) {
            if (!block.enumerate(all.get(i), i)) {
                break;
            }
        }
    }
}
