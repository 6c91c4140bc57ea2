package com.lorrenia.quasato.general.view.recyclerview.multitype;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A {@link MultiTypeAdapter} whose items come in named sections, shown in the order the sections
 * were added; setting a section's items rebuilds the list.
 */
public class MultiTypeAdapter2<K> extends MultiTypeAdapter implements MultiTypeItems<K> {

    private final Map<K, List<Object>> sections = new LinkedHashMap<>();

    public MultiTypeAdapter2() {
        super(new ArrayList<>(), false, false);
    }

    @Override
    public void addType(K key) {
        addSection(key);
    }

    @Override
    public void clearType(K key) {
        clearItems(key);
    }

    public void addSection(K key) {
        if (!sections.containsKey(key)) {
            sections.put(key, new ArrayList<>());
        }
    }

    public void setItems(K key, List<?> items) {
        addSection(key);
        List<Object> section = sections.get(key);
        section.clear();
        if (items != null) {
            section.addAll(items);
        }
        rebuild();
    }

    @Override
    public void addItems(K key, List<?> items) {
        addSection(key);
        if (items != null) {
            sections.get(key).addAll(items);
        }
        rebuild();
    }

    public void clearItems(K key) {
        if (sections.containsKey(key)) {
            sections.get(key).clear();
            rebuild();
        }
    }

    public void addItem(K key, Object item) {
        addSection(key);
        sections.get(key).add(item);
        rebuild();
    }

    /** Puts the items into the section at index (0 is its start). */
    public void insertItems(K key, int index, List<?> items) {
        addSection(key);
        if (items != null) {
            sections.get(key).addAll(index, items);
        }
        rebuild();
    }

    public void removeItem(K key, Object item) {
        if (sections.containsKey(key) && sections.get(key).remove(item)) {
            rebuild();
        }
    }

    /** The section's items; null when there is no such section. */
    public List<Object> getItems(K key) {
        return sections.get(key);
    }

    /** The list position of the section's first item; -1 when the section has none. */
    public int getSectionPosition(K key) {
        int position = 0;
        for (Map.Entry<K, List<Object>> entry : sections.entrySet()) {
            if (entry.getKey().equals(key)) {
                return entry.getValue().isEmpty() ? -1 : position;
            }
            position += entry.getValue().size();
        }
        return -1;
    }

    private void rebuild() {
        List<Object> all = new ArrayList<>();
        for (List<Object> section : sections.values()) {
            all.addAll(section);
        }
        setItems(all);
    }
}
