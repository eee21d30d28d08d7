/*
 * Ordered list of sections. getSections returns the live list, so the adapter always sees the
 * current order, and clearSectionList empties it in place.
 */
package com.cymevo.m.widgets.recyclerview.section;

import java.util.ArrayList;
import java.util.List;

/**
 * The sections of a MultiSectionAdapter, shown one after another.
 */
public class SectionManager {
    private final List<Section> sections = new ArrayList<>();

    public void addSection(Section section) {
        sections.add(section);
    }

    public void clearSectionList() {
        sections.clear();
    }

    public List<Section> getSections() {
        return sections;
    }
}
