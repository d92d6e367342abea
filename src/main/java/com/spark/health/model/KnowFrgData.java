/*
 * Serializable holder for a list of KnowFrgItem; serializing it succeeds only if the list and its
 * elements are serializable too.
 */
package com.spark.health.model;

import java.io.Serializable;
import java.util.List;

public class KnowFrgData implements Serializable {
    private List<KnowFrgItem> items;

    public List<KnowFrgItem> getItems() {
        return items;
    }

    public void setItems(List<KnowFrgItem> items) {
        this.items = items;
    }
}
