/*
 * Narrows the catalog's offer list to what the user has ticked in the offers filter, and returns
 * it in the chosen sort order. updateFilter and reset edit the selection lists and flags, and
 * setSortByType picks the catalog ordering. getFilteredOffers reads all of them on each call.
 * Nothing is filtered until setFilterActive(true) is called, because updateFilter does not set
 * that flag itself. Within offer types and within regions, any match is enough, while every
 * selected amenity and every selected specialty must be present on an offer.
 */
package com.pelnovel.winecard.ui.bottomnavigation.offers.filter;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelnovel.winecard.common.core.AppController;
import com.pelnovel.winecard.common.datamodel.catalog.Catalog;
import com.pelnovel.winecard.common.datamodel.catalogbase.SensibleLocationsBase;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OffersFilter {
    /**
     * Result list reused by every filtered call to getFilteredOffers: it is cleared and refilled
     * each time, so a list returned earlier changes under whoever holds it.
     */
    List<SensibleLocationsBase> allFilteredOffersDup = new ArrayList();
    List<SensibleLocationsBase> allFilteredOffers;
    List<String> allAmenityKeys;
    List<String> allSpecialtyKeys;
    /**
     * Off by default, so getFilteredOffers returns the sorted catalog list unfiltered until a
     * caller turns it on.
     */
    boolean filterActive = false;
    /**
     * Set by updateFilter type 5, and decides whether experiences pass the type check whatever
     * their key prefix.
     */
    boolean showExperiences = false;

    /**
     * Three-character prefixes compared against the start of each offer key; updateFilter fills it
     * only with the fixed values of types 1 to 4.
     */
    List<String> activeOfferTypePrefixes = new ArrayList<>();
    List<String> activeRegionKeys = new ArrayList<>();
    List<String> activeAmenityKeys = new ArrayList<>();
    List<String> activeSpecialtyKeys = new ArrayList<>();

    /**
     * Returns the live list, so a caller that edits it changes the filter directly.
     */
    public List<String> getActiveAmenityKeys() {
        return activeAmenityKeys;
    }

    public List<String> getActiveOfferTypePrefixes() {
        return activeOfferTypePrefixes;
    }

    public List<String> getActiveRegionKeys() {
        return activeRegionKeys;
    }

    public List<String> getActiveSpecialtyKeys() {
        return activeSpecialtyKeys;
    }

    /**
     * Picks the ordered source list from sortByType and returns it as it is when filtering is off;
     * otherwise it copies into allFilteredOffersDup each offer that passes the type, region,
     * amenity and specialty checks, in that order.
     */
    public List<SensibleLocationsBase> getFilteredOffers() {
        Catalog catalog = AppController.getInstance().catalog;
        if(catalog == null) {
            // Recovery path: the dump is loaded, then the catalog's structures, ordered arrays,
            // dictionaries and sensible locations are rebuilt in this order before the catalog is
            // read again.
            FirebaseCrashlytics.getInstance().log("catalog was null! Re-creating catalog from full dump, not good!");
            AppController.getInstance().loadCatalogDump();
            AppController.getInstance().catalog.createMissingStructures();
            AppController.getInstance().catalog.loadOrderedArrays();
            AppController.getInstance().catalog.loadDictionaries();
            AppController.getInstance().catalog.regenerateSensibleLocations();
            catalog = AppController.getInstance().catalog;
        }
        // Last resort, so that the sort calls below still have an object to run on.
        if (catalog == null) {
            catalog = new Catalog();
            FirebaseCrashlytics.getInstance().log("catalog is still null! Creating an empty catalog, not good!");
        }

        List<SensibleLocationsBase> source = null;
        if(sortByType == 9) {  // relevance
            source = catalog.getAllOffersOrderedByRelevance();
        } else if(sortByType == 10) { // distance
            source = catalog.getAllOffersOrderedByDistanceFromCurrentLocation();
        } else if(sortByType == 11) { // region and sequence
            source = catalog.getAllOffersOrderedByRegionAndSequenceOrdered();
        } else {
            source = catalog.getAllOffersOrderedByRelevance();
        }

        // get all entities from source and filter them
        if(!filterActive) {
            return source;
        }

        allFilteredOffersDup.clear();
        for (SensibleLocationsBase o : source) {
            String regionKey = null;
            String key = null;

            List<String> amenityKeys = null;
            List<String> specialtyKeys = null;

            Class myClass = o.getClass();
            key = o.getKey();
            regionKey = o.getRegionKey();

            // amenity and specialty keys are looked up by reflection on the concrete class
            try {
                Method getAmenityKeysMethod = myClass.getMethod("getAmenityKeys");
                amenityKeys = (List<String>) getAmenityKeysMethod.invoke(o);
                // getDeclaredMethod only finds a method declared on the concrete class itself,
                // unlike getMethod above, which also finds inherited public ones; if either lookup
                // fails, the matching list stays null.
                Method getSpecialtyKeysMethod = myClass.getDeclaredMethod("getSpecialtyKeys");
                specialtyKeys = (List<String>) getSpecialtyKeysMethod.invoke(o);
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            // An offer missing its key, its region or either key list is left out of the filtered
            // result.
            if ((key != null) && (regionKey != null) && (amenityKeys != null) && (specialtyKeys != null)) {

                // Assumes keys are at least three characters long; a shorter key throws
                // StringIndexOutOfBoundsException here.
                String offerTypePrefix = key.substring(0, 3);

                // Experiences checkbox: when selected, experiences pass regardless of their type;
                // when not selected and no type is selected either, every type passes
                boolean condition1 = false;
                boolean condition2 = false;

                // With experiences off and no types ticked, every type passes. With experiences
                // off and types ticked, only matching prefixes pass: for example, ["wnr"] keeps
                // key "wnr42" and drops "brw7". With experiences on, experiences pass along with
                // matching prefixes, so if no types are ticked only experiences pass.
                if(!showExperiences) {
                    if((activeOfferTypePrefixes == null) || (activeOfferTypePrefixes.isEmpty())) {
                        condition1 = true;
                    } if((activeOfferTypePrefixes != null) && (!activeOfferTypePrefixes.isEmpty())) {
                        condition1 = (showExperiences && o.isExperience());
                        condition2 = ((activeOfferTypePrefixes != null) && (activeOfferTypePrefixes.size() != 0) && (activeOfferTypePrefixes.contains(offerTypePrefix)));
                    }
                } else {
                    condition1 = (showExperiences && o.isExperience());
                    condition2 = ((activeOfferTypePrefixes != null) && (activeOfferTypePrefixes.size() != 0) && (activeOfferTypePrefixes.contains(offerTypePrefix)));
                }

                if(condition1 || condition2) {
                    // Region check: an empty region selection lets everything through; otherwise
                    // the offer's region key must be in the list.
                    if(!((activeRegionKeys != null) && (activeRegionKeys.size() != 0) && (!activeRegionKeys.contains(regionKey)))) {
                        if((activeAmenityKeys != null) && (activeAmenityKeys.size() != 0)) {
                            // Every selected amenity must be on the offer: with ["a", "b"]
                            // selected and the offer holding only ["a"], checked is 1 of 2 and the
                            // offer is skipped.
                            int checked = 0;
                            int checksCount = activeAmenityKeys.size();
                            for (String amenityKey : activeAmenityKeys) {
                                if(amenityKeys.contains(amenityKey)) {
                                    checked++;
                                }
                            }
                            if(checked < checksCount) {
                                continue;
                            }
                        }
                        // Specialties follow the same all-must-match rule as amenities.
                        if((activeSpecialtyKeys != null) && (activeSpecialtyKeys.size() != 0)) {
                            int checked = 0;
                            int checksCount = activeSpecialtyKeys.size();
                            for (String specialtyKey : activeSpecialtyKeys) {
                                if(specialtyKeys.contains(specialtyKey)) {
                                    checked++;
                                }
                            }
                            if(checked < checksCount) {
                                continue;
                            }
                        }

                        allFilteredOffersDup.add(o);
                    }
                }
            }
        }

        return allFilteredOffersDup;
    }


    /**
     * Catalog ordering code read by getFilteredOffers; it starts at 9, relevance.
     */
    int sortByType = 9;

    public int getSortByType() {
        return sortByType;
    }

    public boolean isFilterActive() {
        return filterActive;
    }

    public boolean isShowExperiences() {
        return showExperiences;
    }

    /**
     * Clears every selection and both flags but keeps the current sort order.
     */
    public void reset() {
        activeOfferTypePrefixes.clear();
        activeRegionKeys.clear();
        activeAmenityKeys.clear();
        activeSpecialtyKeys.clear();
        filterActive = false;
        showExperiences = false;
    }

    public void setFilterActive(boolean filterActive) {
        this.filterActive = filterActive;
    }

    public void setSortByType(int sortByType) {
        this.sortByType = sortByType;
    }

    /**
     * Types 1 to 4 each toggle one fixed offer-type prefix, and type 5 sets the experiences flag
     * from add. Types 6, 7 and 8 toggle key in the amenity, specialty and region lists. key is
     * ignored for types 1 to 5, and any other type changes nothing.
     */
    public void updateFilter(int type, boolean add, String key) {
        switch (type) {
            case 1: {
                if(add) {
                    // An add is skipped when the value is already present, so the lists hold no
                    // duplicates.
                    if(!activeOfferTypePrefixes.contains("wnr")) {
                        activeOfferTypePrefixes.add("wnr");
                    }
                } else {
                    activeOfferTypePrefixes.remove("wnr");
                }

                break;
            }
            case 2: {
                if(add) {
                    if(!activeOfferTypePrefixes.contains("brw")) {
                        activeOfferTypePrefixes.add("brw");
                    }
                } else {
                    activeOfferTypePrefixes.remove("brw");
                }
                break;
            }
            case 3: {
                if(add) {
                    if(!activeOfferTypePrefixes.contains("dis")) {
                        activeOfferTypePrefixes.add("dis");
                    }
                } else {
                    activeOfferTypePrefixes.remove("dis");
                }
                break;
            }
            case 4: {
                if(add) {
                    if(!activeOfferTypePrefixes.contains("che")) {
                        activeOfferTypePrefixes.add("che");
                    }
                } else {
                    activeOfferTypePrefixes.remove("che");
                }
                break;
            }
            case 5: {
                showExperiences = add;
                break;
            }
            case 6: { // amenities

                if (add) {
                    if (!activeAmenityKeys.contains(key))
                        activeAmenityKeys.add(key);
                } else {
                    // removeAll with a singleton list removes every occurrence of key, not just
                    // the first.
                    activeAmenityKeys.removeAll(Collections.singletonList(key));
                }
                break;
            }

            case 7: { // specialties

                if(add) {
                    if (!activeSpecialtyKeys.contains(key))
                        activeSpecialtyKeys.add(key);
                } else {
                    activeSpecialtyKeys.removeAll(Collections.singletonList(key));
                }
                break;
            }

            case 8: { // regions

                if (add) {
                    if (!activeRegionKeys.contains(key))
                        activeRegionKeys.add(key);
                } else {
                    activeRegionKeys.removeAll(Collections.singletonList(key));
                }
                break;
            }
        }
    }
}
