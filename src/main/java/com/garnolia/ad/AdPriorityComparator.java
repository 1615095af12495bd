/*
 * Orders ads so that those whose source equals the manager's prioritySource come first, treating
 * every other pair as equal; prioritySource is read at compare time.
 */
package com.garnolia.ad;

import android.text.TextUtils;

import java.util.Comparator;

final class AdPriorityComparator implements Comparator<AdBase> {
    final AdManager manager;

    AdPriorityComparator(AdManager manager) {
        this.manager = manager;
    }

    @Override
    public final int compare(AdBase a, AdBase b) {
        if (TextUtils.equals(a.source, b.source)) {
            return 0;
        } else if (TextUtils.equals(a.source, manager.prioritySource)) {
            return -1;
        } else if (TextUtils.equals(b.source, manager.prioritySource)) {
            return 1;
        } else {
            return 0;
        }
    }
}
