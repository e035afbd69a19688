// Stand-in for the platform's Toolbar: items by key, each may run an operation, and the item click listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.events.ItemClickListener;

public class Toolbar extends Control {

    /** Item key to the operation it runs ("" for none). */
    private final Map<String, String> items = new LinkedHashMap<>();
    private final List<ItemClickListener> itemClickListeners = new ArrayList<>();

    public Toolbar(String key) {
        super(key, null);
    }

    public Map<String, String> getItems() {
        return items;
    }

    public void addItemClickListener(ItemClickListener listener) {
        itemClickListeners.add(listener);
    }

    public List<ItemClickListener> getItemClickListeners() {
        return itemClickListeners;
    }

    @Override
    public void clearListeners() {
        super.clearListeners();
        itemClickListeners.clear();
    }
}
