package com.pelnovel.winecard.common.datamodel.catalog;

import com.pelnovel.winecard.common.datamodel.catalogbase.RootElementBase;

import org.json.JSONObject;

/**
 * Event category (catalog key "event_categories", key prefix "evc"); Events point to it through
 * event_category_key. Only the root element fields (key, last_update) are read.
 */
public class EventCategories extends RootElementBase {

    /**
     * Serialized catalogs are read back with this id; changing it makes earlier ones unreadable.
     */
    private static final long serialVersionUID = 1L;

    public EventCategories(JSONObject jsonObjRepresentation) {
        super(jsonObjRepresentation);
    }
}
