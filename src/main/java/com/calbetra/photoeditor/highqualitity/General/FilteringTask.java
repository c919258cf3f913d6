/*
 * Runs a set of filters, keyed by action id, and passes their output images to a listener. Each
 * inLoop call runs process() on every registered filter, delivers the new map, then force-releases
 * the images from the previous call. addFilter, removeFilter, removeAll and setListener lock the
 * same object, so the filter set cannot change during a pass.
 */
package com.calbetra.photoeditor.highqualitity.General;

import java.util.HashMap;

import us.quasatro.eagle.Filters.BasicFilter;
import us.quasatro.eagle.Image;
import us.quasatro.utils.QuasatroLooper;

public class FilteringTask extends QuasatroLooper {

    private BasicFilterListener filterListener;

    // maps action id with its filter
    private HashMap<Integer, BasicFilter> filterMap = new HashMap<>();
    /**
     * Images handed out by the previous pass, kept until the next pass has delivered its own.
     */
    private HashMap<Integer, Image> lastImageMap;

    public FilteringTask(BasicFilterListener filterListener) {
        this.filterListener = filterListener;
    }

    @Override
    protected void inLoop() {
        // The lock is held through filtering and the listener callback, so addFilter and the other
        // callers wait until the pass ends.
        synchronized (this) {
            if (filterMap.size() > 0) {
                HashMap<Integer, Image> imageMap = new HashMap<>();

                for (int key : filterMap.keySet()) {
                    imageMap.put(key, filterMap.get(key).process());
                }

                if (filterListener != null) {
                    filterListener.onFilteringDone(imageMap);
                }

                // Example: pass one delivers map A, pass two delivers B and only then releases A,
                // so listeners must stop using A once B arrives.
                if (lastImageMap != null) {
                    for (int key : lastImageMap.keySet()) {
                        lastImageMap.get(key).forceRelease();
                    }
                    lastImageMap.clear(); // no refs should be left
                }

                lastImageMap = imageMap;

            }
        }
    }

    public void addFilter(int actionId, BasicFilter basicFilter) {
        synchronized (this) {
            // Reusing an action id replaces that filter.
            filterMap.put(actionId, basicFilter);
        }
    }

    public void removeFilter(int actionId) {
        synchronized (this) {
            filterMap.remove(actionId);
        }
    }

    public void removeAll() {
        synchronized (this) {
            filterMap.clear();
        }
    }

    public void setListener(BasicFilterListener basicFilterListener) {
        synchronized (this) {
            this.filterListener = basicFilterListener;
        }
    }

    public interface BasicFilterListener {
        void onFilteringDone(HashMap<Integer, Image> imageMap);
    }
}
