/*
 * Keeps the app's whole content catalog in memory as one serializable object: one concurrent map
 * per content type, keyed by element key, plus derived indexes built from those maps. Elements
 * arrive through the JSON constructor or updateRootElement, which route them by the first three
 * letters of their key. They leave through getters, sequence-ordered lists and grouped views. The
 * derived maps show the per-type maps only as of the last run of loadDictionaries,
 * loadOrderedArrays and regenerateSensibleLocations. Sync state is shared with the catalog list in
 * AppController, and inspectMissingLocalMultimedia reconciles media files on disk with the
 * catalog.
 */
package com.pelnovel.winecard.common.datamodel.catalog;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.pelnovel.winecard.common.core.AppController;
import com.pelnovel.winecard.common.datamodel.catalogbase.CatalogList;
import com.pelnovel.winecard.common.datamodel.catalogbase.RootElementBase;
import com.pelnovel.winecard.common.datamodel.catalogbase.SensibleLocationsBase;
import com.pelnovel.winecard.common.utils.SortedArrayList;
import com.pelnovel.winecard.common.utils.location.LocationCoordinate;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances are saved with standard Java serialization: the per-type maps, the summary, the code
 * dictionaries and the group maps are written to the stream, while the fields marked transient are
 * rebuilt empty by readObject after reading.
 */
public class Catalog implements Serializable {

    /**
     * Fixed stream version; changing it makes catalogs serialized under the old value fail to
     * deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Starts as an empty Summary so getSummary never returns null for a new object; the JSON
     * constructor replaces it only when a summary object is present, and resyncSummary and
     * resyncSummaryFromCatalogList update it in place.
     */
    private Summary summary = new Summary();

    /**
     * Maps "<element key>_<type number>" to a point built from an element's coordinates;
     * regenerateSensibleLocations assigns a new map on each run rather than clearing this one.
     */
    private transient Map<String, SensiblePoint> sensibleLocations = new HashMap<String, SensiblePoint>();
    /**
     * Root area key to the destination elements listed by that root area, in the order of its
     * destination keys; filled only by loadOrderedArrays.
     */
    private transient Map<String, List<SensibleLocationsBase>> destinationsByRootAreaArrays = new HashMap<String, List<SensibleLocationsBase>>();
    /**
     * Every destination found by loadOrderedArrays, keyed by element key; the offer methods
     * resolve a sorting offer's entity key here first.
     */
    private transient Map<String, SensibleLocationsBase> destinationsByKeys = new HashMap<String, SensibleLocationsBase>();
    /**
     * Root area key to its service elements, in the root area's service key order; filled by
     * loadOrderedArrays.
     */
    private transient Map<String, List<SensibleLocationsBase>> servicesByRootAreaArrays = new HashMap<String, List<SensibleLocationsBase>>();
    /**
     * Services keyed by element key, checked after destinationsByKeys when an offer's entity key
     * is resolved.
     */
    private transient Map<String, SensibleLocationsBase> servicesByKeys = new HashMap<String, SensibleLocationsBase>();
    /**
     * Root area key to its activity elements, in the root area's activity key order; filled by
     * loadOrderedArrays.
     */
    private transient Map<String, List<SensibleLocationsBase>> activitiesByRootAreaArrays = new HashMap<String, List<SensibleLocationsBase>>();
    /**
     * Activities keyed by element key, the last map tried when an offer's entity key is resolved.
     */
    private transient Map<String, SensibleLocationsBase> activitiesByKeys = new HashMap<String, SensibleLocationsBase>();
    /**
     * Root area key to the entity list collected by loadOrderedArrays across destinations,
     * services and activities.
     */
    private transient Map<String, List<SensibleLocationsBase>> entitiesByRootAreaArrays = new HashMap<String, List<SensibleLocationsBase>>();
    /**
     * Union of destinations, services and activities keyed by element key; the experience views
     * resolve experience keys only through this map, so they return nothing until
     * loadOrderedArrays has run.
     */
    private transient Map<String, SensibleLocationsBase> entitiesByKeys = new HashMap<String, SensibleLocationsBase>();
    /**
     * Entity types keyed by getClassNamePl, rebuilt from entityTypes inside loadOrderedArrays and
     * read by getEntityTypeByClassNamePl.
     */
    private transient Map<String, EntityTypes> entityTypesByClassNames = new HashMap<String, EntityTypes>();

    /**
     * Fragments keyed by getCode, filled by loadDictionaries; unlike the indexes above it is not
     * transient, so it is saved and restored together with the catalog.
     */
    private Map<String, Fragments> fragmentsByCode = new HashMap<String, Fragments>();
    /**
     * Popovers keyed by getCode, filled by loadDictionaries and serialized with the catalog.
     */
    private Map<String, Popovers> popoversByCode = new HashMap<String, Popovers>();
    /**
     * Socials keyed by getCode; loadDictionaries puts into it without clearing it first.
     */
    private Map<String, Socials> socialsByCode = new HashMap<String, Socials>();
    /**
     * External link pages keyed by getCode, filled by loadDictionaries.
     */
    private Map<String, ExternalLinksPages> externalLinksPagesByCode = new HashMap<String, ExternalLinksPages>();
    /**
     * Group name to the wineries of that group in sequence order; loadDictionaries clears and
     * rebuilds it and leaves out wineries whose group is null.
     */
    private Map<String, List<Wineries>> wineriesByGroupAndSequenceOrdered = new HashMap<String, List<Wineries>>();
    /**
     * Same grouping for breweries; the cheeseries, distilleries and museums maps below follow the
     * same rule and are rebuilt by the same method.
     */
    private Map<String, List<Breweries>> breweriesByGroupAndSequenceOrdered = new HashMap<String, List<Breweries>>();
    private Map<String, List<Cheeseries>> cheeseriesByGroupAndSequenceOrdered = new HashMap<String, List<Cheeseries>>();
    private Map<String, List<Distilleries>> distilleriesByGroupAndSequenceOrdered = new HashMap<String, List<Distilleries>>();
    private Map<String, List<Museums>> museumsByGroupAndSequenceOrdered = new HashMap<String, List<Museums>>();


    /**
     * Created by its field initializer, so both constructors find it ready, while the other
     * per-type maps are created inside the constructors. Each per-type map is a ConcurrentHashMap,
     * so neither keys nor values can be null.
     */
    private Map<String, Wineries> wineries = new ConcurrentHashMap<>();
    /**
     * Null until a constructor or createMissingStructures assigns it; a deserialized object gets
     * whatever was written, which is null if the field was null when saved.
     */
    private Map<String, Breweries> breweries;
    private Map<String, Cheeseries> cheeseries;
    private Map<String, Distilleries> distilleries;
    private Map<String, Museums> museums;
    private Map<String, Parks> parks;
    private Map<String, Waterfalls> waterfalls;
    private Map<String, Transportations> transportations;
    private Map<String, BoatRentals> boatRentals;
    private Map<String, FishingGuides> fishingGuides;
    private Map<String, BoatTours> boatTours;
    private Map<String, Hikes> hikes;
    private Map<String, Outdoors> outdoors;
    private Map<String, Regions> regions;
    private Map<String, Amenities> amenities;
    private Map<String, Specialties> specialties;
    private Map<String, Discounts> discounts;
    private Map<String, CardEditions> cardEditions;
    private Map<String, Cards> cards;
    private Map<String, Events> events;
    private Map<String, EventCategories> eventCategories;
    private Map<String, StringContents> stringContents;
    private Map<String, StringContentTranslations> stringContentTranslations;
    private Map<String, TextContents> textContents;
    private Map<String, TextContentTranslations> textContentTranslations;
    private Map<String, Audios> audios;
    private Map<String, AudioTranslations> audioTranslations;
    private Map<String, Videos> videos;
    private Map<String, VideoTranslations> videoTranslations;
    private Map<String, Tutorials> tutorials;
    /**
     * Root areas drive loadOrderedArrays, which reads their destination, service and activity key
     * lists, and inspectMissingLocalMultimedia, which reads the multimedia keys bound to them.
     */
    private Map<String, RootAreas> rootAreas;
    private Map<String, Maps> maps;
    private Map<String, Pictures> pictures;
    private Map<String, AppLocales> appLocales;
    private Map<String, Fragments> fragments;
    private Map<String, Popovers> popovers;
    private Map<String, MorePages> morePages;
    private Map<String, Socials> socials;
    private Map<String, Faqs> faqs;
    private Map<String, MemberReviews> memberReviews;
    private Map<String, Showcases> showcases;
    private Map<String, ExternalLinks> externalLinks;
    private Map<String, ExternalLinksPages> externalLinksPages;
    /**
     * Sorting offers carry the entity keys that the getAllOffers methods resolve through the
     * destination, service and activity indexes.
     */
    private Map<String, SortingOffers> sortingOffers;
    private Map<String, SortingExperiences> sortingExperiences;
    /**
     * Experience types carry the sorted experience key lists used by
     * getAllExperiencesGroupedByTypeAndSequenceOrdered.
     */
    private Map<String, SortingExperienceTypes> sortingExperienceTypes;
    private Map<String, EntityTypes> entityTypes;
    /**
     * getAppSettingsObject reads the settings from this map under the key "set_0".
     */
    private Map<String, AppSettings> appSettings;

    /**
     * Basic constructor
     */
    public Catalog() {
        // Builds an empty catalog: wineries comes from its field initializer, the derived indexes
        // from theirs, and this body creates every remaining per-type map. The summary stays the
        // default empty one and no index is built.
        this.breweries = new ConcurrentHashMap<String, Breweries>();
        this.cheeseries = new ConcurrentHashMap<String, Cheeseries>();
        this.distilleries = new ConcurrentHashMap<String, Distilleries>();
        this.museums = new ConcurrentHashMap<String, Museums>();
        this.parks = new ConcurrentHashMap<String, Parks>();
        this.waterfalls = new ConcurrentHashMap<String, Waterfalls>();
        this.transportations = new ConcurrentHashMap<String, Transportations>();
        this.boatRentals = new ConcurrentHashMap<String, BoatRentals>();
        this.fishingGuides = new ConcurrentHashMap<String, FishingGuides>();
        this.boatTours = new ConcurrentHashMap<String, BoatTours>();
        this.hikes = new ConcurrentHashMap<String, Hikes>();
        this.outdoors = new ConcurrentHashMap<String, Outdoors>();
        this.regions = new ConcurrentHashMap<String, Regions>();
        this.amenities = new ConcurrentHashMap<String, Amenities>();
        this.specialties = new ConcurrentHashMap<String, Specialties>();
        this.discounts = new ConcurrentHashMap<String, Discounts>();
        this.cardEditions = new ConcurrentHashMap<String, CardEditions>();
        this.cards = new ConcurrentHashMap<String, Cards>();
        this.events = new ConcurrentHashMap<String, Events>();
        this.eventCategories = new ConcurrentHashMap<String, EventCategories>();
        this.stringContents = new ConcurrentHashMap<String, StringContents>();
        this.stringContentTranslations = new ConcurrentHashMap<String, StringContentTranslations>();
        this.textContents = new ConcurrentHashMap<String, TextContents>();
        this.textContentTranslations = new ConcurrentHashMap<String, TextContentTranslations>();
        this.audios = new ConcurrentHashMap<String, Audios>();
        this.audioTranslations = new ConcurrentHashMap<String, AudioTranslations>();
        this.videos = new ConcurrentHashMap<String, Videos>();
        this.videoTranslations = new ConcurrentHashMap<String, VideoTranslations>();
        this.tutorials = new ConcurrentHashMap<String, Tutorials>();
        this.rootAreas = new ConcurrentHashMap<String, RootAreas>();
        this.maps = new ConcurrentHashMap<String, Maps>();
        this.pictures = new ConcurrentHashMap<String, Pictures>();
        this.appLocales = new ConcurrentHashMap<String, AppLocales>();
        this.fragments = new ConcurrentHashMap<String, Fragments>();
        this.popovers = new ConcurrentHashMap<String, Popovers>();
        this.morePages = new ConcurrentHashMap<String, MorePages>();
        this.socials = new ConcurrentHashMap<String, Socials>();
        this.faqs = new ConcurrentHashMap<String, Faqs>();
        this.memberReviews = new ConcurrentHashMap<String, MemberReviews>();
        this.showcases = new ConcurrentHashMap<String, Showcases>();
        this.externalLinks = new ConcurrentHashMap<String, ExternalLinks>();
        this.externalLinksPages = new ConcurrentHashMap<String, ExternalLinksPages>();
        this.sortingOffers = new ConcurrentHashMap<String, SortingOffers>();
        this.sortingExperiences = new ConcurrentHashMap<String, SortingExperiences>();
        this.sortingExperienceTypes = new ConcurrentHashMap<String, SortingExperienceTypes>();
        this.entityTypes = new ConcurrentHashMap<String, EntityTypes>();
        this.appSettings = new ConcurrentHashMap<String, AppSettings>();
    }

    /**
     * Constructor
     *
     * @param catalog the JSON Object as received from the server
     */
    public Catalog(JSONObject catalog) {


        // Each content type is read the same way: an array under its JSON name yields one element
        // per object entry, while a lone object under that name yields one element. optJSONArray
        // and optJSONObject return null instead of throwing when the name is absent or holds
        // another kind of value, so a missing type leaves an empty map. Example: "wineries":
        // [{...}, 5, {...}] gives two wineries, since the number entry is skipped.
        JSONArray wineriesArray = catalog.optJSONArray("wineries");
        if (wineriesArray != null) {
            int n = wineriesArray.length();

            for (int i = 0; i < n; ++i) {
                // Entries that are not JSON objects come back as null and are skipped rather than
                // aborting the load.
                JSONObject wineriesObject = wineriesArray.optJSONObject(i);
                if (wineriesObject != null) {
                    Wineries element = new Wineries(wineriesObject);
                    // Elements are stored under their own getKey, so two entries with the same key
                    // leave only the later one; a null key makes ConcurrentHashMap.put throw
                    // NullPointerException, which ends the constructor.
                    this.wineries.put(element.getKey(), element);
                }
            }

        } else {

            // Branch for a reply that holds one object instead of an array under the name; any
            // other value, such as a string, is ignored.
            JSONObject wineriesObject = catalog.optJSONObject("wineries");
            if (wineriesObject != null) {
                Wineries element = new Wineries(wineriesObject);
                this.wineries.put(element.getKey(), element);
            }

        }

        // This constructor does not call the no-argument one, so each remaining per-type map is
        // created here just before it is filled; wineries alone relies on its field initializer.
        this.breweries = new ConcurrentHashMap<String, Breweries>();
        JSONArray breweriesArray = catalog.optJSONArray("breweries");
        if (breweriesArray != null) {
            int n = breweriesArray.length();

            for (int i = 0; i < n; ++i) {
                JSONObject breweriesObject = breweriesArray.optJSONObject(i);
                if (breweriesObject != null) {
                    Breweries element = new Breweries(breweriesObject);
                    this.breweries.put(element.getKey(), element);
                }
            }

        } else {

            JSONObject breweriesObject = catalog.optJSONObject("breweries");
            if (breweriesObject != null) {
                Breweries element = new Breweries(breweriesObject);
                this.breweries.put(element.getKey(), element);
            }

        }

        // Cheeseries reach the destination indexes only through root areas that list their keys;
        // after parsing they appear only in their own map and in sensibleLocations.
        this.cheeseries = new ConcurrentHashMap<String, Cheeseries>();
        JSONArray cheeseriesArray = catalog.optJSONArray("cheeseries");
        if (cheeseriesArray != null) {
            int n = cheeseriesArray.length();

            for (int i = 0; i < n; ++i) {
                JSONObject cheeseriesObject = cheeseriesArray.optJSONObject(i);
                if (cheeseriesObject != null) {
                    Cheeseries element = new Cheeseries(cheeseriesObject);
                    this.cheeseries.put(element.getKey(), element);
                }
            }

        } else {

            JSONObject cheeseriesObject = catalog.optJSONObject("cheeseries");
            if (cheeseriesObject != null) {
                Cheeseries element = new Cheeseries(cheeseriesObject);
                this.cheeseries.put(element.getKey(), element);
            }

        }

        // Distilleries with strictly positive coordinates get a location point when
        // regenerateSensibleLocations runs at the end of this constructor.
        this.distilleries = new ConcurrentHashMap<String, Distilleries>();
        JSONArray distilleriesArray = catalog.optJSONArray("distilleries");
        if (distilleriesArray != null) {
            int n = distilleriesArray.length();

            for (int i = 0; i < n; ++i) {
                JSONObject distilleriesObject = distilleriesArray.optJSONObject(i);
                if (distilleriesObject != null) {
                    Distilleries element = new Distilleries(distilleriesObject);
                    this.distilleries.put(element.getKey(), element);
                }
            }

        } else {

            JSONObject distilleriesObject = catalog.optJSONObject("distilleries");
            if (distilleriesObject != null) {
                Distilleries element = new Distilleries(distilleriesObject);
                this.distilleries.put(element.getKey(), element);
            }

        }

        // Museums are one of the five types grouped by loadDictionaries, which uses their getGroup
        // values.
        this.museums = new ConcurrentHashMap<String, Museums>();
        JSONArray museumsArray = catalog.optJSONArray("museums");
        if (museumsArray != null) {
            int n = museumsArray.length();

            for (int i = 0; i < n; ++i) {
                JSONObject museumsObject = museumsArray.optJSONObject(i);
                if (museumsObject != null) {
                    Museums element = new Museums(museumsObject);
                    this.museums.put(element.getKey(), element);
                }
            }

        } else {

            JSONObject museumsObject = catalog.optJSONObject("museums");
            if (museumsObject != null) {
                Museums element = new Museums(museumsObject);
                this.museums.put(element.getKey(), element);
            }

        }

        // Parks are destinations with no group map; they are reached through root areas and
        // sensibleLocations.
        this.parks = new ConcurrentHashMap<String, Parks>();
        JSONArray parksArray = catalog.optJSONArray("parks");
        if (parksArray != null) {
            int n = parksArray.length();

            for (int i = 0; i < n; ++i) {
                JSONObject parksObject = parksArray.optJSONObject(i);
                if (parksObject != null) {
                    Parks element = new Parks(parksObject);
                    this.parks.put(element.getKey(), element);
                }
            }

        } else {

            JSONObject parksObject = catalog.optJSONObject("parks");
            if (parksObject != null) {
                Parks element = new Parks(parksObject);
                this.parks.put(element.getKey(), element);
            }

        }

        // Waterfalls are the last destination type; root areas reference them with the wat prefix.
        this.waterfalls = new ConcurrentHashMap<String, Waterfalls>();
        JSONArray waterfallsArray = catalog.optJSONArray("waterfalls");
        if (waterfallsArray != null) {
            int n = waterfallsArray.length();

            for (int i = 0; i < n; ++i) {
                JSONObject waterfallsObject = waterfallsArray.optJSONObject(i);
                if (waterfallsObject != null) {
                    Waterfalls element = new Waterfalls(waterfallsObject);
                    this.waterfalls.put(element.getKey(), element);
                }
            }

        } else {

            JSONObject waterfallsObject = catalog.optJSONObject("waterfalls");
            if (waterfallsObject != null) {
                Waterfalls element = new Waterfalls(waterfallsObject);
                this.waterfalls.put(element.getKey(), element);
            }

        }

        // Transportations open the service types, resolved from root area service keys with the
        // tra prefix.
        this.transportations = new ConcurrentHashMap<String, Transportations>();
        JSONArray transportationsArray = catalog.optJSONArray("transportations");
        if (transportationsArray != null) {
            int n = transportationsArray.length();

            for (int i = 0; i < n; ++i) {
                JSONObject transportationsObject = transportationsArray.optJSONObject(i);
                if (transportationsObject != null) {
                    Transportations element = new Transportations(transportationsObject);
                    this.transportations.put(element.getKey(), element);
                }
            }

        } else {

            JSONObject transportationsObject = catalog.optJSONObject("transportations");
            if (transportationsObject != null) {
                Transportations element = new Transportations(transportationsObject);
                this.transportations.put(element.getKey(), element);
            }

        }

        this.boatRentals = new ConcurrentHashMap<String, BoatRentals>();
        // The JSON names of multi-word types are snake_case ("boat_rentals") while the fields are
        // camelCase, so a type added later needs its server name copied exactly.
        JSONArray boatRentalsArray = catalog.optJSONArray("boat_rentals");
        if (boatRentalsArray != null) {
            int n = boatRentalsArray.length();

            for (int i = 0; i < n; ++i) {
                JSONObject boatRentalsObject = boatRentalsArray.optJSONObject(i);
                if (boatRentalsObject != null) {
                    BoatRentals element = new BoatRentals(boatRentalsObject);
                    this.boatRentals.put(element.getKey(), element);
                }
            }

        } else {

            JSONObject boatRentalsObject = catalog.optJSONObject("boat_rentals");
            if (boatRentalsObject != null) {
                BoatRentals element = new BoatRentals(boatRentalsObject);
                this.boatRentals.put(element.getKey(), element);
            }

        }

        // Fishing guides are services keyed with the fgu prefix in root area service lists.
        this.fishingGuides = new ConcurrentHashMap<String, FishingGuides>();
        JSONArray fishingGuidesArray = catalog.optJSONArray("fishing_guides");
        if (fishingGuidesArray != null) {
            int n = fishingGuidesArray.length();

            for (int i = 0; i < n; ++i) {
                JSONObject fishingGuidesObject = fishingGuidesArray.optJSONObject(i);
                if (fishingGuidesObject != null) {
                    FishingGuides element = new FishingGuides(fishingGuidesObject);
                    this.fishingGuides.put(element.getKey(), element);
                }
            }

        } else {

            JSONObject fishingGuidesObject = catalog.optJSONObject("fishing_guides");
            if (fishingGuidesObject != null) {
                FishingGuides element = new FishingGuides(fishingGuidesObject);
                this.fishingGuides.put(element.getKey(), element);
            }

        }

        // Boat tours open the activity types; root areas list them among their activity keys with
        // the bto prefix.
        this.boatTours = new ConcurrentHashMap<String, BoatTours>();
        JSONArray boatToursArray = catalog.optJSONArray("boat_tours");
        if (boatToursArray != null) {
            int n = boatToursArray.length();

            for (int i = 0; i < n; ++i) {
                JSONObject boatToursObject = boatToursArray.optJSONObject(i);
                if (boatToursObject != null) {
                    BoatTours element = new BoatTours(boatToursObject);
                    this.boatTours.put(element.getKey(), element);
                }
            }

        } else {

            JSONObject boatToursObject = catalog.optJSONObject("boat_tours");
            if (boatToursObject != null) {
                BoatTours element = new BoatTours(boatToursObject);
                this.boatTours.put(element.getKey(), element);
            }

        }

        // Hikes are activities; their location points use type number 13.
        this.hikes = new ConcurrentHashMap<String, Hikes>();
        JSONArray hikesArray = catalog.optJSONArray("hikes");
        if (hikesArray != null) {
            int n = hikesArray.length();

            for (int i = 0; i < n; ++i) {
                JSONObject hikesObject = hikesArray.optJSONObject(i);
                if (hikesObject != null) {
                    Hikes element = new Hikes(hikesObject);
                    this.hikes.put(element.getKey(), element);
                }
            }

        } else {

            JSONObject hikesObject = catalog.optJSONObject("hikes");
            if (hikesObject != null) {
                Hikes element = new Hikes(hikesObject);
                this.hikes.put(element.getKey(), element);
            }

        }

        // Outdoors close the location-bearing types; no type parsed after this one gets a point in
        // sensibleLocations.
        this.outdoors = new ConcurrentHashMap<String, Outdoors>();
        JSONArray outdoorsArray = catalog.optJSONArray("outdoors");
        if (outdoorsArray != null) {
            int n = outdoorsArray.length();

            for (int i = 0; i < n; ++i) {
                JSONObject outdoorsObject = outdoorsArray.optJSONObject(i);
                if (outdoorsObject != null) {
                    Outdoors element = new Outdoors(outdoorsObject);
                    this.outdoors.put(element.getKey(), element);
                }
            }

        } else {

            JSONObject outdoorsObject = catalog.optJSONObject("outdoors");
            if (outdoorsObject != null) {
                Outdoors element = new Outdoors(outdoorsObject);
                this.outdoors.put(element.getKey(), element);
            }

        }

        // Regions supply the order used by getAllOffersOrderedByRegionAndSequenceOrdered and are
        // checked under the rgn prefix when stale keys are collected.
        this.regions = new ConcurrentHashMap<String, Regions>();
        JSONArray regionsArray = catalog.optJSONArray("regions");
        if (regionsArray != null) {
            int n = regionsArray.length();

            for (int i = 0; i < n; ++i) {
                JSONObject regionsObject = regionsArray.optJSONObject(i);
                if (regionsObject != null) {
                    Regions element = new Regions(regionsObject);
                    this.regions.put(element.getKey(), element);
                }
            }

        } else {

            JSONObject regionsObject = catalog.optJSONObject("regions");
            if (regionsObject != null) {
                Regions element = new Regions(regionsObject);
                this.regions.put(element.getKey(), element);
            }

        }

        this.amenities = new ConcurrentHashMap<String, Amenities>();
        JSONArray amenitiesArray = catalog.optJSONArray("amenities");
        if (amenitiesArray != null) {
            int n = amenitiesArray.length();

            for (int i = 0; i < n; ++i) {
                JSONObject amenitiesObject = amenitiesArray.optJSONObject(i);
                if (amenitiesObject != null) {
                    Amenities element = new Amenities(amenitiesObject);
                    this.amenities.put(element.getKey(), element);
                }
            }

        } else {

            JSONObject amenitiesObject = catalog.optJSONObject("amenities");
            if (amenitiesObject != null) {
                Amenities element = new Amenities(amenitiesObject);
                this.amenities.put(element.getKey(), element);
            }

        }

        this.specialties = new ConcurrentHashMap<String, Specialties>();
        JSONArray specialtiesArray = catalog.optJSONArray("specialties");
        if (specialtiesArray != null) {
            int n = specialtiesArray.length();

            for (int i = 0; i < n; ++i) {
                JSONObject specialtiesObject = specialtiesArray.optJSONObject(i);
                if (specialtiesObject != null) {
                    Specialties element = new Specialties(specialtiesObject);
                    this.specialties.put(element.getKey(), element);
                }
            }

        } else {

            JSONObject specialtiesObject = catalog.optJSONObject("specialties");
            if (specialtiesObject != null) {
                Specialties element = new Specialties(specialtiesObject);
                this.specialties.put(element.getKey(), element);
            }

        }

        this.discounts = new ConcurrentHashMap<String, Discounts>();
        JSONArray discountsArray = catalog.optJSONArray("discounts");
        if (discountsArray != null) {
            int n = discountsArray.length();

            for (int i = 0; i < n; ++i) {
                JSONObject discountsObject = discountsArray.optJSONObject(i);
                if (discountsObject != null) {
                    Discounts element = new Discounts(discountsObject);
                    this.discounts.put(element.getKey(), element);
                }
            }

        } else {

            JSONObject discountsObject = catalog.optJSONObject("discounts");
            if (discountsObject != null) {
                Discounts element = new Discounts(discountsObject);
                this.discounts.put(element.getKey(), element);
            }

        }

        this.cardEditions = new ConcurrentHashMap<String, CardEditions>();
        JSONArray cardEditionsArray = catalog.optJSONArray("card_editions");
        if (cardEditionsArray != null) {
            int n = cardEditionsArray.length();

            for (int i = 0; i < n; ++i) {
                JSONObject cardEditionsObject = cardEditionsArray.optJSONObject(i);
                if (cardEditionsObject != null) {
                    CardEditions element = new CardEditions(cardEditionsObject);
                    this.cardEditions.put(element.getKey(), element);
                }
            }

        } else {

            JSONObject cardEditionsObject = catalog.optJSONObject("card_editions");
            if (cardEditionsObject != null) {
                CardEditions element = new CardEditions(cardEditionsObject);
                this.cardEditions.put(element.getKey(), element);
            }

        }

        // Cards list the active edition keys that getPurchaseableCardEditionForCard looks up in
        // cardEditions.
        this.cards = new ConcurrentHashMap<String, Cards>();
        JSONArray cardsArray = catalog.optJSONArray("cards");
        if (cardsArray != null) {
            int n = cardsArray.length();

            for (int i = 0; i < n; ++i) {
                JSONObject cardsObject = cardsArray.optJSONObject(i);
                if (cardsObject != null) {
                    Cards element = new Cards(cardsObject);
                    this.cards.put(element.getKey(), element);
                }
            }

        } else {

            JSONObject cardsObject = catalog.optJSONObject("cards");
            if (cardsObject != null) {
                Cards element = new Cards(cardsObject);
                this.cards.put(element.getKey(), element);
            }

        }

        this.events = new ConcurrentHashMap<String, Events>();
        JSONArray eventsArray = catalog.optJSONArray("events");
        if (eventsArray != null) {
            int n = eventsArray.length();

            for (int i = 0; i < n; ++i) {
                JSONObject eventsObject = eventsArray.optJSONObject(i);
                if (eventsObject != null) {
                    Events element = new Events(eventsObject);
                    this.events.put(element.getKey(), element);
                }
            }

        } else {

            JSONObject eventsObject = catalog.optJSONObject("events");
            if (eventsObject != null) {
                Events element = new Events(eventsObject);
                this.events.put(element.getKey(), element);
            }

        }

        this.eventCategories = new ConcurrentHashMap<String, EventCategories>();
        JSONArray eventCategoriesArray = catalog.optJSONArray("event_categories");
        if (eventCategoriesArray != null) {
            int n = eventCategoriesArray.length();

            for (int i = 0; i < n; ++i) {
                JSONObject eventCategoriesObject = eventCategoriesArray.optJSONObject(i);
                if (eventCategoriesObject != null) {
                    EventCategories element = new EventCategories(eventCategoriesObject);
                    this.eventCategories.put(element.getKey(), element);
                }
            }

        } else {

            JSONObject eventCategoriesObject = catalog.optJSONObject("event_categories");
            if (eventCategoriesObject != null) {
                EventCategories element = new EventCategories(eventCategoriesObject);
                this.eventCategories.put(element.getKey(), element);
            }

        }

        this.stringContents = new ConcurrentHashMap<String, StringContents>();
        JSONArray stringContentsArray = catalog.optJSONArray("string_contents");
        if (stringContentsArray != null) {
            int n = stringContentsArray.length();

            for (int i = 0; i < n; ++i) {
                JSONObject stringContentsObject = stringContentsArray.optJSONObject(i);
                if (stringContentsObject != null) {
                    StringContents element = new StringContents(stringContentsObject);
                    this.stringContents.put(element.getKey(), element);
                }
            }

        } else {

            JSONObject stringContentsObject = catalog.optJSONObject("string_contents");
            if (stringContentsObject != null) {
                StringContents element = new StringContents(stringContentsObject);
                this.stringContents.put(element.getKey(), element);
            }

        }

        this.stringContentTranslations = new ConcurrentHashMap<String, StringContentTranslations>();
        JSONArray stringContentTranslationsArray = catalog.optJSONArray("string_content_translations");
        if (stringContentTranslationsArray != null) {
            int n = stringContentTranslationsArray.length();

            for (int i = 0; i < n; ++i) {
                JSONObject stringContentTranslationsObject = stringContentTranslationsArray.optJSONObject(i);
                if (stringContentTranslationsObject != null) {
                    StringContentTranslations element = new StringContentTranslations(stringContentTranslationsObject);
                    this.stringContentTranslations.put(element.getKey(), element);
                }
            }

        } else {

            JSONObject stringContentTranslationsObject = catalog.optJSONObject("string_content_translations");
            if (stringContentTranslationsObject != null) {
                StringContentTranslations element = new StringContentTranslations(stringContentTranslationsObject);
                this.stringContentTranslations.put(element.getKey(), element);
            }

        }

        this.textContents = new ConcurrentHashMap<String, TextContents>();
        JSONArray textContentsArray = catalog.optJSONArray("text_contents");
        if (textContentsArray != null) {
            int n = textContentsArray.length();

            for (int i = 0; i < n; ++i) {
                JSONObject textContentsObject = textContentsArray.optJSONObject(i);
                if (textContentsObject != null) {
                    TextContents element = new TextContents(textContentsObject);
                    this.textContents.put(element.getKey(), element);
                }
            }

        } else {

            JSONObject textContentsObject = catalog.optJSONObject("text_contents");
            if (textContentsObject != null) {
                TextContents element = new TextContents(textContentsObject);
                this.textContents.put(element.getKey(), element);
            }

        }

        this.textContentTranslations = new ConcurrentHashMap<String, TextContentTranslations>();
        JSONArray textContentTranslationsArray = catalog.optJSONArray("text_content_translations");
        if (textContentTranslationsArray != null) {
            int n = textContentTranslationsArray.length();

            for (int i = 0; i < n; ++i) {
                JSONObject textContentTranslationsObject = textContentTranslationsArray.optJSONObject(i);
                if (textContentTranslationsObject != null) {
                    TextContentTranslations element = new TextContentTranslations(textContentTranslationsObject);
                    this.textContentTranslations.put(element.getKey(), element);
                }
            }

        } else {

            JSONObject textContentTranslationsObject = catalog.optJSONObject("text_content_translations");
            if (textContentTranslationsObject != null) {
                TextContentTranslations element = new TextContentTranslations(textContentTranslationsObject);
                this.textContentTranslations.put(element.getKey(), element);
            }

        }

        this.audios = new ConcurrentHashMap<String, Audios>();
        JSONArray audiosArray = catalog.optJSONArray("audios");
        if (audiosArray != null) {
            int n = audiosArray.length();

            for (int i = 0; i < n; ++i) {
                JSONObject audiosObject = audiosArray.optJSONObject(i);
                if (audiosObject != null) {
                    Audios element = new Audios(audiosObject);
                    this.audios.put(element.getKey(), element);
                }
            }

        } else {

            JSONObject audiosObject = catalog.optJSONObject("audios");
            if (audiosObject != null) {
                Audios element = new Audios(audiosObject);
                this.audios.put(element.getKey(), element);
            }

        }

        // Audio translations hold the file path and size that inspectMissingLocalMultimedia checks
        // against the aud folder.
        this.audioTranslations = new ConcurrentHashMap<String, AudioTranslations>();
        JSONArray audioTranslationsArray = catalog.optJSONArray("audio_translations");
        if (audioTranslationsArray != null) {
            int n = audioTranslationsArray.length();

            for (int i = 0; i < n; ++i) {
                JSONObject audioTranslationsObject = audioTranslationsArray.optJSONObject(i);
                if (audioTranslationsObject != null) {
                    AudioTranslations element = new AudioTranslations(audioTranslationsObject);
                    this.audioTranslations.put(element.getKey(), element);
                }
            }

        } else {

            JSONObject audioTranslationsObject = catalog.optJSONObject("audio_translations");
            if (audioTranslationsObject != null) {
                AudioTranslations element = new AudioTranslations(audioTranslationsObject);
                this.audioTranslations.put(element.getKey(), element);
            }

        }

        this.videos = new ConcurrentHashMap<String, Videos>();
        JSONArray videosArray = catalog.optJSONArray("videos");
        if (videosArray != null) {
            int n = videosArray.length();

            for (int i = 0; i < n; ++i) {
                JSONObject videosObject = videosArray.optJSONObject(i);
                if (videosObject != null) {
                    Videos element = new Videos(videosObject);
                    this.videos.put(element.getKey(), element);
                }
            }

        } else {

            JSONObject videosObject = catalog.optJSONObject("videos");
            if (videosObject != null) {
                Videos element = new Videos(videosObject);
                this.videos.put(element.getKey(), element);
            }

        }

        // Video translations hold the file path and size checked against the vid folder.
        this.videoTranslations = new ConcurrentHashMap<String, VideoTranslations>();
        JSONArray videoTranslationsArray = catalog.optJSONArray("video_translations");
        if (videoTranslationsArray != null) {
            int n = videoTranslationsArray.length();

            for (int i = 0; i < n; ++i) {
                JSONObject videoTranslationsObject = videoTranslationsArray.optJSONObject(i);
                if (videoTranslationsObject != null) {
                    VideoTranslations element = new VideoTranslations(videoTranslationsObject);
                    this.videoTranslations.put(element.getKey(), element);
                }
            }

        } else {

            JSONObject videoTranslationsObject = catalog.optJSONObject("video_translations");
            if (videoTranslationsObject != null) {
                VideoTranslations element = new VideoTranslations(videoTranslationsObject);
                this.videoTranslations.put(element.getKey(), element);
            }

        }

        this.tutorials = new ConcurrentHashMap<String, Tutorials>();
        JSONArray tutorialsArray = catalog.optJSONArray("tutorials");
        if (tutorialsArray != null) {
            int n = tutorialsArray.length();

            for (int i = 0; i < n; ++i) {
                JSONObject tutorialsObject = tutorialsArray.optJSONObject(i);
                if (tutorialsObject != null) {
                    Tutorials element = new Tutorials(tutorialsObject);
                    this.tutorials.put(element.getKey(), element);
                }
            }

        } else {

            JSONObject tutorialsObject = catalog.optJSONObject("tutorials");
            if (tutorialsObject != null) {
                Tutorials element = new Tutorials(tutorialsObject);
                this.tutorials.put(element.getKey(), element);
            }

        }

        // Root areas parsed here are not yet expanded into the per-root-area lists; that happens
        // only in loadOrderedArrays.
        this.rootAreas = new ConcurrentHashMap<String, RootAreas>();
        JSONArray rootAreasArray = catalog.optJSONArray("root_areas");
        if (rootAreasArray != null) {
            int n = rootAreasArray.length();

            for (int i = 0; i < n; ++i) {
                JSONObject rootAreasObject = rootAreasArray.optJSONObject(i);
                if (rootAreasObject != null) {
                    RootAreas element = new RootAreas(rootAreasObject);
                    this.rootAreas.put(element.getKey(), element);
                }
            }

        } else {

            JSONObject rootAreasObject = catalog.optJSONObject("root_areas");
            if (rootAreasObject != null) {
                RootAreas element = new RootAreas(rootAreasObject);
                this.rootAreas.put(element.getKey(), element);
            }

        }

        // Maps, like every other type, count toward the element total computed by resyncSummary.
        this.maps = new ConcurrentHashMap<String, Maps>();
        JSONArray mapsArray = catalog.optJSONArray("maps");
        if (mapsArray != null) {
            int n = mapsArray.length();

            for (int i = 0; i < n; ++i) {
                JSONObject mapsObject = mapsArray.optJSONObject(i);
                if (mapsObject != null) {
                    Maps element = new Maps(mapsObject);
                    this.maps.put(element.getKey(), element);
                }
            }

        } else {

            JSONObject mapsObject = catalog.optJSONObject("maps");
            if (mapsObject != null) {
                Maps element = new Maps(mapsObject);
                this.maps.put(element.getKey(), element);
            }

        }

        // Picture records only; their offline status is set from the disk later, by
        // inspectMissingLocalMultimedia or updateMultimediaOfflineStatusForSingleElement.
        this.pictures = new ConcurrentHashMap<String, Pictures>();
        JSONArray picturesArray = catalog.optJSONArray("pictures");
        if (picturesArray != null) {
            int n = picturesArray.length();

            for (int i = 0; i < n; ++i) {
                JSONObject picturesObject = picturesArray.optJSONObject(i);
                if (picturesObject != null) {
                    Pictures element = new Pictures(picturesObject);
                    this.pictures.put(element.getKey(), element);
                }
            }

        } else {

            JSONObject picturesObject = catalog.optJSONObject("pictures");
            if (picturesObject != null) {
                Pictures element = new Pictures(picturesObject);
                this.pictures.put(element.getKey(), element);
            }

        }

        // Locales read here are the ones setCurrentContentLanguage later matches against the
        // device language.
        this.appLocales = new ConcurrentHashMap<String, AppLocales>();
        JSONArray appLocalesArray = catalog.optJSONArray("app_locales");
        if (appLocalesArray != null) {
            int n = appLocalesArray.length();

            for (int i = 0; i < n; ++i) {
                JSONObject appLocalesObject = appLocalesArray.optJSONObject(i);
                if (appLocalesObject != null) {
                    AppLocales element = new AppLocales(appLocalesObject);
                    this.appLocales.put(element.getKey(), element);
                }
            }

        } else {

            JSONObject appLocalesObject = catalog.optJSONObject("app_locales");
            if (appLocalesObject != null) {
                AppLocales element = new AppLocales(appLocalesObject);
                this.appLocales.put(element.getKey(), element);
            }

        }

        // Fragments are stored by key only; lookup by code needs loadDictionaries, which this
        // constructor does not call.
        this.fragments = new ConcurrentHashMap<String, Fragments>();
        JSONArray fragmentsArray = catalog.optJSONArray("fragments");
        if (fragmentsArray != null) {
            int n = fragmentsArray.length();

            for (int i = 0; i < n; ++i) {
                JSONObject fragmentsObject = fragmentsArray.optJSONObject(i);
                if (fragmentsObject != null) {
                    Fragments element = new Fragments(fragmentsObject);
                    this.fragments.put(element.getKey(), element);
                }
            }

        } else {

            JSONObject fragmentsObject = catalog.optJSONObject("fragments");
            if (fragmentsObject != null) {
                Fragments element = new Fragments(fragmentsObject);
                this.fragments.put(element.getKey(), element);
            }

        }

        // Popovers gain their code index only when loadDictionaries runs.
        this.popovers = new ConcurrentHashMap<String, Popovers>();
        JSONArray popoversArray = catalog.optJSONArray("popovers");
        if (popoversArray != null) {
            int n = popoversArray.length();

            for (int i = 0; i < n; ++i) {
                JSONObject popoversObject = popoversArray.optJSONObject(i);
                if (popoversObject != null) {
                    Popovers element = new Popovers(popoversObject);
                    this.popovers.put(element.getKey(), element);
                }
            }

        } else {

            JSONObject popoversObject = catalog.optJSONObject("popovers");
            if (popoversObject != null) {
                Popovers element = new Popovers(popoversObject);
                this.popovers.put(element.getKey(), element);
            }

        }

        this.morePages = new ConcurrentHashMap<String, MorePages>();
        JSONArray morePagesArray = catalog.optJSONArray("more_pages");
        if (morePagesArray != null) {
            int n = morePagesArray.length();

            for (int i = 0; i < n; ++i) {
                JSONObject morePagesObject = morePagesArray.optJSONObject(i);
                if (morePagesObject != null) {
                    MorePages element = new MorePages(morePagesObject);
                    this.morePages.put(element.getKey(), element);
                }
            }

        } else {

            JSONObject morePagesObject = catalog.optJSONObject("more_pages");
            if (morePagesObject != null) {
                MorePages element = new MorePages(morePagesObject);
                this.morePages.put(element.getKey(), element);
            }

        }

        // Socials are indexed by code in loadDictionaries and listed in sequence order by
        // getSocialsSequenceOrdered.
        this.socials = new ConcurrentHashMap<String, Socials>();
        JSONArray socialsArray = catalog.optJSONArray("socials");
        if (socialsArray != null) {
            int n = socialsArray.length();

            for (int i = 0; i < n; ++i) {
                JSONObject socialsObject = socialsArray.optJSONObject(i);
                if (socialsObject != null) {
                    Socials element = new Socials(socialsObject);
                    this.socials.put(element.getKey(), element);
                }
            }

        } else {

            JSONObject socialsObject = catalog.optJSONObject("socials");
            if (socialsObject != null) {
                Socials element = new Socials(socialsObject);
                this.socials.put(element.getKey(), element);
            }

        }

        this.faqs = new ConcurrentHashMap<String, Faqs>();
        JSONArray faqsArray = catalog.optJSONArray("faqs");
        if (faqsArray != null) {
            int n = faqsArray.length();

            for (int i = 0; i < n; ++i) {
                JSONObject faqsObject = faqsArray.optJSONObject(i);
                if (faqsObject != null) {
                    Faqs element = new Faqs(faqsObject);
                    this.faqs.put(element.getKey(), element);
                }
            }

        } else {

            JSONObject faqsObject = catalog.optJSONObject("faqs");
            if (faqsObject != null) {
                Faqs element = new Faqs(faqsObject);
                this.faqs.put(element.getKey(), element);
            }

        }

        this.memberReviews = new ConcurrentHashMap<String, MemberReviews>();
        JSONArray memberReviewsArray = catalog.optJSONArray("member_reviews");
        if (memberReviewsArray != null) {
            int n = memberReviewsArray.length();

            for (int i = 0; i < n; ++i) {
                JSONObject memberReviewsObject = memberReviewsArray.optJSONObject(i);
                if (memberReviewsObject != null) {
                    MemberReviews element = new MemberReviews(memberReviewsObject);
                    this.memberReviews.put(element.getKey(), element);
                }
            }

        } else {

            JSONObject memberReviewsObject = catalog.optJSONObject("member_reviews");
            if (memberReviewsObject != null) {
                MemberReviews element = new MemberReviews(memberReviewsObject);
                this.memberReviews.put(element.getKey(), element);
            }

        }

        this.showcases = new ConcurrentHashMap<String, Showcases>();
        JSONArray showcasesArray = catalog.optJSONArray("showcases");
        if (showcasesArray != null) {
            int n = showcasesArray.length();

            for (int i = 0; i < n; ++i) {
                JSONObject showcasesObject = showcasesArray.optJSONObject(i);
                if (showcasesObject != null) {
                    Showcases element = new Showcases(showcasesObject);
                    this.showcases.put(element.getKey(), element);
                }
            }

        } else {

            JSONObject showcasesObject = catalog.optJSONObject("showcases");
            if (showcasesObject != null) {
                Showcases element = new Showcases(showcasesObject);
                this.showcases.put(element.getKey(), element);
            }

        }

        this.externalLinks = new ConcurrentHashMap<String, ExternalLinks>();
        JSONArray externalLinksArray = catalog.optJSONArray("external_links");
        if (externalLinksArray != null) {
            int n = externalLinksArray.length();

            for (int i = 0; i < n; ++i) {
                JSONObject externalLinksObject = externalLinksArray.optJSONObject(i);
                if (externalLinksObject != null) {
                    ExternalLinks element = new ExternalLinks(externalLinksObject);
                    this.externalLinks.put(element.getKey(), element);
                }
            }

        } else {

            JSONObject externalLinksObject = catalog.optJSONObject("external_links");
            if (externalLinksObject != null) {
                ExternalLinks element = new ExternalLinks(externalLinksObject);
                this.externalLinks.put(element.getKey(), element);
            }

        }

        // External link pages get a code index built by loadDictionaries.
        this.externalLinksPages = new ConcurrentHashMap<String, ExternalLinksPages>();
        JSONArray externalLinksPagesArray = catalog.optJSONArray("external_links_pages");
        if (externalLinksPagesArray != null) {
            int n = externalLinksPagesArray.length();

            for (int i = 0; i < n; ++i) {
                JSONObject externalLinksPagesObject = externalLinksPagesArray.optJSONObject(i);
                if (externalLinksPagesObject != null) {
                    ExternalLinksPages element = new ExternalLinksPages(externalLinksPagesObject);
                    this.externalLinksPages.put(element.getKey(), element);
                }
            }

        } else {

            JSONObject externalLinksPagesObject = catalog.optJSONObject("external_links_pages");
            if (externalLinksPagesObject != null) {
                ExternalLinksPages element = new ExternalLinksPages(externalLinksPagesObject);
                this.externalLinksPages.put(element.getKey(), element);
            }

        }

        // Offers read here are resolved to places only after loadOrderedArrays fills the
        // destination, service and activity indexes.
        this.sortingOffers = new ConcurrentHashMap<String, SortingOffers>();
        JSONArray sortingOffersArray = catalog.optJSONArray("sorting_offers");
        if (sortingOffersArray != null) {
            int n = sortingOffersArray.length();

            for (int i = 0; i < n; ++i) {
                JSONObject sortingOffersObject = sortingOffersArray.optJSONObject(i);
                if (sortingOffersObject != null) {
                    SortingOffers element = new SortingOffers(sortingOffersObject);
                    this.sortingOffers.put(element.getKey(), element);
                }
            }

        } else {

            JSONObject sortingOffersObject = catalog.optJSONObject("sorting_offers");
            if (sortingOffersObject != null) {
                SortingOffers element = new SortingOffers(sortingOffersObject);
                this.sortingOffers.put(element.getKey(), element);
            }

        }

        // Sorting experiences are stored here, but the experience views read the key lists held by
        // SortingExperienceTypes instead.
        this.sortingExperiences = new ConcurrentHashMap<String, SortingExperiences>();
        JSONArray sortingExperiencesArray = catalog.optJSONArray("sorting_experiences");
        if (sortingExperiencesArray != null) {
            int n = sortingExperiencesArray.length();

            for (int i = 0; i < n; ++i) {
                JSONObject sortingExperiencesObject = sortingExperiencesArray.optJSONObject(i);
                if (sortingExperiencesObject != null) {
                    SortingExperiences element = new SortingExperiences(sortingExperiencesObject);
                    this.sortingExperiences.put(element.getKey(), element);
                }
            }

        } else {

            JSONObject sortingExperiencesObject = catalog.optJSONObject("sorting_experiences");
            if (sortingExperiencesObject != null) {
                SortingExperiences element = new SortingExperiences(sortingExperiencesObject);
                this.sortingExperiences.put(element.getKey(), element);
            }

        }

        // Experience types decide the grouping and order of
        // getAllExperiencesGroupedByTypeAndSequenceOrdered.
        this.sortingExperienceTypes = new ConcurrentHashMap<String, SortingExperienceTypes>();
        JSONArray sortingExperienceTypesArray = catalog.optJSONArray("sorting_experience_types");
        if (sortingExperienceTypesArray != null) {
            int n = sortingExperienceTypesArray.length();

            for (int i = 0; i < n; ++i) {
                JSONObject sortingExperienceTypesObject = sortingExperienceTypesArray.optJSONObject(i);
                if (sortingExperienceTypesObject != null) {
                    SortingExperienceTypes element = new SortingExperienceTypes(sortingExperienceTypesObject);
                    this.sortingExperienceTypes.put(element.getKey(), element);
                }
            }

        } else {

            JSONObject sortingExperienceTypesObject = catalog.optJSONObject("sorting_experience_types");
            if (sortingExperienceTypesObject != null) {
                SortingExperienceTypes element = new SortingExperienceTypes(sortingExperienceTypesObject);
                this.sortingExperienceTypes.put(element.getKey(), element);
            }

        }

        // entityTypesByClassNames is not built here; it is filled by loadOrderedArrays.
        this.entityTypes = new ConcurrentHashMap<String, EntityTypes>();
        JSONArray entityTypesArray = catalog.optJSONArray("entity_types");
        if (entityTypesArray != null) {
            int n = entityTypesArray.length();

            for (int i = 0; i < n; ++i) {
                JSONObject entityTypesObject = entityTypesArray.optJSONObject(i);
                if (entityTypesObject != null) {
                    EntityTypes element = new EntityTypes(entityTypesObject);
                    this.entityTypes.put(element.getKey(), element);
                }
            }

        } else {

            JSONObject entityTypesObject = catalog.optJSONObject("entity_types");
            if (entityTypesObject != null) {
                EntityTypes element = new EntityTypes(entityTypesObject);
                this.entityTypes.put(element.getKey(), element);
            }

        }

        // Settings are stored under their own key; getAppSettingsObject looks for one under
        // "set_0".
        this.appSettings = new ConcurrentHashMap<String, AppSettings>();
        JSONArray appSettingsArray = catalog.optJSONArray("app_settings");
        if (appSettingsArray != null) {
            int n = appSettingsArray.length();

            for (int i = 0; i < n; ++i) {
                JSONObject appSettingsObject = appSettingsArray.optJSONObject(i);
                if (appSettingsObject != null) {
                    AppSettings element = new AppSettings(appSettingsObject);
                    this.appSettings.put(element.getKey(), element);
                }
            }

        } else {

            JSONObject appSettingsObject = catalog.optJSONObject("app_settings");
            if (appSettingsObject != null) {
                AppSettings element = new AppSettings(appSettingsObject);
                this.appSettings.put(element.getKey(), element);
            }

        }

        // Without a summary object the default empty Summary from the field initializer is kept.
        if (catalog.optJSONObject("summary") != null) {
            this.summary = new Summary(catalog.optJSONObject("summary"));
        }

        // Only the location points are built here; fragmentsByCode, the group maps and the
        // root-area indexes stay empty until loadDictionaries and loadOrderedArrays are called.
        regenerateSensibleLocations();

    }

    /**
     * Custom deserialization hook called by ObjectInputStream; it must stay private with exactly
     * this signature for serialization to find it.
     */
    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        // Restores every non-transient field from the stream: the per-type maps, the summary, the
        // code dictionaries and the group maps.
        in.defaultReadObject();

        // Field initializers do not run when an object is deserialized, so every transient map
        // would be null here; each is recreated empty and stays empty until
        // regenerateSensibleLocations, loadOrderedArrays or a setter fills it.
        this.sensibleLocations = new HashMap<String, SensiblePoint>();

        this.destinationsByKeys = new HashMap<String, SensibleLocationsBase>();
        this.servicesByKeys = new HashMap<String, SensibleLocationsBase>();
        this.activitiesByKeys = new HashMap<String, SensibleLocationsBase>();
        this.entitiesByKeys = new HashMap<String, SensibleLocationsBase>();
        // entityTypesByClassNames also comes back empty, so getEntityTypeByClassNamePl returns
        // null for every name until loadOrderedArrays runs.
        this.entityTypesByClassNames = new HashMap<String, EntityTypes>();
        this.destinationsByRootAreaArrays = new HashMap<String, List<SensibleLocationsBase>>();
        this.servicesByRootAreaArrays = new HashMap<String, List<SensibleLocationsBase>>();
        this.activitiesByRootAreaArrays = new HashMap<String, List<SensibleLocationsBase>>();
        this.entitiesByRootAreaArrays = new HashMap<String, List<SensibleLocationsBase>>();
    }

    /**
     * Update the offline status of each of the provided multimedia objects
     *
     * @param multimediaObjects the multimedia objects to update
     */
    private void updateMultimediaOfflineStatusForElements(HashSet<Object> multimediaObjects) {

        // multimediaMap has no entry for a deleted file that no tracked object pointed to, so the
        // caller can pass null here.
        if (multimediaObjects == null) {
            return;
        }

        // Objects of any type are accepted; updateMultimediaOfflineStatusForSingleElement leaves
        // types it does not handle unchanged.
        for (Object o : multimediaObjects) {
            updateMultimediaOfflineStatusForSingleElement(o);
        }
    }

    /**
     * Gives every null map field an empty instance, for example after reading a stream written
     * while a field was null or after a setter was given null; maps that already exist are left
     * untouched.
     */
    public void createMissingStructures() {


        // Even wineries is checked, because its field initializer does not run on deserialization
        // and setWineries accepts null.
        if (wineries == null) {
            wineries = new ConcurrentHashMap<String, Wineries>();
        }

        if (breweries == null) {
            breweries = new ConcurrentHashMap<String, Breweries>();
        }

        if (cheeseries == null) {
            cheeseries = new ConcurrentHashMap<String, Cheeseries>();
        }

        if (distilleries == null) {
            distilleries = new ConcurrentHashMap<String, Distilleries>();
        }

        if (museums == null) {
            museums = new ConcurrentHashMap<String, Museums>();
        }

        if (parks == null) {
            parks = new ConcurrentHashMap<String, Parks>();
        }

        if (waterfalls == null) {
            waterfalls = new ConcurrentHashMap<String, Waterfalls>();
        }

        if (transportations == null) {
            transportations = new ConcurrentHashMap<String, Transportations>();
        }

        if (boatRentals == null) {
            boatRentals = new ConcurrentHashMap<String, BoatRentals>();
        }

        if (fishingGuides == null) {
            fishingGuides = new ConcurrentHashMap<String, FishingGuides>();
        }

        if (boatTours == null) {
            boatTours = new ConcurrentHashMap<String, BoatTours>();
        }

        if (hikes == null) {
            hikes = new ConcurrentHashMap<String, Hikes>();
        }

        if (outdoors == null) {
            outdoors = new ConcurrentHashMap<String, Outdoors>();
        }

        if (regions == null) {
            regions = new ConcurrentHashMap<String, Regions>();
        }

        if (amenities == null) {
            amenities = new ConcurrentHashMap<String, Amenities>();
        }

        if (specialties == null) {
            specialties = new ConcurrentHashMap<String, Specialties>();
        }

        if (discounts == null) {
            discounts = new ConcurrentHashMap<String, Discounts>();
        }

        if (cardEditions == null) {
            cardEditions = new ConcurrentHashMap<String, CardEditions>();
        }

        if (cards == null) {
            cards = new ConcurrentHashMap<String, Cards>();
        }

        if (events == null) {
            events = new ConcurrentHashMap<String, Events>();
        }

        if (eventCategories == null) {
            eventCategories = new ConcurrentHashMap<String, EventCategories>();
        }

        if (stringContents == null) {
            stringContents = new ConcurrentHashMap<String, StringContents>();
        }

        if (stringContentTranslations == null) {
            stringContentTranslations = new ConcurrentHashMap<String, StringContentTranslations>();
        }

        if (textContents == null) {
            textContents = new ConcurrentHashMap<String, TextContents>();
        }

        if (textContentTranslations == null) {
            textContentTranslations = new ConcurrentHashMap<String, TextContentTranslations>();
        }

        if (audios == null) {
            audios = new ConcurrentHashMap<String, Audios>();
        }

        if (audioTranslations == null) {
            audioTranslations = new ConcurrentHashMap<String, AudioTranslations>();
        }

        if (videos == null) {
            videos = new ConcurrentHashMap<String, Videos>();
        }

        if (videoTranslations == null) {
            videoTranslations = new ConcurrentHashMap<String, VideoTranslations>();
        }

        if (tutorials == null) {
            tutorials = new ConcurrentHashMap<String, Tutorials>();
        }

        if (rootAreas == null) {
            rootAreas = new ConcurrentHashMap<String, RootAreas>();
        }

        if (maps == null) {
            maps = new ConcurrentHashMap<String, Maps>();
        }

        if (pictures == null) {
            pictures = new ConcurrentHashMap<String, Pictures>();
        }

        if (appLocales == null) {
            appLocales = new ConcurrentHashMap<String, AppLocales>();
        }

        if (fragments == null) {
            fragments = new ConcurrentHashMap<String, Fragments>();
        }

        if (popovers == null) {
            popovers = new ConcurrentHashMap<String, Popovers>();
        }

        if (morePages == null) {
            morePages = new ConcurrentHashMap<String, MorePages>();
        }

        if (socials == null) {
            socials = new ConcurrentHashMap<String, Socials>();
        }

        if (faqs == null) {
            faqs = new ConcurrentHashMap<String, Faqs>();
        }

        if (memberReviews == null) {
            memberReviews = new ConcurrentHashMap<String, MemberReviews>();
        }

        if (showcases == null) {
            showcases = new ConcurrentHashMap<String, Showcases>();
        }

        if (externalLinks == null) {
            externalLinks = new ConcurrentHashMap<String, ExternalLinks>();
        }

        if (externalLinksPages == null) {
            externalLinksPages = new ConcurrentHashMap<String, ExternalLinksPages>();
        }

        if (sortingOffers == null) {
            sortingOffers = new ConcurrentHashMap<String, SortingOffers>();
        }

        if (sortingExperiences == null) {
            sortingExperiences = new ConcurrentHashMap<String, SortingExperiences>();
        }

        if (sortingExperienceTypes == null) {
            sortingExperienceTypes = new ConcurrentHashMap<String, SortingExperienceTypes>();
        }

        if (entityTypes == null) {
            entityTypes = new ConcurrentHashMap<String, EntityTypes>();
        }

        if (appSettings == null) {
            appSettings = new ConcurrentHashMap<String, AppSettings>();
        }

        // The code dictionaries and group maps are created as plain HashMaps, matching their
        // declarations, while the per-type maps above are ConcurrentHashMaps.
        if (fragmentsByCode == null) {
            fragmentsByCode = new HashMap<String, Fragments>();
        }

        if (popoversByCode == null) {
            popoversByCode = new HashMap<String, Popovers>();
        }

        if (socialsByCode == null) {
            socialsByCode = new HashMap<String, Socials>();
        }

        if (externalLinksPagesByCode == null) {
            externalLinksPagesByCode = new HashMap<String, ExternalLinksPages>();
        }

        // The transient indexes are checked as well, so the getters that return them give an empty
        // map rather than null after this call.
        if (sensibleLocations == null) {
            sensibleLocations = new HashMap<String, SensiblePoint>();
        }

        if (destinationsByRootAreaArrays == null) {
            destinationsByRootAreaArrays = new HashMap<String, List<SensibleLocationsBase>>();
        }

        if (destinationsByKeys == null) {
            destinationsByKeys = new HashMap<String, SensibleLocationsBase>();
        }

        if (servicesByRootAreaArrays == null) {
            servicesByRootAreaArrays = new HashMap<String, List<SensibleLocationsBase>>();
        }

        if (servicesByKeys == null) {
            servicesByKeys = new HashMap<String, SensibleLocationsBase>();
        }

        if (activitiesByRootAreaArrays == null) {
            activitiesByRootAreaArrays = new HashMap<String, List<SensibleLocationsBase>>();
        }

        if (activitiesByKeys == null) {
            activitiesByKeys = new HashMap<String, SensibleLocationsBase>();
        }

        if (entitiesByRootAreaArrays == null) {
            entitiesByRootAreaArrays = new HashMap<String, List<SensibleLocationsBase>>();
        }

        if (entitiesByKeys == null) {
            entitiesByKeys = new HashMap<String, SensibleLocationsBase>();
        }

        if (entityTypesByClassNames == null) {
            entityTypesByClassNames = new HashMap<String, EntityTypes>();
        }

        if (fragmentsByCode == null) {
            fragmentsByCode = new HashMap<String, Fragments>();
        }

        if (popoversByCode == null) {
            popoversByCode = new HashMap<String, Popovers>();
        }

        if (socialsByCode == null) {
            socialsByCode = new HashMap<String, Socials>();
        }

        if (externalLinksPagesByCode == null) {
            externalLinksPagesByCode = new HashMap<String, ExternalLinksPages>();
        }

        // Group maps are filled only by loadDictionaries; creating them here means its clear calls
        // always have a map to work on.
        if (wineriesByGroupAndSequenceOrdered == null) {
            wineriesByGroupAndSequenceOrdered = new HashMap<String, List<Wineries>>();
        }

        if (breweriesByGroupAndSequenceOrdered == null) {
            breweriesByGroupAndSequenceOrdered = new HashMap<String, List<Breweries>>();
        }

        if (cheeseriesByGroupAndSequenceOrdered == null) {
            cheeseriesByGroupAndSequenceOrdered = new HashMap<String, List<Cheeseries>>();
        }

        if (distilleriesByGroupAndSequenceOrdered == null) {
            distilleriesByGroupAndSequenceOrdered = new HashMap<String, List<Distilleries>>();
        }

        if (museumsByGroupAndSequenceOrdered == null) {
            museumsByGroupAndSequenceOrdered = new HashMap<String, List<Museums>>();
        }

    }

    /**
     * Clean all the elements in the catalog status which are not in the catalog list
     *
     * @return true if one or more elements have been cleaned from the status, false otherwise
     */
    public boolean eraseElementsNotInCatalogList() {

        // Live key view of the catalog list's element map; membership of an element's key in it
        // decides whether the element survives.
        Set<String> catalogListElementsSet = AppController.getInstance().catalogList.getElements().keySet();
        Set<String> elementsKeys;
        Iterator<String> elementsKeysIterator;
        String elementKey;
        // Becomes true as soon as any one element of any type is removed.
        boolean cleaningDone = false;

        // Iterating a ConcurrentHashMap key set while calling remove on the map is allowed: its
        // iterators are weakly consistent and never throw ConcurrentModificationException.
        elementsKeys = wineries.keySet();
        elementsKeysIterator = elementsKeys.iterator();
        while (elementsKeysIterator.hasNext()) {

            elementKey = elementsKeysIterator.next();
            // The test uses the element's own getKey, not the map key; the two match for elements
            // loaded through the JSON constructor. Example: a winery whose key is missing from the
            // catalog list is removed and the result becomes true.
            if (!catalogListElementsSet.contains(wineries.get(elementKey).getKey())) {
                wineries.remove(elementKey);
                cleaningDone = true;
            }

        }

        // Breweries and every later type repeat the same scan against the same key set.
        elementsKeys = breweries.keySet();
        elementsKeysIterator = elementsKeys.iterator();
        while (elementsKeysIterator.hasNext()) {

            elementKey = elementsKeysIterator.next();
            if (!catalogListElementsSet.contains(breweries.get(elementKey).getKey())) {
                breweries.remove(elementKey);
                cleaningDone = true;
            }

        }

        elementsKeys = cheeseries.keySet();
        elementsKeysIterator = elementsKeys.iterator();
        while (elementsKeysIterator.hasNext()) {

            elementKey = elementsKeysIterator.next();
            if (!catalogListElementsSet.contains(cheeseries.get(elementKey).getKey())) {
                cheeseries.remove(elementKey);
                cleaningDone = true;
            }

        }

        elementsKeys = distilleries.keySet();
        elementsKeysIterator = elementsKeys.iterator();
        while (elementsKeysIterator.hasNext()) {

            elementKey = elementsKeysIterator.next();
            if (!catalogListElementsSet.contains(distilleries.get(elementKey).getKey())) {
                distilleries.remove(elementKey);
                cleaningDone = true;
            }

        }

        elementsKeys = museums.keySet();
        elementsKeysIterator = elementsKeys.iterator();
        while (elementsKeysIterator.hasNext()) {

            elementKey = elementsKeysIterator.next();
            if (!catalogListElementsSet.contains(museums.get(elementKey).getKey())) {
                museums.remove(elementKey);
                cleaningDone = true;
            }

        }

        // Removed destinations stay in destinationsByKeys, the root-area lists and
        // sensibleLocations until loadOrderedArrays and regenerateSensibleLocations run again.
        elementsKeys = parks.keySet();
        elementsKeysIterator = elementsKeys.iterator();
        while (elementsKeysIterator.hasNext()) {

            elementKey = elementsKeysIterator.next();
            if (!catalogListElementsSet.contains(parks.get(elementKey).getKey())) {
                parks.remove(elementKey);
                cleaningDone = true;
            }

        }

        elementsKeys = waterfalls.keySet();
        elementsKeysIterator = elementsKeys.iterator();
        while (elementsKeysIterator.hasNext()) {

            elementKey = elementsKeysIterator.next();
            if (!catalogListElementsSet.contains(waterfalls.get(elementKey).getKey())) {
                waterfalls.remove(elementKey);
                cleaningDone = true;
            }

        }

        elementsKeys = transportations.keySet();
        elementsKeysIterator = elementsKeys.iterator();
        while (elementsKeysIterator.hasNext()) {

            elementKey = elementsKeysIterator.next();
            if (!catalogListElementsSet.contains(transportations.get(elementKey).getKey())) {
                transportations.remove(elementKey);
                cleaningDone = true;
            }

        }

        elementsKeys = boatRentals.keySet();
        elementsKeysIterator = elementsKeys.iterator();
        while (elementsKeysIterator.hasNext()) {

            elementKey = elementsKeysIterator.next();
            if (!catalogListElementsSet.contains(boatRentals.get(elementKey).getKey())) {
                boatRentals.remove(elementKey);
                cleaningDone = true;
            }

        }

        elementsKeys = fishingGuides.keySet();
        elementsKeysIterator = elementsKeys.iterator();
        while (elementsKeysIterator.hasNext()) {

            elementKey = elementsKeysIterator.next();
            if (!catalogListElementsSet.contains(fishingGuides.get(elementKey).getKey())) {
                fishingGuides.remove(elementKey);
                cleaningDone = true;
            }

        }

        elementsKeys = boatTours.keySet();
        elementsKeysIterator = elementsKeys.iterator();
        while (elementsKeysIterator.hasNext()) {

            elementKey = elementsKeysIterator.next();
            if (!catalogListElementsSet.contains(boatTours.get(elementKey).getKey())) {
                boatTours.remove(elementKey);
                cleaningDone = true;
            }

        }

        elementsKeys = hikes.keySet();
        elementsKeysIterator = elementsKeys.iterator();
        while (elementsKeysIterator.hasNext()) {

            elementKey = elementsKeysIterator.next();
            if (!catalogListElementsSet.contains(hikes.get(elementKey).getKey())) {
                hikes.remove(elementKey);
                cleaningDone = true;
            }

        }

        elementsKeys = outdoors.keySet();
        elementsKeysIterator = elementsKeys.iterator();
        while (elementsKeysIterator.hasNext()) {

            elementKey = elementsKeysIterator.next();
            if (!catalogListElementsSet.contains(outdoors.get(elementKey).getKey())) {
                outdoors.remove(elementKey);
                cleaningDone = true;
            }

        }

        elementsKeys = regions.keySet();
        elementsKeysIterator = elementsKeys.iterator();
        while (elementsKeysIterator.hasNext()) {

            elementKey = elementsKeysIterator.next();
            if (!catalogListElementsSet.contains(regions.get(elementKey).getKey())) {
                regions.remove(elementKey);
                cleaningDone = true;
            }

        }

        elementsKeys = amenities.keySet();
        elementsKeysIterator = elementsKeys.iterator();
        while (elementsKeysIterator.hasNext()) {

            elementKey = elementsKeysIterator.next();
            if (!catalogListElementsSet.contains(amenities.get(elementKey).getKey())) {
                amenities.remove(elementKey);
                cleaningDone = true;
            }

        }

        elementsKeys = specialties.keySet();
        elementsKeysIterator = elementsKeys.iterator();
        while (elementsKeysIterator.hasNext()) {

            elementKey = elementsKeysIterator.next();
            if (!catalogListElementsSet.contains(specialties.get(elementKey).getKey())) {
                specialties.remove(elementKey);
                cleaningDone = true;
            }

        }

        elementsKeys = discounts.keySet();
        elementsKeysIterator = elementsKeys.iterator();
        while (elementsKeysIterator.hasNext()) {

            elementKey = elementsKeysIterator.next();
            if (!catalogListElementsSet.contains(discounts.get(elementKey).getKey())) {
                discounts.remove(elementKey);
                cleaningDone = true;
            }

        }

        elementsKeys = cardEditions.keySet();
        elementsKeysIterator = elementsKeys.iterator();
        while (elementsKeysIterator.hasNext()) {

            elementKey = elementsKeysIterator.next();
            if (!catalogListElementsSet.contains(cardEditions.get(elementKey).getKey())) {
                cardEditions.remove(elementKey);
                cleaningDone = true;
            }

        }

        elementsKeys = cards.keySet();
        elementsKeysIterator = elementsKeys.iterator();
        while (elementsKeysIterator.hasNext()) {

            elementKey = elementsKeysIterator.next();
            if (!catalogListElementsSet.contains(cards.get(elementKey).getKey())) {
                cards.remove(elementKey);
                cleaningDone = true;
            }

        }

        elementsKeys = events.keySet();
        elementsKeysIterator = elementsKeys.iterator();
        while (elementsKeysIterator.hasNext()) {

            elementKey = elementsKeysIterator.next();
            if (!catalogListElementsSet.contains(events.get(elementKey).getKey())) {
                events.remove(elementKey);
                cleaningDone = true;
            }

        }

        elementsKeys = eventCategories.keySet();
        elementsKeysIterator = elementsKeys.iterator();
        while (elementsKeysIterator.hasNext()) {

            elementKey = elementsKeysIterator.next();
            if (!catalogListElementsSet.contains(eventCategories.get(elementKey).getKey())) {
                eventCategories.remove(elementKey);
                cleaningDone = true;
            }

        }

        elementsKeys = stringContents.keySet();
        elementsKeysIterator = elementsKeys.iterator();
        while (elementsKeysIterator.hasNext()) {

            elementKey = elementsKeysIterator.next();
            if (!catalogListElementsSet.contains(stringContents.get(elementKey).getKey())) {
                stringContents.remove(elementKey);
                cleaningDone = true;
            }

        }

        elementsKeys = stringContentTranslations.keySet();
        elementsKeysIterator = elementsKeys.iterator();
        while (elementsKeysIterator.hasNext()) {

            elementKey = elementsKeysIterator.next();
            if (!catalogListElementsSet.contains(stringContentTranslations.get(elementKey).getKey())) {
                stringContentTranslations.remove(elementKey);
                cleaningDone = true;
            }

        }

        elementsKeys = textContents.keySet();
        elementsKeysIterator = elementsKeys.iterator();
        while (elementsKeysIterator.hasNext()) {

            elementKey = elementsKeysIterator.next();
            if (!catalogListElementsSet.contains(textContents.get(elementKey).getKey())) {
                textContents.remove(elementKey);
                cleaningDone = true;
            }

        }

        elementsKeys = textContentTranslations.keySet();
        elementsKeysIterator = elementsKeys.iterator();
        while (elementsKeysIterator.hasNext()) {

            elementKey = elementsKeysIterator.next();
            if (!catalogListElementsSet.contains(textContentTranslations.get(elementKey).getKey())) {
                textContentTranslations.remove(elementKey);
                cleaningDone = true;
            }

        }

        elementsKeys = audios.keySet();
        elementsKeysIterator = elementsKeys.iterator();
        while (elementsKeysIterator.hasNext()) {

            elementKey = elementsKeysIterator.next();
            if (!catalogListElementsSet.contains(audios.get(elementKey).getKey())) {
                audios.remove(elementKey);
                cleaningDone = true;
            }

        }

        elementsKeys = audioTranslations.keySet();
        elementsKeysIterator = elementsKeys.iterator();
        while (elementsKeysIterator.hasNext()) {

            elementKey = elementsKeysIterator.next();
            if (!catalogListElementsSet.contains(audioTranslations.get(elementKey).getKey())) {
                audioTranslations.remove(elementKey);
                cleaningDone = true;
            }

        }

        elementsKeys = videos.keySet();
        elementsKeysIterator = elementsKeys.iterator();
        while (elementsKeysIterator.hasNext()) {

            elementKey = elementsKeysIterator.next();
            if (!catalogListElementsSet.contains(videos.get(elementKey).getKey())) {
                videos.remove(elementKey);
                cleaningDone = true;
            }

        }

        elementsKeys = videoTranslations.keySet();
        elementsKeysIterator = elementsKeys.iterator();
        while (elementsKeysIterator.hasNext()) {

            elementKey = elementsKeysIterator.next();
            if (!catalogListElementsSet.contains(videoTranslations.get(elementKey).getKey())) {
                videoTranslations.remove(elementKey);
                cleaningDone = true;
            }

        }

        elementsKeys = tutorials.keySet();
        elementsKeysIterator = elementsKeys.iterator();
        while (elementsKeysIterator.hasNext()) {

            elementKey = elementsKeysIterator.next();
            if (!catalogListElementsSet.contains(tutorials.get(elementKey).getKey())) {
                tutorials.remove(elementKey);
                cleaningDone = true;
            }

        }

        elementsKeys = rootAreas.keySet();
        elementsKeysIterator = elementsKeys.iterator();
        while (elementsKeysIterator.hasNext()) {

            elementKey = elementsKeysIterator.next();
            if (!catalogListElementsSet.contains(rootAreas.get(elementKey).getKey())) {
                rootAreas.remove(elementKey);
                cleaningDone = true;
            }

        }

        elementsKeys = maps.keySet();
        elementsKeysIterator = elementsKeys.iterator();
        while (elementsKeysIterator.hasNext()) {

            elementKey = elementsKeysIterator.next();
            if (!catalogListElementsSet.contains(maps.get(elementKey).getKey())) {
                maps.remove(elementKey);
                cleaningDone = true;
            }

        }

        elementsKeys = pictures.keySet();
        elementsKeysIterator = elementsKeys.iterator();
        while (elementsKeysIterator.hasNext()) {

            elementKey = elementsKeysIterator.next();
            if (!catalogListElementsSet.contains(pictures.get(elementKey).getKey())) {
                pictures.remove(elementKey);
                cleaningDone = true;
            }

        }

        elementsKeys = appLocales.keySet();
        elementsKeysIterator = elementsKeys.iterator();
        while (elementsKeysIterator.hasNext()) {

            elementKey = elementsKeysIterator.next();
            if (!catalogListElementsSet.contains(appLocales.get(elementKey).getKey())) {
                appLocales.remove(elementKey);
                cleaningDone = true;
            }

        }

        elementsKeys = fragments.keySet();
        elementsKeysIterator = elementsKeys.iterator();
        while (elementsKeysIterator.hasNext()) {

            elementKey = elementsKeysIterator.next();
            if (!catalogListElementsSet.contains(fragments.get(elementKey).getKey())) {
                fragments.remove(elementKey);
                cleaningDone = true;
            }

        }

        elementsKeys = popovers.keySet();
        elementsKeysIterator = elementsKeys.iterator();
        while (elementsKeysIterator.hasNext()) {

            elementKey = elementsKeysIterator.next();
            if (!catalogListElementsSet.contains(popovers.get(elementKey).getKey())) {
                popovers.remove(elementKey);
                cleaningDone = true;
            }

        }

        elementsKeys = morePages.keySet();
        elementsKeysIterator = elementsKeys.iterator();
        while (elementsKeysIterator.hasNext()) {

            elementKey = elementsKeysIterator.next();
            if (!catalogListElementsSet.contains(morePages.get(elementKey).getKey())) {
                morePages.remove(elementKey);
                cleaningDone = true;
            }

        }

        elementsKeys = socials.keySet();
        elementsKeysIterator = elementsKeys.iterator();
        while (elementsKeysIterator.hasNext()) {

            elementKey = elementsKeysIterator.next();
            if (!catalogListElementsSet.contains(socials.get(elementKey).getKey())) {
                socials.remove(elementKey);
                cleaningDone = true;
            }

        }

        elementsKeys = faqs.keySet();
        elementsKeysIterator = elementsKeys.iterator();
        while (elementsKeysIterator.hasNext()) {

            elementKey = elementsKeysIterator.next();
            if (!catalogListElementsSet.contains(faqs.get(elementKey).getKey())) {
                faqs.remove(elementKey);
                cleaningDone = true;
            }

        }

        elementsKeys = memberReviews.keySet();
        elementsKeysIterator = elementsKeys.iterator();
        while (elementsKeysIterator.hasNext()) {

            elementKey = elementsKeysIterator.next();
            if (!catalogListElementsSet.contains(memberReviews.get(elementKey).getKey())) {
                memberReviews.remove(elementKey);
                cleaningDone = true;
            }

        }

        elementsKeys = showcases.keySet();
        elementsKeysIterator = elementsKeys.iterator();
        while (elementsKeysIterator.hasNext()) {

            elementKey = elementsKeysIterator.next();
            if (!catalogListElementsSet.contains(showcases.get(elementKey).getKey())) {
                showcases.remove(elementKey);
                cleaningDone = true;
            }

        }

        elementsKeys = externalLinks.keySet();
        elementsKeysIterator = elementsKeys.iterator();
        while (elementsKeysIterator.hasNext()) {

            elementKey = elementsKeysIterator.next();
            if (!catalogListElementsSet.contains(externalLinks.get(elementKey).getKey())) {
                externalLinks.remove(elementKey);
                cleaningDone = true;
            }

        }

        elementsKeys = externalLinksPages.keySet();
        elementsKeysIterator = elementsKeys.iterator();
        while (elementsKeysIterator.hasNext()) {

            elementKey = elementsKeysIterator.next();
            if (!catalogListElementsSet.contains(externalLinksPages.get(elementKey).getKey())) {
                externalLinksPages.remove(elementKey);
                cleaningDone = true;
            }

        }

        elementsKeys = sortingOffers.keySet();
        elementsKeysIterator = elementsKeys.iterator();
        while (elementsKeysIterator.hasNext()) {

            elementKey = elementsKeysIterator.next();
            if (!catalogListElementsSet.contains(sortingOffers.get(elementKey).getKey())) {
                sortingOffers.remove(elementKey);
                cleaningDone = true;
            }

        }

        elementsKeys = sortingExperiences.keySet();
        elementsKeysIterator = elementsKeys.iterator();
        while (elementsKeysIterator.hasNext()) {

            elementKey = elementsKeysIterator.next();
            if (!catalogListElementsSet.contains(sortingExperiences.get(elementKey).getKey())) {
                sortingExperiences.remove(elementKey);
                cleaningDone = true;
            }

        }

        elementsKeys = sortingExperienceTypes.keySet();
        elementsKeysIterator = elementsKeys.iterator();
        while (elementsKeysIterator.hasNext()) {

            elementKey = elementsKeysIterator.next();
            if (!catalogListElementsSet.contains(sortingExperienceTypes.get(elementKey).getKey())) {
                sortingExperienceTypes.remove(elementKey);
                cleaningDone = true;
            }

        }

        elementsKeys = entityTypes.keySet();
        elementsKeysIterator = elementsKeys.iterator();
        while (elementsKeysIterator.hasNext()) {

            elementKey = elementsKeysIterator.next();
            if (!catalogListElementsSet.contains(entityTypes.get(elementKey).getKey())) {
                entityTypes.remove(elementKey);
                cleaningDone = true;
            }

        }

        // App settings are scanned last; once the "set_0" entry is removed, getAppSettingsObject
        // returns null.
        elementsKeys = appSettings.keySet();
        elementsKeysIterator = elementsKeys.iterator();
        while (elementsKeysIterator.hasNext()) {

            elementKey = elementsKeysIterator.next();
            if (!catalogListElementsSet.contains(appSettings.get(elementKey).getKey())) {
                appSettings.remove(elementKey);
                cleaningDone = true;
            }

        }

        // False means every stored element's key was found in the catalog list.
        return cleaningDone;
    }

    /**
     * Build the JSON array of the keys of the catalog list elements which are not present in the catalog
     * or whose version differs from the one in the catalog list
     *
     * @return the JSON array string of the keys of the elements to request
     */
    public String extractElementsToBeRequested() {

        // Keys are collected in the catalog list's iteration order, each at most once, since each
        // key appears once in the source map.
        ArrayList<String> jsonArrayList = new ArrayList<String>();
        Map<String, Double> catalogListElements = AppController.getInstance().catalogList.getElements();
        Set<String> elementsKeys = catalogListElements.keySet();
        Iterator<String> elementsKeysIterator = elementsKeys.iterator();
        String eachCatalogListElementKey;
        String objectPrefix;

        while (elementsKeysIterator.hasNext()) {

            eachCatalogListElementKey = elementsKeysIterator.next();

            // A null key in the catalog list is skipped before any string operation is attempted
            // on it.
            if (eachCatalogListElementKey == null) {
                continue;
            }

            double eachCatalogListElementVersion = catalogListElements.get(eachCatalogListElementKey).doubleValue();
            SensibleLocationsBase eachWineryFromCatalog;
            // substring(0, 3) needs at least three characters, so shorter keys are never
            // requested.
            if (eachCatalogListElementKey.length() < 3) {
                continue;
            }

            // The three-letter prefix selects the type map to look in; a prefix not listed below
            // matches no branch and its key is never requested.
            objectPrefix = eachCatalogListElementKey.substring(0, 3);

            if (objectPrefix.equals("wnr")) {

                eachWineryFromCatalog = wineries.get(eachCatalogListElementKey);
                // A key is requested when no element is stored for it or when the stored
                // lastUpdate differs from the listed version by exact double comparison. Example:
                // stored 12.0 and listed 12.0 is skipped; stored 12.0 and listed 13.0, or nothing
                // stored, adds the key.
                if (eachWineryFromCatalog == null || eachWineryFromCatalog.getLastUpdate() != eachCatalogListElementVersion) {
                    jsonArrayList.add(eachCatalogListElementKey);
                }

            } else if (objectPrefix.equals("brw")) {

                eachWineryFromCatalog = breweries.get(eachCatalogListElementKey);
                if (eachWineryFromCatalog == null || eachWineryFromCatalog.getLastUpdate() != eachCatalogListElementVersion) {
                    jsonArrayList.add(eachCatalogListElementKey);
                }

            } else if (objectPrefix.equals("che")) {

                eachWineryFromCatalog = cheeseries.get(eachCatalogListElementKey);
                if (eachWineryFromCatalog == null || eachWineryFromCatalog.getLastUpdate() != eachCatalogListElementVersion) {
                    jsonArrayList.add(eachCatalogListElementKey);
                }

            } else if (objectPrefix.equals("dis")) {

                eachWineryFromCatalog = distilleries.get(eachCatalogListElementKey);
                if (eachWineryFromCatalog == null || eachWineryFromCatalog.getLastUpdate() != eachCatalogListElementVersion) {
                    jsonArrayList.add(eachCatalogListElementKey);
                }

            } else if (objectPrefix.equals("mus")) {

                eachWineryFromCatalog = museums.get(eachCatalogListElementKey);
                if (eachWineryFromCatalog == null || eachWineryFromCatalog.getLastUpdate() != eachCatalogListElementVersion) {
                    jsonArrayList.add(eachCatalogListElementKey);
                }

            } else if (objectPrefix.equals("prk")) {

                eachWineryFromCatalog = parks.get(eachCatalogListElementKey);
                if (eachWineryFromCatalog == null || eachWineryFromCatalog.getLastUpdate() != eachCatalogListElementVersion) {
                    jsonArrayList.add(eachCatalogListElementKey);
                }

            } else if (objectPrefix.equals("wat")) {

                eachWineryFromCatalog = waterfalls.get(eachCatalogListElementKey);
                if (eachWineryFromCatalog == null || eachWineryFromCatalog.getLastUpdate() != eachCatalogListElementVersion) {
                    jsonArrayList.add(eachCatalogListElementKey);
                }

            } else if (objectPrefix.equals("tra")) {

                eachWineryFromCatalog = transportations.get(eachCatalogListElementKey);
                if (eachWineryFromCatalog == null || eachWineryFromCatalog.getLastUpdate() != eachCatalogListElementVersion) {
                    jsonArrayList.add(eachCatalogListElementKey);
                }

            } else if (objectPrefix.equals("bre")) {

                // bre selects boat rentals while brw selects breweries; prefixes differing by one
                // letter route to different maps, so they must match exactly.
                eachWineryFromCatalog = boatRentals.get(eachCatalogListElementKey);
                if (eachWineryFromCatalog == null || eachWineryFromCatalog.getLastUpdate() != eachCatalogListElementVersion) {
                    jsonArrayList.add(eachCatalogListElementKey);
                }

            } else if (objectPrefix.equals("fgu")) {

                eachWineryFromCatalog = fishingGuides.get(eachCatalogListElementKey);
                if (eachWineryFromCatalog == null || eachWineryFromCatalog.getLastUpdate() != eachCatalogListElementVersion) {
                    jsonArrayList.add(eachCatalogListElementKey);
                }

            } else if (objectPrefix.equals("bto")) {

                eachWineryFromCatalog = boatTours.get(eachCatalogListElementKey);
                if (eachWineryFromCatalog == null || eachWineryFromCatalog.getLastUpdate() != eachCatalogListElementVersion) {
                    jsonArrayList.add(eachCatalogListElementKey);
                }

            } else if (objectPrefix.equals("hik")) {

                eachWineryFromCatalog = hikes.get(eachCatalogListElementKey);
                if (eachWineryFromCatalog == null || eachWineryFromCatalog.getLastUpdate() != eachCatalogListElementVersion) {
                    jsonArrayList.add(eachCatalogListElementKey);
                }

            } else if (objectPrefix.equals("out")) {

                eachWineryFromCatalog = outdoors.get(eachCatalogListElementKey);
                if (eachWineryFromCatalog == null || eachWineryFromCatalog.getLastUpdate() != eachCatalogListElementVersion) {
                    jsonArrayList.add(eachCatalogListElementKey);
                }

            } else if (objectPrefix.equals("rgn")) {

                // From regions on the element is typed as RootElementBase instead of
                // SensibleLocationsBase; only getLastUpdate is used, so the test is the same.
                RootElementBase eachWineryFromCatalog2 = regions.get(eachCatalogListElementKey);
                if (eachWineryFromCatalog2 == null || eachWineryFromCatalog2.getLastUpdate() != eachCatalogListElementVersion) {
                    jsonArrayList.add(eachCatalogListElementKey);
                }

            } else if (objectPrefix.equals("amn")) {

                RootElementBase eachWineryFromCatalog2 = amenities.get(eachCatalogListElementKey);
                if (eachWineryFromCatalog2 == null || eachWineryFromCatalog2.getLastUpdate() != eachCatalogListElementVersion) {
                    jsonArrayList.add(eachCatalogListElementKey);
                }

            } else if (objectPrefix.equals("spc")) {

                RootElementBase eachWineryFromCatalog2 = specialties.get(eachCatalogListElementKey);
                if (eachWineryFromCatalog2 == null || eachWineryFromCatalog2.getLastUpdate() != eachCatalogListElementVersion) {
                    jsonArrayList.add(eachCatalogListElementKey);
                }

            } else if (objectPrefix.equals("dsc")) {

                RootElementBase eachWineryFromCatalog2 = discounts.get(eachCatalogListElementKey);
                if (eachWineryFromCatalog2 == null || eachWineryFromCatalog2.getLastUpdate() != eachCatalogListElementVersion) {
                    jsonArrayList.add(eachCatalogListElementKey);
                }

            } else if (objectPrefix.equals("cre")) {

                RootElementBase eachWineryFromCatalog2 = cardEditions.get(eachCatalogListElementKey);
                if (eachWineryFromCatalog2 == null || eachWineryFromCatalog2.getLastUpdate() != eachCatalogListElementVersion) {
                    jsonArrayList.add(eachCatalogListElementKey);
                }

            } else if (objectPrefix.equals("crd")) {

                RootElementBase eachWineryFromCatalog2 = cards.get(eachCatalogListElementKey);
                if (eachWineryFromCatalog2 == null || eachWineryFromCatalog2.getLastUpdate() != eachCatalogListElementVersion) {
                    jsonArrayList.add(eachCatalogListElementKey);
                }

            } else if (objectPrefix.equals("eve")) {

                RootElementBase eachWineryFromCatalog2 = events.get(eachCatalogListElementKey);
                if (eachWineryFromCatalog2 == null || eachWineryFromCatalog2.getLastUpdate() != eachCatalogListElementVersion) {
                    jsonArrayList.add(eachCatalogListElementKey);
                }

            } else if (objectPrefix.equals("evc")) {

                RootElementBase eachWineryFromCatalog2 = eventCategories.get(eachCatalogListElementKey);
                if (eachWineryFromCatalog2 == null || eachWineryFromCatalog2.getLastUpdate() != eachCatalogListElementVersion) {
                    jsonArrayList.add(eachCatalogListElementKey);
                }

            } else if (objectPrefix.equals("str")) {

                RootElementBase eachWineryFromCatalog2 = stringContents.get(eachCatalogListElementKey);
                if (eachWineryFromCatalog2 == null || eachWineryFromCatalog2.getLastUpdate() != eachCatalogListElementVersion) {
                    jsonArrayList.add(eachCatalogListElementKey);
                }

            } else if (objectPrefix.equals("stc")) {

                // stc selects string content translations and str plain string contents; both are
                // checked the same way.
                RootElementBase eachWineryFromCatalog2 = stringContentTranslations.get(eachCatalogListElementKey);
                if (eachWineryFromCatalog2 == null || eachWineryFromCatalog2.getLastUpdate() != eachCatalogListElementVersion) {
                    jsonArrayList.add(eachCatalogListElementKey);
                }

            } else if (objectPrefix.equals("txt")) {

                RootElementBase eachWineryFromCatalog2 = textContents.get(eachCatalogListElementKey);
                if (eachWineryFromCatalog2 == null || eachWineryFromCatalog2.getLastUpdate() != eachCatalogListElementVersion) {
                    jsonArrayList.add(eachCatalogListElementKey);
                }

            } else if (objectPrefix.equals("ttr")) {

                RootElementBase eachWineryFromCatalog2 = textContentTranslations.get(eachCatalogListElementKey);
                if (eachWineryFromCatalog2 == null || eachWineryFromCatalog2.getLastUpdate() != eachCatalogListElementVersion) {
                    jsonArrayList.add(eachCatalogListElementKey);
                }

            } else if (objectPrefix.equals("aud")) {

                RootElementBase eachWineryFromCatalog2 = audios.get(eachCatalogListElementKey);
                if (eachWineryFromCatalog2 == null || eachWineryFromCatalog2.getLastUpdate() != eachCatalogListElementVersion) {
                    jsonArrayList.add(eachCatalogListElementKey);
                }

            } else if (objectPrefix.equals("atr")) {

                RootElementBase eachWineryFromCatalog2 = audioTranslations.get(eachCatalogListElementKey);
                if (eachWineryFromCatalog2 == null || eachWineryFromCatalog2.getLastUpdate() != eachCatalogListElementVersion) {
                    jsonArrayList.add(eachCatalogListElementKey);
                }

            } else if (objectPrefix.equals("vid")) {

                RootElementBase eachWineryFromCatalog2 = videos.get(eachCatalogListElementKey);
                if (eachWineryFromCatalog2 == null || eachWineryFromCatalog2.getLastUpdate() != eachCatalogListElementVersion) {
                    jsonArrayList.add(eachCatalogListElementKey);
                }

            } else if (objectPrefix.equals("vtr")) {

                RootElementBase eachWineryFromCatalog2 = videoTranslations.get(eachCatalogListElementKey);
                if (eachWineryFromCatalog2 == null || eachWineryFromCatalog2.getLastUpdate() != eachCatalogListElementVersion) {
                    jsonArrayList.add(eachCatalogListElementKey);
                }

            } else if (objectPrefix.equals("tut")) {

                RootElementBase eachWineryFromCatalog2 = tutorials.get(eachCatalogListElementKey);
                if (eachWineryFromCatalog2 == null || eachWineryFromCatalog2.getLastUpdate() != eachCatalogListElementVersion) {
                    jsonArrayList.add(eachCatalogListElementKey);
                }

            } else if (objectPrefix.equals("roa")) {

                RootElementBase eachWineryFromCatalog2 = rootAreas.get(eachCatalogListElementKey);
                if (eachWineryFromCatalog2 == null || eachWineryFromCatalog2.getLastUpdate() != eachCatalogListElementVersion) {
                    jsonArrayList.add(eachCatalogListElementKey);
                }

            } else if (objectPrefix.equals("map")) {

                RootElementBase eachWineryFromCatalog2 = maps.get(eachCatalogListElementKey);
                if (eachWineryFromCatalog2 == null || eachWineryFromCatalog2.getLastUpdate() != eachCatalogListElementVersion) {
                    jsonArrayList.add(eachCatalogListElementKey);
                }

            } else if (objectPrefix.equals("pic")) {

                RootElementBase eachWineryFromCatalog2 = pictures.get(eachCatalogListElementKey);
                if (eachWineryFromCatalog2 == null || eachWineryFromCatalog2.getLastUpdate() != eachCatalogListElementVersion) {
                    jsonArrayList.add(eachCatalogListElementKey);
                }

            } else if (objectPrefix.equals("loc")) {

                RootElementBase eachWineryFromCatalog2 = appLocales.get(eachCatalogListElementKey);
                if (eachWineryFromCatalog2 == null || eachWineryFromCatalog2.getLastUpdate() != eachCatalogListElementVersion) {
                    jsonArrayList.add(eachCatalogListElementKey);
                }

            } else if (objectPrefix.equals("fra")) {

                RootElementBase eachWineryFromCatalog2 = fragments.get(eachCatalogListElementKey);
                if (eachWineryFromCatalog2 == null || eachWineryFromCatalog2.getLastUpdate() != eachCatalogListElementVersion) {
                    jsonArrayList.add(eachCatalogListElementKey);
                }

            } else if (objectPrefix.equals("pop")) {

                RootElementBase eachWineryFromCatalog2 = popovers.get(eachCatalogListElementKey);
                if (eachWineryFromCatalog2 == null || eachWineryFromCatalog2.getLastUpdate() != eachCatalogListElementVersion) {
                    jsonArrayList.add(eachCatalogListElementKey);
                }

            } else if (objectPrefix.equals("mpg")) {

                RootElementBase eachWineryFromCatalog2 = morePages.get(eachCatalogListElementKey);
                if (eachWineryFromCatalog2 == null || eachWineryFromCatalog2.getLastUpdate() != eachCatalogListElementVersion) {
                    jsonArrayList.add(eachCatalogListElementKey);
                }

            } else if (objectPrefix.equals("soc")) {

                RootElementBase eachWineryFromCatalog2 = socials.get(eachCatalogListElementKey);
                if (eachWineryFromCatalog2 == null || eachWineryFromCatalog2.getLastUpdate() != eachCatalogListElementVersion) {
                    jsonArrayList.add(eachCatalogListElementKey);
                }

            } else if (objectPrefix.equals("faq")) {

                RootElementBase eachWineryFromCatalog2 = faqs.get(eachCatalogListElementKey);
                if (eachWineryFromCatalog2 == null || eachWineryFromCatalog2.getLastUpdate() != eachCatalogListElementVersion) {
                    jsonArrayList.add(eachCatalogListElementKey);
                }

            } else if (objectPrefix.equals("mrw")) {

                RootElementBase eachWineryFromCatalog2 = memberReviews.get(eachCatalogListElementKey);
                if (eachWineryFromCatalog2 == null || eachWineryFromCatalog2.getLastUpdate() != eachCatalogListElementVersion) {
                    jsonArrayList.add(eachCatalogListElementKey);
                }

            } else if (objectPrefix.equals("shw")) {

                RootElementBase eachWineryFromCatalog2 = showcases.get(eachCatalogListElementKey);
                if (eachWineryFromCatalog2 == null || eachWineryFromCatalog2.getLastUpdate() != eachCatalogListElementVersion) {
                    jsonArrayList.add(eachCatalogListElementKey);
                }

            } else if (objectPrefix.equals("elk")) {

                RootElementBase eachWineryFromCatalog2 = externalLinks.get(eachCatalogListElementKey);
                if (eachWineryFromCatalog2 == null || eachWineryFromCatalog2.getLastUpdate() != eachCatalogListElementVersion) {
                    jsonArrayList.add(eachCatalogListElementKey);
                }

            } else if (objectPrefix.equals("elp")) {

                RootElementBase eachWineryFromCatalog2 = externalLinksPages.get(eachCatalogListElementKey);
                if (eachWineryFromCatalog2 == null || eachWineryFromCatalog2.getLastUpdate() != eachCatalogListElementVersion) {
                    jsonArrayList.add(eachCatalogListElementKey);
                }

            } else if (objectPrefix.equals("sof")) {

                RootElementBase eachWineryFromCatalog2 = sortingOffers.get(eachCatalogListElementKey);
                if (eachWineryFromCatalog2 == null || eachWineryFromCatalog2.getLastUpdate() != eachCatalogListElementVersion) {
                    jsonArrayList.add(eachCatalogListElementKey);
                }

            } else if (objectPrefix.equals("sex")) {

                // sex selects sorting experiences and soe their types; each goes to its own map.
                RootElementBase eachWineryFromCatalog2 = sortingExperiences.get(eachCatalogListElementKey);
                if (eachWineryFromCatalog2 == null || eachWineryFromCatalog2.getLastUpdate() != eachCatalogListElementVersion) {
                    jsonArrayList.add(eachCatalogListElementKey);
                }

            } else if (objectPrefix.equals("soe")) {

                RootElementBase eachWineryFromCatalog2 = sortingExperienceTypes.get(eachCatalogListElementKey);
                if (eachWineryFromCatalog2 == null || eachWineryFromCatalog2.getLastUpdate() != eachCatalogListElementVersion) {
                    jsonArrayList.add(eachCatalogListElementKey);
                }

            } else if (objectPrefix.equals("ety")) {

                RootElementBase eachWineryFromCatalog2 = entityTypes.get(eachCatalogListElementKey);
                if (eachWineryFromCatalog2 == null || eachWineryFromCatalog2.getLastUpdate() != eachCatalogListElementVersion) {
                    jsonArrayList.add(eachCatalogListElementKey);
                }

            } else if (objectPrefix.equals("set")) {

                // App settings are held as their own type, again only for getLastUpdate.
                AppSettings eachWineryFromCatalog2 = appSettings.get(eachCatalogListElementKey);
                if (eachWineryFromCatalog2 == null || eachWineryFromCatalog2.getLastUpdate() != eachCatalogListElementVersion) {
                    jsonArrayList.add(eachCatalogListElementKey);
                }

            }

        }

        // Gson writes the string list as JSON array text, so two stale keys give a two-string
        // array and no stale keys give "[]".
        Gson gson = new Gson();
        return gson.toJson(jsonArrayList);
    }

    /**
     * Get the map of activities indexed by their keys
     *
     * @return the calculated map
     */
    public Map<String, SensibleLocationsBase> getActivitiesByKeys() {
        // Returns the live index, so changes a caller makes are seen by the catalog; it is empty
        // until loadOrderedArrays runs.
        return activitiesByKeys;
    }

    /**
     * Get the map of activities grouped by root areas keys
     *
     * @return the calculated map
     */
    public Map<String, List<SensibleLocationsBase>> getActivitiesByRootAreaArrays() {
        // Root area key to activity list as of the last loadOrderedArrays run.
        return activitiesByRootAreaArrays;
    }

    /**
     * Get all the experiences of the catalog,
     * grouped by experience type
     * Experiences are ordered by a rightful sequence procedure
     *
     * @return the map indexed by SortingExperienceTypes' keys
     */
    public Map<String, List<SensibleLocationsBase>> getAllExperiencesGroupedByTypeAndSequenceOrdered() {
        // Builds a new map on every call: experience types are walked in sequence order and each
        // type's sorted experience keys are resolved through entitiesByKeys.
        Map<String, List<SensibleLocationsBase>> allExperiencesMap = new HashMap<String, List<SensibleLocationsBase>>();
        for (SortingExperienceTypes setSorted : getSortingExperienceTypesSequenceOrdered()) {
            // A type with no key list is skipped and gets no entry in the result.
            List<String> experiencesKeysForType = setSorted.getExperiencesKeysSorted();
            String kk = setSorted.getKey();
            if (experiencesKeysForType == null) {
                continue;
            }
            for (String k : experiencesKeysForType) {
                // Only entities placed in entitiesByKeys by loadOrderedArrays resolve; a key of an
                // element not referenced by any root area is dropped without notice.
                SensibleLocationsBase r = entitiesByKeys.get(k);
                if (r == null) {
                    continue;
                }
                // The list is created on the first resolved entity, so a type whose keys all fail
                // to resolve has no key in the map rather than an empty list.
                if (allExperiencesMap.get(kk) == null) {
                    List<SensibleLocationsBase> list = new ArrayList<SensibleLocationsBase>();
                    allExperiencesMap.put(setSorted.getKey(), list);
                }
                allExperiencesMap.get(setSorted.getKey()).add(r);
            }
        }
        return allExperiencesMap;
    }

    /**
     * Get the all experiences of the catalog
     * ordered by rightful sequence procedure
     *
     * @return this stated List
     */
    public List<SensibleLocationsBase> getAllExperiencesOrderedByTypeAndSequenceOrdered() {
        // Flattens the grouped map into one list, type after type in sequence order, keeping each
        // type's internal order.
        List<SensibleLocationsBase> allExperiencesSorted = new ArrayList<SensibleLocationsBase>();
        List<SortingExperienceTypes> allExperienceTypes = getSortingExperienceTypesSequenceOrdered();
        Map<String, List<SensibleLocationsBase>> allExperiencesMap = getAllExperiencesGroupedByTypeAndSequenceOrdered();
        if (allExperiencesMap == null) {
            return allExperiencesSorted;
        }
        // The types are walked again in sequence order because the HashMap returned by the
        // grouping call has no order of its own.
        for (SortingExperienceTypes set : allExperienceTypes) {
            List<SensibleLocationsBase> experiencesForType = allExperiencesMap.get(set.getKey());
            if (experiencesForType == null) {
                continue;
            }
            allExperiencesSorted.addAll(experiencesForType);
        }
        return allExperiencesSorted;
    }

    /**
     * Get all offers grouped by regions keys while maintaining a rightful sequence ordering
     *
     * @return the calculated object
     */
    public Map<String, List<SensibleLocationsBase>> getAllOffersGroupedByRegionAndSequenceOrdered() {
        // Groups offers by the value of each element's getRegionKey, keeping the relevance order
        // inside each group.
        Map<String, List<SensibleLocationsBase>> allOffersMap = new HashMap<String, List<SensibleLocationsBase>>();
        // Raw list from getAllOffersOrderedByRelevance; every entry it adds is a
        // SensibleLocationsBase, which makes the cast below hold.
        List allOffers = getAllOffersOrderedByRelevance();
        for (Object o : allOffers) {
            SensibleLocationsBase r = (SensibleLocationsBase) o;
            try {
                // getRegionKey is looked up by reflection on the element's runtime class;
                // getMethod finds only public methods, inherited ones included. An element lacking
                // it, or whose call throws, has its stack trace printed and is left out of every
                // group.
                String currentRegionKey = (String) r.getClass().getMethod("getRegionKey").invoke(r);
                // HashMap allows a null key, so elements whose getRegionKey returns null are
                // grouped together under null.
                if (allOffersMap.get(currentRegionKey) == null) {
                    List<SensibleLocationsBase> list = new ArrayList<SensibleLocationsBase>();
                    allOffersMap.put(currentRegionKey, list);
                }
                allOffersMap.get(currentRegionKey).add(r);
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return allOffersMap;
    }

    /**
     * Get all offers ordered by distance from current location
     *
     * @return the calculated list
     */
    public List<SensibleLocationsBase> getAllOffersOrderedByDistanceFromCurrentLocation() {
        // Same resolution as getAllOffersOrderedByRelevance, but the offers are re-sorted by
        // distance first.
        List<SensibleLocationsBase> orderedEntities = new ArrayList<SensibleLocationsBase>();
        List<SortingOffers> sortedOffers = getSortingOffersSequenceOrdered();
        // Sorts the fresh list from getSortingOffersSequenceOrdered in place, so the catalog's
        // maps are untouched; the distance rule lives in
        // SortingOffers.distanceFromCurrentLocationCompare.
        sortedOffers.sort(SortingOffers.distanceFromCurrentLocationCompare);
        for (SortingOffers s : sortedOffers) {
            String k = s.getEntityKey();
            if (k == null) {
                continue;
            }
            // An offer's entity key is looked up in destinations, then services, then activities,
            // and the first hit wins; a key found in none, or an offer without an entity key, is
            // skipped.
            SensibleLocationsBase r = destinationsByKeys.get(k);
            if (r == null) {
                r = servicesByKeys.get(k);
            }
            if (r == null) {
                r = activitiesByKeys.get(k);
            }
            if (r == null) {
                continue;
            }
            orderedEntities.add(r);
        }
        return orderedEntities;
    }

    /**
     * Get all offers ordered by regions and while sequence ordering
     *
     * @return the calculated list
     */
    public List<SensibleLocationsBase> getAllOffersOrderedByRegionAndSequenceOrdered() {
        // Concatenates the region groups in region sequence order.
        List<SensibleLocationsBase> allOffersListSorted = new ArrayList<SensibleLocationsBase>();
        Map<String, List<SensibleLocationsBase>> allOffersMap = getAllOffersGroupedByRegionAndSequenceOrdered();
        if (allOffersMap == null) {
            return allOffersListSorted;
        }
        // Only regions present in the catalog are visited, so offers whose region key matches no
        // region, including a null key, do not appear in the result.
        for (Regions r : getRegionsSequenceOrdered()) {
            List<SensibleLocationsBase> offersForRegion = allOffersMap.get(r.getKey());
            if (offersForRegion == null) {
                continue;
            }
            allOffersListSorted.addAll(offersForRegion);
        }
        return allOffersListSorted;
    }

    /**
     * Get all offers ordered by sorting structures, which are sequence ordered
     *
     * @return the calculated List
     */
    public List getAllOffersOrderedByRelevance() {

        // Raw List holding the resolved SensibleLocationsBase elements, in offer sequence order.
        List orderedEntities = new ArrayList();
        List<SortingOffers> sortedOffers = getSortingOffersSequenceOrdered();
        for (SortingOffers s : sortedOffers) {
            String k = s.getEntityKey();
            if (k == null) {
                continue;
            }
            // Same first-hit lookup order as the distance method: destinations, services,
            // activities.
            SensibleLocationsBase r = destinationsByKeys.get(k);
            if (r == null) {
                r = servicesByKeys.get(k);
            }
            if (r == null) {
                r = activitiesByKeys.get(k);
            }
            if (r == null) {
                continue;
            }
            orderedEntities.add(r);
        }

        return orderedEntities;
    }

    /**
     * Get the collection of all the Amenities of the catalog
     *
     * @return the Amenities map
     */
    public Map<String, Amenities> getAmenities() {
        return amenities;
    }

    /**
     * Get the collection of all the AppLocales of the catalog
     *
     * @return the map
     */
    public Map<String, AppLocales> getAppLocales() {
        return appLocales;
    }

    /**
     * Get the map of all AppSettings of catalog
     *
     * @return the calculated map
     */
    public Map<String, AppSettings> getAppSettings() {
        return appSettings;
    }

    /**
     * Get the application settings stored under the key "set_0"
     *
     * @return the calculated AppSettings
     */
    public AppSettings getAppSettingsObject() {
        // Returns null when no setting is stored under "set_0".
        return appSettings.get("set_0");
    }

    /**
     * Get the collection of all the Audio Translations of the catalog
     *
     * @return the collection
     */
    public Map<String, AudioTranslations> getAudioTranslations() {
        return audioTranslations;
    }

    /**
     * Get the collection of all the Audios of the catalog
     *
     * @return the collection
     */
    public Map<String, Audios> getAudios() {
        return audios;
    }

    /**
     * Get the collection of all the BoatRentals of the catalog
     *
     * @return the collection
     */
    public Map<String, BoatRentals> getBoatRentals() {
        return boatRentals;
    }

    /**
     * Get the collection of all the BoatRentals of the catalog
     * organized in a sequence ordered List
     *
     * @return the ordered List
     */
    public List<BoatRentals> getBoatRentalsSequenceOrdered() {
        // Builds a new list on each call by inserting every value through
        // SortedArrayList.insertSorted, whose ordering rule belongs to that class and the element
        // type; later changes to the map do not reach a list already returned.
        SortedArrayList<BoatRentals> list = new SortedArrayList<BoatRentals>();
        for (Map.Entry<String, BoatRentals> currentEntry : boatRentals.entrySet()) {
            list.insertSorted(currentEntry.getValue());
        }
        return list;
    }

    /**
     * Get the collection of all the BoatTours of the catalog
     *
     * @return the collection
     */
    public Map<String, BoatTours> getBoatTours() {
        return boatTours;
    }

    /**
     * Get the collection of all the BoatTours of the catalog
     * organized in a sequence ordered List
     *
     * @return the ordered List
     */
    public List<BoatTours> getBoatToursSequenceOrdered() {
        SortedArrayList<BoatTours> list = new SortedArrayList<BoatTours>();
        for (Map.Entry<String, BoatTours> currentEntry : boatTours.entrySet()) {
            list.insertSorted(currentEntry.getValue());
        }
        return list;
    }

    /**
     * Get the collection of all the Breweries of the catalog
     *
     * @return the collection
     */
    public Map<String, Breweries> getBreweries() {
        return breweries;
    }

    /**
     * Breweries in the order produced by SortedArrayList.insertSorted; loadDictionaries reads this
     * list to build the brewery groups.
     */
    public List<Breweries> getBreweriesSequenceOrdered() {
        SortedArrayList<Breweries> list = new SortedArrayList<Breweries>();
        for (Map.Entry<String, Breweries> currentEntry : breweries.entrySet()) {
            list.insertSorted(currentEntry.getValue());
        }
        return list;
    }

    /**
     * Get the collection of all the CardEditions of the catalog
     *
     * @return the collection
     */
    public Map<String, CardEditions> getCardEditions() {
        return cardEditions;
    }

    /**
     * Get the collection of all the Cards of the catalog
     *
     * @return the collection
     */
    public Map<String, Cards> getCards() {
        return cards;
    }

    /**
     * Get the collection of all the Cards of the catalog
     * organized in a sequence ordered List
     *
     * @return the ordered List
     */
    public ArrayList<Cards> getCardsSequenceOrdered() {
        // Declared as ArrayList, which compiles because SortedArrayList is assignable to
        // ArrayList.
        SortedArrayList<Cards> list = new SortedArrayList<Cards>();
        for (Map.Entry<String, Cards> currentEntry : cards.entrySet()) {
            list.insertSorted(currentEntry.getValue());
        }
        return list;
    }

    /**
     * Get the collection of all the Cheeseries of the catalog
     *
     * @return the collection
     */
    public Map<String, Cheeseries> getCheeseries() {
        return cheeseries;
    }

    /**
     * Get the collection of all the Cheeseries of the catalog
     * organized in a sequence ordered List
     *
     * @return the ordered List
     */
    public List<Cheeseries> getCheeseriesSequenceOrdered() {
        SortedArrayList<Cheeseries> list = new SortedArrayList<Cheeseries>();
        for (Map.Entry<String, Cheeseries> currentEntry : cheeseries.entrySet()) {
            list.insertSorted(currentEntry.getValue());
        }
        return list;
    }

    /**
     * Get the map of the destinations indexed by their keys
     *
     * @return the respective index map
     */
    public Map<String, SensibleLocationsBase> getDestinationsByKeys() {
        return destinationsByKeys;
    }

    /**
     * Get the map of the destinations grouped by their root area keys
     *
     * @return the respective map
     */
    public Map<String, List<SensibleLocationsBase>> getDestinationsByRootAreaArrays() {
        return destinationsByRootAreaArrays;
    }

    /**
     * Get the collection of all the Discounts of the catalog
     *
     * @return the collection
     */
    public Map<String, Discounts> getDiscounts() {
        return discounts;
    }

    /**
     * Get the collection of all the Distilleries of the catalog
     *
     * @return the collection
     */
    public Map<String, Distilleries> getDistilleries() {
        return distilleries;
    }

    /**
     * Get the collection of all the Distilleries of the catalog
     * organized in a sequence ordered List
     *
     * @return the ordered List
     */
    public List<Distilleries> getDistilleriesSequenceOrdered() {
        SortedArrayList<Distilleries> list = new SortedArrayList<Distilleries>();
        for (Map.Entry<String, Distilleries> currentEntry : distilleries.entrySet()) {
            list.insertSorted(currentEntry.getValue());
        }
        return list;
    }

    /**
     * Get the map of all the elements(of all the types) of the catalog
     * grouped by root areas
     *
     * @return the map
     */
    public Map<String, List<SensibleLocationsBase>> getEntitiesByRootAreaArrays() {
        return entitiesByRootAreaArrays;
    }

    /**
     * Get the map of all the elements(of all the types) of the catalog
     * indexed by their keys
     *
     * @return the respective index map
     */
    public Map<String, SensibleLocationsBase> getEntityByKeys() {
        return entitiesByKeys;
    }

    /**
     * Get a certain EntityType element by its Classname(plural)
     *
     * @param classNamePl the class name to search for
     * @return the calculated EntityType
     */
    public EntityTypes getEntityTypeByClassNamePl(String classNamePl) {
        // Returns null until loadOrderedArrays has filled entityTypesByClassNames, and for any
        // name that no entity type declares.
        return entityTypesByClassNames.get(classNamePl);
    }

    /**
     * Get the map of all EntityTypes
     *
     * @return the calculated map
     */
    public Map<String, EntityTypes> getEntityTypes() {
        return entityTypes;
    }

    /**
     * Get the map of entity types indexed by their class name (plural)
     *
     * @return the calculated map
     */
    public Map<String, EntityTypes> getEntityTypesByClassNames() {
        return entityTypesByClassNames;
    }

    /**
     * Get the collection of all the EventCategories of the catalog
     *
     * @return the collection
     */
    public Map<String, EventCategories> getEventCategories() {
        return eventCategories;
    }

    /**
     * Get the collection of all the Events of the catalog
     *
     * @return the collection
     */
    public Map<String, Events> getEvents() {
        return events;
    }

    /**
     * Get the collection of all the ExternalLinks of the catalog
     *
     * @return the collection
     */
    public Map<String, ExternalLinks> getExternalLinks() {
        return externalLinks;
    }

    /**
     * Get the collection of all the ExternalLinksPages of the catalog
     *
     * @return the collection
     */
    public Map<String, ExternalLinksPages> getExternalLinksPages() {
        return externalLinksPages;
    }

    /**
     * Get all the External Links pages indexed by their code
     *
     * @return the calculated map
     */
    public Map<String, ExternalLinksPages> getExternalLinksPagesByCode() {
        // Filled by loadDictionaries; empty for a catalog fresh from the JSON constructor.
        return externalLinksPagesByCode;
    }

    /**
     * Get the collection of all the ExternalLinks of the catalog
     * organized in a sequence ordered List
     *
     * @return the ordered List
     */
    public List<ExternalLinks> getExternalLinksSequenceOrdered() {
        SortedArrayList<ExternalLinks> list = new SortedArrayList<ExternalLinks>();
        for (Map.Entry<String, ExternalLinks> currentEntry : externalLinks.entrySet()) {
            list.insertSorted(currentEntry.getValue());
        }
        return list;
    }

    /**
     * Get the collection of all the Faqs of the catalog
     *
     * @return the collection
     */
    public Map<String, Faqs> getFaqs() {
        return faqs;
    }

    /**
     * Get the collection of all the Faqs of the catalog
     * organized in a sequence ordered List
     *
     * @return the ordered List
     */
    public List<Faqs> getFaqsSequenceOrdered() {
        SortedArrayList<Faqs> list = new SortedArrayList<Faqs>();
        for (Map.Entry<String, Faqs> currentEntry : faqs.entrySet()) {
            list.insertSorted(currentEntry.getValue());
        }
        return list;
    }

    /**
     * Get the collection of all the FishingGuides of the catalog
     *
     * @return the collection
     */
    public Map<String, FishingGuides> getFishingGuides() {
        return fishingGuides;
    }

    /**
     * Get the collection of all the FishingGuides of the catalog
     * organized in a sequence ordered List
     *
     * @return the ordered List
     */
    public List<FishingGuides> getFishingGuidesSequenceOrdered() {
        SortedArrayList<FishingGuides> list = new SortedArrayList<FishingGuides>();
        for (Map.Entry<String, FishingGuides> currentEntry : fishingGuides.entrySet()) {
            list.insertSorted(currentEntry.getValue());
        }
        return list;
    }

    /**
     * Get the collection of all the Fragments of the catalog
     *
     * @return the collection
     */
    public Map<String, Fragments> getFragments() {
        return fragments;
    }

    /**
     * Get the collection of all the Fragments of the catalog
     * indexed by their code
     *
     * @return the collection
     */
    public Map<String, Fragments> getFragmentsByCode() {
        // Empty until loadDictionaries runs; for a deserialized catalog it holds what was saved.
        return fragmentsByCode;
    }

    /**
     * Get the collection of all the Hikes of the catalog
     *
     * @return the collection
     */
    public Map<String, Hikes> getHikes() {
        return hikes;
    }

    /**
     * Get the collection of all the Hikes of the catalog
     * organized in a sequence ordered List
     *
     * @return the ordered List
     */
    public List<Hikes> getHikesSequenceOrdered() {
        SortedArrayList<Hikes> list = new SortedArrayList<Hikes>();
        for (Map.Entry<String, Hikes> currentEntry : hikes.entrySet()) {
            list.insertSorted(currentEntry.getValue());
        }
        return list;
    }

    /**
     * Get the collection of all the Maps of the catalog
     *
     * @return the collection
     */
    public Map<String, Maps> getMaps() {
        return maps;
    }

    /**
     * Get the collection of all the MemberReviews of the catalog
     *
     * @return the collection
     */
    public Map<String, MemberReviews> getMemberReviews() {
        return memberReviews;
    }

    /**
     * Get the collection of all the MorePages of the catalog
     *
     * @return the collection
     */
    public Map<String, MorePages> getMorePages() {
        return morePages;
    }

    /**
     * Get the collection of all the MorePages of the catalog
     * organized in a sequence ordered List
     *
     * @return the ordered List
     */
    public List<MorePages> getMorePagesSequenceOrdered() {
        SortedArrayList<MorePages> list = new SortedArrayList<MorePages>();
        for (Map.Entry<String, MorePages> currentEntry : morePages.entrySet()) {
            list.insertSorted(currentEntry.getValue());
        }
        return list;
    }

    /**
     * Get the collection of all the Museums of the catalog
     *
     * @return the collection
     */
    public Map<String, Museums> getMuseums() {
        return museums;
    }

    /**
     * Get the collection of all the Museums of the catalog
     * organized in a sequence ordered List
     *
     * @return the ordered List
     */
    public List<Museums> getMuseumsSequenceOrdered() {
        SortedArrayList<Museums> list = new SortedArrayList<Museums>();
        for (Map.Entry<String, Museums> currentEntry : museums.entrySet()) {
            list.insertSorted(currentEntry.getValue());
        }
        return list;
    }

    /**
     * Get the collection of all the Outdoors of the catalog
     *
     * @return the collection
     */
    public Map<String, Outdoors> getOutdoors() {
        return outdoors;
    }

    /**
     * Get the collection of all the Outdoors of the catalog
     * organized in a sequence ordered List
     *
     * @return the ordered List
     */
    public List<Outdoors> getOutdoorsSequenceOrdered() {
        SortedArrayList<Outdoors> list = new SortedArrayList<Outdoors>();
        for (Map.Entry<String, Outdoors> currentEntry : outdoors.entrySet()) {
            list.insertSorted(currentEntry.getValue());
        }
        return list;
    }

    /**
     * Get the collection of all the Parks of the catalog
     *
     * @return the collection
     */
    public Map<String, Parks> getParks() {
        return parks;
    }

    /**
     * Get the collection of all the Parks of the catalog
     * organized in a sequence ordered List
     *
     * @return the ordered List
     */
    public List<Parks> getParksSequenceOrdered() {
        SortedArrayList<Parks> list = new SortedArrayList<Parks>();
        for (Map.Entry<String, Parks> currentEntry : parks.entrySet()) {
            list.insertSorted(currentEntry.getValue());
        }
        return list;
    }

    /**
     * Get the collection of all the Pictures of the catalog
     *
     * @return the collection
     */
    public Map<String, Pictures> getPictures() {
        return pictures;
    }

    /**
     * Get the collection of all the Popovers of the catalog
     *
     * @return the collection
     */
    public Map<String, Popovers> getPopovers() {
        return popovers;
    }

    /**
     * Get the collection of all the Popovers of the catalog
     * indexed by their code
     *
     * @return the collection
     */
    public Map<String, Popovers> getPopoversByCode() {
        return popoversByCode;
    }

    /**
     * Among the active editions of the card which are already visible (activation time
     * minus the visibility threshold already passed), find the one visible for the longest time
     *
     * @param card the Card object to search for
     * @return the most suitable CardEdition to be purchased
     */
    public CardEditions getPurchaseableCardEditionForCard(Cards card) {

        // The current time is taken in seconds, the unit the comparison with getActiveFrom uses.
        long currentTime = System.currentTimeMillis() / 1000L;
        int visibleThreshold = 0;
        // Days are converted to seconds: 2 days gives 2 * 86400 = 172800, and 0 days leaves the
        // threshold at 0.
        if (card.getVisibleThresholdDays() != 0) {
            visibleThreshold = card.getVisibleThresholdDays() * 24 * 60 * 60;
        }
        // Only the card's active edition keys are considered, each looked up in cardEditions.
        ArrayList<String> editionsList = card.getActiveEditionsKeys();
        CardEditions appropriateEdition = null;
        long currentBestAge = 0;
        for (String currentEditionKey : editionsList) {
            CardEditions currentEdition = cardEditions.get(currentEditionKey);
            // An edition becomes visible threshold seconds before getActiveFrom; editions not yet
            // visible are skipped.
            if (currentTime < currentEdition.getActiveFrom() - visibleThreshold) {
                continue;
            }
            // Age is how long an edition has been visible. Example with a 172800 threshold:
            // activeFrom now + 100000 gives age 72800 and qualifies; activeFrom now + 200000 is
            // still hidden and skipped.
            long currentAge = currentTime - ((long) currentEdition.getActiveFrom() - visibleThreshold);
            // Strictly greater: among equal ages the first in list order is kept, and an edition
            // that became visible exactly now, with age 0, never wins.
            if (currentAge > currentBestAge) {
                currentBestAge = currentAge;
                appropriateEdition = currentEdition;
            }
        }
        // Null when the card has no active edition that is already visible.
        return appropriateEdition;
    }

    /**
     * Get the collection of all the Regions of the catalog
     *
     * @return the collection
     */
    public Map<String, Regions> getRegions() {
        return regions;
    }

    /**
     * Get the collection of all the Regions of the catalog
     * organized in a sequence ordered List
     *
     * @return the ordered List
     */
    public List<Regions> getRegionsSequenceOrdered() {
        SortedArrayList<Regions> list = new SortedArrayList<Regions>();
        for (Map.Entry<String, Regions> currentEntry : regions.entrySet()) {
            list.insertSorted(currentEntry.getValue());
        }
        return list;
    }

    /**
     * Get the collection of all the RootAreas of the catalog
     *
     * @return the collection
     */
    public Map<String, RootAreas> getRootAreas() {
        return rootAreas;
    }

    /**
     * Get the collection of all the RootAreas of the catalog
     * organized in a sequence ordered List
     *
     * @return the ordered List
     */
    public List<RootAreas> getRootAreasSequenceOrdered() {
        SortedArrayList<RootAreas> list = new SortedArrayList<RootAreas>();
        for (Map.Entry<String, RootAreas> currentEntry : rootAreas.entrySet()) {
            list.insertSorted(currentEntry.getValue());
        }
        return list;
    }

    /**
     * Get the map of sensible locations indexed by key and type
     *
     * @return the calculated map
     */
    public Map<String, SensiblePoint> getSensibleLocations() {
        // Returns the current map object; regenerateSensibleLocations replaces it, so a reference
        // kept by a caller does not see later rebuilds.
        return sensibleLocations;
    }

    /**
     * Get the map of Service elements indexed by their keys
     *
     * @return the respective index map
     */
    public Map<String, SensibleLocationsBase> getServicesByKeys() {
        return servicesByKeys;
    }

    /**
     * Get the map of Service elements grouped by RootAreas arrays
     *
     * @return the calculated map
     */
    public Map<String, List<SensibleLocationsBase>> getServicesByRootAreaArrays() {
        return servicesByRootAreaArrays;
    }

    /**
     * Get the collection of all the ShowCases of the catalog
     *
     * @return the collection
     */
    public Map<String, Showcases> getShowcases() {
        return showcases;
    }

    /**
     * Get the collection of all the Socials of the catalog
     *
     * @return the collection
     */
    public Map<String, Socials> getSocials() {
        return socials;
    }

    /**
     * Get the collection of all the Socials of the catalog
     * indexed by their code
     *
     * @return the collection
     */
    public Map<String, Socials> getSocialsByCode() {
        return socialsByCode;
    }

    /**
     * Get the collection of all the Socials of the catalog
     * organized in a sequence ordered List
     *
     * @return the ordered List
     */
    public List<Socials> getSocialsSequenceOrdered() {
        SortedArrayList<Socials> list = new SortedArrayList<Socials>();
        for (Map.Entry<String, Socials> currentEntry : socials.entrySet()) {
            list.insertSorted(currentEntry.getValue());
        }
        return list;
    }

    /**
     * Get all sorting experience types objects of catalog
     *
     * @return this stated map
     */
    public Map<String, SortingExperienceTypes> getSortingExperienceTypes() {
        return sortingExperienceTypes;
    }

    /**
     * Get all sorting experience type elements
     * organized within a SortedArrayList structure
     *
     * @return the ordered List
     */
    public List<SortingExperienceTypes> getSortingExperienceTypesSequenceOrdered() {
        // Experience types sorted through SortedArrayList; both experience views rely on this
        // order.
        SortedArrayList<SortingExperienceTypes> experienceTypes = new SortedArrayList<SortingExperienceTypes>();
        for (Map.Entry<String, SortingExperienceTypes> currentEntry : sortingExperienceTypes.entrySet()) {
            experienceTypes.insertSorted(currentEntry.getValue());
        }
        return experienceTypes;
    }

    /**
     * Get all sorting experiences offers of catalog
     *
     * @return this stated map
     */
    public Map<String, SortingExperiences> getSortingExperiences() {
        return sortingExperiences;
    }

    /**
     * Get all experiences elements, organized within
     * a SortedArrayList structure
     *
     * @return the ordered List
     */
    public List<SortingExperiences> getSortingExperiencesSequenceOrdered() {
        SortedArrayList<SortingExperiences> experiences = new SortedArrayList<SortingExperiences>();
        for (Map.Entry<String, SortingExperiences> currentEntry : sortingExperiences.entrySet()) {
            experiences.insertSorted(currentEntry.getValue());
        }
        return experiences;
    }

    /**
     * Get all sorting offers of catalog
     *
     * @return this stated map
     */
    public Map<String, SortingOffers> getSortingOffers() {
        return sortingOffers;
    }

    /**
     * Get all offer elements, organized within
     * a SortedArrayList structure
     *
     * @return the ordered List
     */
    public List<SortingOffers> getSortingOffersSequenceOrdered() {
        // Offer order used by getAllOffersOrderedByRelevance and as the starting list for the
        // distance sort.
        SortedArrayList<SortingOffers> offers = new SortedArrayList<SortingOffers>();
        for (Map.Entry<String, SortingOffers> currentEntry : sortingOffers.entrySet()) {
            offers.insertSorted(currentEntry.getValue());
        }
        return offers;
    }

    /**
     * Get the collection of all the Specialties of the catalog
     *
     * @return the collection
     */
    public Map<String, Specialties> getSpecialties() {
        return specialties;
    }

    /**
     * Get the collection of all the StringContentTranslations of the catalog
     *
     * @return the collection
     */
    public Map<String, StringContentTranslations> getStringContentTranslations() {
        return stringContentTranslations;
    }

    /**
     * Get the collection of all the StringContents of the catalog
     *
     * @return the collection
     */
    public Map<String, StringContents> getStringContents() {
        return stringContents;
    }

    /**
     * Get the summary object of the catalog
     *
     * @return the summary object
     */
    public Summary getSummary() {
        return summary;
    }

    /**
     * Get the collection of all the TextContentTranslations of the catalog
     *
     * @return the collection
     */
    public Map<String, TextContentTranslations> getTextContentTranslations() {
        return textContentTranslations;
    }

    /**
     * Get the collection of all the TextContents of the catalog
     *
     * @return the collection
     */
    public Map<String, TextContents> getTextContents() {
        return textContents;
    }

    /**
     * Get the collection of all the Transportations of the catalog
     *
     * @return the collection
     */
    public Map<String, Transportations> getTransportations() {
        return transportations;
    }

    public List<Transportations> getTransportationsSequenceOrdered() {
        SortedArrayList<Transportations> list = new SortedArrayList<Transportations>();
        for (Map.Entry<String, Transportations> currentEntry : transportations.entrySet()) {
            list.insertSorted(currentEntry.getValue());
        }
        return list;
    }

    /**
     * Get the collection of all the Tutorials of the catalog
     *
     * @return the collection
     */
    public Map<String, Tutorials> getTutorials() {
        return tutorials;
    }

    /**
     * Get the collection of all the Tutorials of the catalog
     * organized in a sequence ordered List
     *
     * @return the ordered List
     */
    public List<Tutorials> getTutorialsSequenceOrdered() {
        SortedArrayList<Tutorials> list = new SortedArrayList<Tutorials>();
        for (Map.Entry<String, Tutorials> currentEntry : tutorials.entrySet()) {
            list.insertSorted(currentEntry.getValue());
        }
        return list;
    }

    /**
     * Get the collection of all the Video Translations of the catalog
     *
     * @return the collection
     */
    public Map<String, VideoTranslations> getVideoTranslations() {
        return videoTranslations;
    }

    /**
     * Get the collection of all the Videos of the catalog
     *
     * @return the collection
     */
    public Map<String, Videos> getVideos() {
        return videos;
    }

    /**
     * Get the collection of all the Waterfalls of the catalog
     *
     * @return the collection
     */
    public Map<String, Waterfalls> getWaterfalls() {
        return waterfalls;
    }

    /**
     * Get the collection of all the Waterfalls of the catalog
     * organized in a sequence ordered List
     *
     * @return the ordered List
     */
    public List<Waterfalls> getWaterfallsSequenceOrdered() {
        SortedArrayList<Waterfalls> list = new SortedArrayList<Waterfalls>();
        for (Map.Entry<String, Waterfalls> currentEntry : waterfalls.entrySet()) {
            list.insertSorted(currentEntry.getValue());
        }
        return list;
    }

    /**
     * Get the collection of all the Wineries of the catalog
     *
     * @return the collection
     */
    public Map<String, Wineries> getWineries() {
        return wineries;
    }

    /**
     * Get the collection of all the Wineries of the catalog
     * organized in a sequence ordered List
     *
     * @return the ordered List
     */
    public List<Wineries> getWineriesSequenceOrdered() {
        SortedArrayList<Wineries> list = new SortedArrayList<Wineries>();
        for (Map.Entry<String, Wineries> currentEntry : wineries.entrySet()) {
            list.insertSorted(currentEntry.getValue());
        }
        return list;
    }

    /**
     * Inspect the current catalog in order to update the offline availability of its multimedia and to find
     * those elements which have the forceDwl flag set and whose multimedia is not available offline.
     * Local multimedia files which are not needed anymore are deleted.
     *
     * @return the calculated missing objects HashSet
     */
    public HashSet<Object> inspectMissingLocalMultimedia() {

        // Media lives in three subfolders of the app's private files directory: img, vid and aud.
        String absolutePath = AppController.getInstance().getApplicationContext().getFilesDir().getAbsolutePath();
        String picturesLocalPrefix = absolutePath + "/img";
        String videosLocalPrefix = absolutePath + "/vid";
        String audiosLocalPrefix = absolutePath + "/aud";
        // Objects returned to the caller: forced-download media whose file is missing.
        HashSet<Object> objectsList = new HashSet<Object>();
        // Keys of media that must stay on disk; every local file not matched by one of them is
        // deleted at the end.
        HashSet<String> objectsMultimedia = new HashSet<String>();
        File localPathForMultimedia;
        // File path to the objects whose file exists, so their status can be refreshed if that
        // file gets deleted.
        HashMap<String, HashSet<Object>> multimediaMap = new HashMap<String, HashSet<Object>>();
        HashSet<Object> multimediaBeneathThem;
        boolean media_exists_locally;
        Integer downloadStatus;

        // Check the root areas
        for (RootAreas r : rootAreas.values()) {

            // updateMultimediaBound is called first so getMultimediaBound reflects the root area's
            // current content.
            r.updateMultimediaBound();
            AppController.getInstance();
            // With && binding tighter than ||, the test reads null || (not 1 and not 2): only
            // statuses 1 and 2 contribute multimedia to the keep set, and a root area with no
            // recorded status contributes nothing.
            downloadStatus = AppController.getRootAreaDownloadStatus().getStatus(r.getKey());
            if (downloadStatus == null || downloadStatus != 1 && downloadStatus != 2) {
                continue;
            }

            // Bound multimedia keys of such root areas are kept even when no forceDwl flag is set.
            for (String multimediaKey : r.getMultimediaBound()) {
                objectsMultimedia.add(multimediaKey);
            }

        }

        for (Pictures p : pictures.values()) {

            // A picture with no path or a non-positive size gets status 3 and is not added to the
            // keep set by this loop, even when forceDwl is set.
            if (p.getFilepath() == null || p.getFilesize() <= 0) {
                p.setAvlOffline(3);
                continue;
            }

            localPathForMultimedia = new File(picturesLocalPrefix + "/" + p.getFilepath());
            media_exists_locally = localPathForMultimedia.exists();
            // Forced pictures are kept on disk whether or not the file exists yet.
            if (p.getForceDwl()) {
                objectsMultimedia.add(p.getKey());
            }

            // Missing file: status 3, and a forced picture is also returned so the caller can
            // fetch it.
            if (!media_exists_locally) {
                p.setAvlOffline(3);
                if (p.getForceDwl()) {
                    objectsList.add(p);
                }
            } else if (media_exists_locally) {
                // Keep track of the local filepath, to update the object when the file gets deleted
                p.setAvlOffline(1);
                // Several objects can share one file path, so each path maps to a set.
                multimediaBeneathThem = multimediaMap.get(p.getFilepath());
                if (multimediaBeneathThem == null) {
                    multimediaBeneathThem = new HashSet<Object>();
                }
                multimediaBeneathThem.add(p);
                multimediaMap.put(p.getFilepath(), multimediaBeneathThem);
            } else {
                p.setAvlOffline(2);
                if (p.getForceDwl()) {
                    objectsList.add(p);
                }
            }

        }

        for (Videos vids : videos.values()) {

            // A forced video's key is kept even if none of its translations resolves.
            if (vids.getForceDwl()) {
                objectsMultimedia.add(vids.getKey());
            }

            // Values of the translation key map are VideoTranslations keys; keys with no stored
            // translation are skipped.
            for (String vidKey : vids.getVideoTranslationKeys().values()) {

                VideoTranslations v = videoTranslations.get(vidKey);
                if (v == null) {
                    continue;
                }

                // A translation without a path or size gets status 3 and is left out of the later
                // steps.
                if (v.getFilepath() == null || v.getFilesize() <= 0) {
                    v.setAvlOffline(3);
                    continue;
                }

                localPathForMultimedia = new File(videosLocalPrefix + "/" + v.getFilepath());

                media_exists_locally = localPathForMultimedia.exists();

                // The parent video's key is kept when forced or when bound to a root entity with a
                // download requested; files are matched to videos through that parent key.
                if (vids.getForceDwl() || vids.boundToRootEntityWithDownloadRequested()) {
                    objectsMultimedia.add(vids.getKey());
                }

                if (!media_exists_locally) {
                    v.setAvlOffline(3);
                    // For a missing forced translation the parent Videos object is returned, not
                    // the translation.
                    if (vids.getForceDwl()) {
                        objectsList.add(vids);
                    }
                } else if (media_exists_locally) {
                    v.setAvlOffline(1);
                    multimediaBeneathThem = multimediaMap.get(v.getFilepath());
                    if (multimediaBeneathThem == null) {
                        multimediaBeneathThem = new HashSet<Object>();
                    }
                    multimediaBeneathThem.add(v);
                    multimediaMap.put(v.getFilepath(), multimediaBeneathThem);
                } else {
                    v.setAvlOffline(2);
                    if (vids.getForceDwl()) {
                        objectsList.add(v);
                    }
                }

            }

        }

        // Audios follow the same steps as videos, with AudioTranslations and the aud folder.
        for (Audios a : audios.values()) {

            if (a.getForceDwl()) {
                objectsMultimedia.add(a.getKey());
            }

            for (String k : a.getAudioTranslationKeys().values()) {

                AudioTranslations aud = audioTranslations.get(k);
                if (aud == null) {
                    continue;
                }

                if (aud.getFilepath() == null || aud.getFilesize() <= 0) {
                    aud.setAvlOffline(3);
                    continue;
                }

                localPathForMultimedia = new File(audiosLocalPrefix + "/" + aud.getFilepath());
                media_exists_locally = localPathForMultimedia.exists();
                if (a.getForceDwl() || a.boundToRootEntityWithDownloadRequested()) {
                    objectsMultimedia.add(a.getKey());
                }

                if (!media_exists_locally) {
                    aud.setAvlOffline(3);
                    if (a.getForceDwl()) {
                        // Again the parent Audios object is returned for a missing forced
                        // translation.
                        objectsList.add(a);
                    }
                } else if (media_exists_locally) {
                    aud.setAvlOffline(1);
                    multimediaBeneathThem = multimediaMap.get(aud.getFilepath());
                    if (multimediaBeneathThem == null) {
                        multimediaBeneathThem = new HashSet<Object>();
                    }
                    multimediaBeneathThem.add(aud);
                    multimediaMap.put(aud.getFilepath(), multimediaBeneathThem);
                } else {
                    aud.setAvlOffline(2);
                    if (a.getForceDwl()) {
                        objectsList.add(aud);
                    }
                }

            }

        }

        // Inspect the current pictures files stored locally
        File file;
        // File.list returns null when the folder does not exist or cannot be read; the list then
        // stays null and no file of that kind is deleted.
        String[] picturesDir = new File(picturesLocalPrefix).list();
        List<String> picturesLocalyPresent = null;
        if (picturesDir != null) {
            // Copied into an ArrayList because the fixed-size list from Arrays.asList throws
            // UnsupportedOperationException on remove.
            picturesLocalyPresent = new ArrayList<String>(Arrays.asList(picturesDir));
        }

        // Inspect the current videos files stored locally
        String[] videosDir = new File(videosLocalPrefix).list();
        List<String> videosLocalyPresent = null;
        if (videosDir != null) {
            videosLocalyPresent = new ArrayList<String>(Arrays.asList(videosDir));
        }

        // Inspect the current audios files stored locally
        String[] audiosDir = new File(audiosLocalPrefix).list();
        List<String> audiosLocalyPresent = null;
        if (audiosDir != null) {
            audiosLocalyPresent = new ArrayList<String>(Arrays.asList(audiosDir));
        }

        // Each kept key strikes its file name off the matching local list, so whatever is left
        // afterwards has no object keeping it.
        for (String key : objectsMultimedia) {

            // Keys shorter than three characters cannot carry a prefix and are ignored.
            if (key.length() < 3) {
                continue;
            }

            String objectPrefix = key.substring(0, 3);
            String mediaFilename;

            // Only pic, vid and aud prefixes matter; other bound keys leave the local lists
            // unchanged.
            if (objectPrefix.equals("pic")) {
                if (picturesLocalyPresent == null) {
                    continue;
                }
                // The file name comes from idFromKey on the stored object; List.remove(Object)
                // drops only the first equal name and does nothing if the name is absent.
                mediaFilename = pictures.get(key).idFromKey();
                picturesLocalyPresent.remove(mediaFilename);
            } else if (objectPrefix.equals("vid")) {
                if (videosLocalyPresent == null) {
                    continue;
                }
                mediaFilename = videos.get(key).idFromKey();
                videosLocalyPresent.remove(mediaFilename);
            } else if (objectPrefix.equals("aud") && audiosLocalyPresent != null) {
                mediaFilename = audios.get(key).idFromKey();
                audiosLocalyPresent.remove(mediaFilename);
            }

        }

        // All the multimedia files which remained still into these arrays must be deleted:
        // these files have no corresponding object within the objectsMultimedia set.
        // Below, each multimedia file is deleted, and the offline status of each bound object is updated
        if (picturesLocalyPresent != null) {
            // Every name left is deleted; only after a successful delete are the objects tracked
            // for that name re-checked, which updates their offline status from the now-missing
            // file.
            for (String mediaId : picturesLocalyPresent) {
                file = new File(picturesLocalPrefix + "/" + mediaId);
                if (file.delete()) {
                    // The lookup uses the directory entry name while multimediaMap is keyed by
                    // each object's file path, so tracked objects are found only when that path is
                    // a bare file name.
                    updateMultimediaOfflineStatusForElements(multimediaMap.get(mediaId));
                }
            }
        }

        if (videosLocalyPresent != null) {
            for (String mediaId : videosLocalyPresent) {
                file = new File(videosLocalPrefix + "/" + mediaId);
                if (file.delete()) {
                    updateMultimediaOfflineStatusForElements(multimediaMap.get(mediaId));
                }
            }
        }

        if (audiosLocalyPresent != null) {
            for (String mediaId : audiosLocalyPresent) {
                file = new File(audiosLocalPrefix + "/" + mediaId);
                if (file.delete()) {
                    updateMultimediaOfflineStatusForElements(multimediaMap.get(mediaId));
                }
            }
        }

        // Holds Pictures, Videos and Audios objects; it is empty when no forced media is missing.
        return objectsList;
    }

    /**
     * Load the dictionaries of the catalog, which will be used for a quicker access to their entries
     */
    public void loadDictionaries() {

        // Code maps are filled by put without being cleared first; when two fragments share a
        // code, whichever the ConcurrentHashMap iteration reaches last stays.
        for (Fragments fr : fragments.values()) {
            // HashMap accepts a null code, so fragments without a code share one null entry.
            fragmentsByCode.put(fr.getCode(), fr);
        }

        for (Popovers pop : popovers.values()) {
            popoversByCode.put(pop.getCode(), pop);
        }

        for (Socials s : socials.values()) {
            socialsByCode.put(s.getCode(), s);
        }

        for (ExternalLinksPages ep : externalLinksPages.values()) {
            externalLinksPagesByCode.put(ep.getCode(), ep);
        }

        // Group maps are cleared first, then rebuilt from the sequence-ordered list, so each group
        // list keeps sequence order.
        this.wineriesByGroupAndSequenceOrdered.clear();
        for (Wineries r : getWineriesSequenceOrdered()) {
            String group = r.getGroup();
            // Wineries without a group are left out of every group.
            if (group == null) {
                continue;
            }
            // A group's list is created the first time one of its members appears.
            if (wineriesByGroupAndSequenceOrdered.get(group) == null) {
                ArrayList<Wineries> l = new ArrayList<Wineries>();
                wineriesByGroupAndSequenceOrdered.put(group, l);
            }
            wineriesByGroupAndSequenceOrdered.get(group).add(r);
        }

        // Breweries, cheeseries, distilleries and museums are grouped the same way from their own
        // sequence-ordered lists.
        this.breweriesByGroupAndSequenceOrdered.clear();
        for (Breweries r : getBreweriesSequenceOrdered()) {
            String group = r.getGroup();
            if (group == null) {
                continue;
            }
            if (breweriesByGroupAndSequenceOrdered.get(group) == null) {
                ArrayList<Breweries> l = new ArrayList<Breweries>();
                breweriesByGroupAndSequenceOrdered.put(group, l);
            }
            breweriesByGroupAndSequenceOrdered.get(group).add(r);
        }

        this.cheeseriesByGroupAndSequenceOrdered.clear();
        for (Cheeseries r : getCheeseriesSequenceOrdered()) {
            String group = r.getGroup();
            if (group == null) {
                continue;
            }
            if (cheeseriesByGroupAndSequenceOrdered.get(group) == null) {
                ArrayList<Cheeseries> l = new ArrayList<Cheeseries>();
                cheeseriesByGroupAndSequenceOrdered.put(group, l);
            }
            cheeseriesByGroupAndSequenceOrdered.get(group).add(r);
        }

        this.distilleriesByGroupAndSequenceOrdered.clear();
        for (Distilleries r : getDistilleriesSequenceOrdered()) {
            String group = r.getGroup();
            if (group == null) {
                continue;
            }
            if (distilleriesByGroupAndSequenceOrdered.get(group) == null) {
                ArrayList<Distilleries> l = new ArrayList<Distilleries>();
                distilleriesByGroupAndSequenceOrdered.put(group, l);
            }
            distilleriesByGroupAndSequenceOrdered.get(group).add(r);
        }

        this.museumsByGroupAndSequenceOrdered.clear();
        for (Museums r : getMuseumsSequenceOrdered()) {
            String group = r.getGroup();
            if (group == null) {
                continue;
            }
            if (museumsByGroupAndSequenceOrdered.get(group) == null) {
                ArrayList<Museums> l = new ArrayList<Museums>();
                museumsByGroupAndSequenceOrdered.put(group, l);
            }
            museumsByGroupAndSequenceOrdered.get(group).add(r);
        }

    }

    /**
     * LoadOrderedArrays fills the destinations, services, activities and entities indexed by root areas,
     * following the order of the keys listed in each root area
     */
    public void loadOrderedArrays() {

        // The key indexes are cleared once for the whole run, so each holds the elements of every
        // root area; the per-root-area maps are overwritten by put.
        entitiesByKeys.clear();
        destinationsByKeys.clear();
        servicesByKeys.clear();
        activitiesByKeys.clear();
        List<SensibleLocationsBase> destinationsList;
        List<String> destinationsKeysToFill;

        // Created once before the loop, so it accumulates entities from every root area visited so
        // far.
        List<SensibleLocationsBase> allEntities = new ArrayList<SensibleLocationsBase>();

        // Root areas are visited in ConcurrentHashMap iteration order, which is unspecified; that
        // order decides positions in the accumulated entity list.
        for (RootAreas r : rootAreas.values()) {

            // Destinations
            destinationsList = new ArrayList<SensibleLocationsBase>();
            // A root area's destination key order becomes the order of its destination list.
            destinationsKeysToFill = r.getDestinationKeys();

            if (destinationsKeysToFill != null) {

                for (String k : destinationsKeysToFill) {

                    // Keys shorter than three characters cannot carry a type prefix.
                    if (k.length() < 3) {
                        continue;
                    }

                    String objectPrefix = k.substring(0, 3);

                    // Keys starting with three underscores are skipped before the type test.
                    if (objectPrefix.equals("___")) {
                        continue;
                    }

                    // Only wnr, brw, che, dis, mus, prk and wat keys count as destinations; other
                    // keys in this list are ignored.
                    if (objectPrefix.equals("wnr")) {

                        Wineries element = wineries.get(k);
                        // A key with no stored element is skipped, so a root area can list keys
                        // whose elements are not in the catalog.
                        if (element != null) {
                            destinationsByKeys.put(k, element);
                            entitiesByKeys.put(k, element);
                            // Removing before adding moves a repeated element to the end instead
                            // of duplicating it: keys A, B, A give the list B, A.
                            destinationsList.remove(element);
                            destinationsList.add(element);
                            // The same move happens in the accumulated entity list, so an element
                            // referenced by several root areas ends where its last reference put
                            // it.
                            allEntities.remove(element);
                            allEntities.add(element);
                        }

                    } else if (objectPrefix.equals("brw")) {

                        Breweries element = breweries.get(k);
                        if (element != null) {
                            destinationsByKeys.put(k, element);
                            entitiesByKeys.put(k, element);
                            destinationsList.remove(element);
                            destinationsList.add(element);
                            allEntities.remove(element);
                            allEntities.add(element);
                        }

                    } else if (objectPrefix.equals("che")) {

                        Cheeseries element = cheeseries.get(k);
                        if (element != null) {
                            destinationsByKeys.put(k, element);
                            entitiesByKeys.put(k, element);
                            destinationsList.remove(element);
                            destinationsList.add(element);
                            allEntities.remove(element);
                            allEntities.add(element);
                        }

                    } else if (objectPrefix.equals("dis")) {

                        Distilleries element = distilleries.get(k);
                        if (element != null) {
                            destinationsByKeys.put(k, element);
                            entitiesByKeys.put(k, element);
                            destinationsList.remove(element);
                            destinationsList.add(element);
                            allEntities.remove(element);
                            allEntities.add(element);
                        }

                    } else if (objectPrefix.equals("mus")) {

                        Museums element = museums.get(k);
                        if (element != null) {
                            destinationsByKeys.put(k, element);
                            entitiesByKeys.put(k, element);
                            destinationsList.remove(element);
                            destinationsList.add(element);
                            allEntities.remove(element);
                            allEntities.add(element);
                        }

                    } else if (objectPrefix.equals("prk")) {

                        Parks element = parks.get(k);
                        if (element != null) {
                            destinationsByKeys.put(k, element);
                            entitiesByKeys.put(k, element);
                            destinationsList.remove(element);
                            destinationsList.add(element);
                            allEntities.remove(element);
                            allEntities.add(element);
                        }

                    } else if (objectPrefix.equals("wat")) {

                        Waterfalls element = waterfalls.get(k);
                        if (element != null) {
                            destinationsByKeys.put(k, element);
                            entitiesByKeys.put(k, element);
                            destinationsList.remove(element);
                            destinationsList.add(element);
                            allEntities.remove(element);
                            allEntities.add(element);
                        }

                    }

                }

            }
            destinationsByRootAreaArrays.put(r.getKey(), destinationsList);

            // Services
            List<SensibleLocationsBase> servicesList = new ArrayList<SensibleLocationsBase>();
            // Service keys follow the same rules, with tra, bre and fgu as the accepted prefixes.
            List<String> servicesKeysToFill = r.getServiceKeys();
            if (servicesKeysToFill != null) {

                for (String k : servicesKeysToFill) {

                    if (k.length() < 3) {
                        continue;
                    }

                    String objectPrefix = k.substring(0, 3);

                    if (objectPrefix.equals("___")) {
                        continue;
                    }

                    if (objectPrefix.equals("tra")) {

                        Transportations element = transportations.get(k);
                        if (element != null) {
                            servicesByKeys.put(k, element);
                            entitiesByKeys.put(k, element);
                            servicesList.remove(element);
                            servicesList.add(element);
                            allEntities.remove(element);
                            allEntities.add(element);
                        }

                    } else if (objectPrefix.equals("bre")) {

                        BoatRentals element = boatRentals.get(k);
                        if (element != null) {
                            servicesByKeys.put(k, element);
                            entitiesByKeys.put(k, element);
                            servicesList.remove(element);
                            servicesList.add(element);
                            allEntities.remove(element);
                            allEntities.add(element);
                        }

                    } else if (objectPrefix.equals("fgu")) {

                        FishingGuides element = fishingGuides.get(k);
                        if (element != null) {
                            servicesByKeys.put(k, element);
                            entitiesByKeys.put(k, element);
                            servicesList.remove(element);
                            servicesList.add(element);
                            allEntities.remove(element);
                            allEntities.add(element);
                        }

                    }

                }

            }
            servicesByRootAreaArrays.put(r.getKey(), servicesList);

            // Activities
            List<SensibleLocationsBase> activitiesList = new ArrayList<SensibleLocationsBase>();
            // Activity keys accept the bto, hik and out prefixes.
            List<String> activitiesKeysToFill = r.getActivityKeys();
            if (activitiesKeysToFill != null) {

                for (String k : activitiesKeysToFill) {

                    if (k.length() < 3) {
                        continue;
                    }

                    String objectPrefix = k.substring(0, 3);

                    if (objectPrefix.equals("___")) {
                        continue;
                    }

                    if (objectPrefix.equals("bto")) {

                        BoatTours element = boatTours.get(k);
                        if (element != null) {
                            activitiesByKeys.put(k, element);
                            entitiesByKeys.put(k, element);
                            activitiesList.remove(element);
                            activitiesList.add(element);
                            allEntities.remove(element);
                            allEntities.add(element);
                        }

                    } else if (objectPrefix.equals("hik")) {

                        Hikes element = hikes.get(k);
                        if (element != null) {
                            activitiesByKeys.put(k, element);
                            entitiesByKeys.put(k, element);
                            activitiesList.remove(element);
                            activitiesList.add(element);
                            allEntities.remove(element);
                            allEntities.add(element);
                        }

                    } else if (objectPrefix.equals("out")) {

                        Outdoors element = outdoors.get(k);
                        if (element != null) {
                            activitiesByKeys.put(k, element);
                            entitiesByKeys.put(k, element);
                            activitiesList.remove(element);
                            activitiesList.add(element);
                            allEntities.remove(element);
                            allEntities.add(element);
                        }

                    }

                }

            }
            activitiesByRootAreaArrays.put(r.getKey(), activitiesList);

            entitiesByRootAreaArrays.put(r.getKey(), allEntities);

            // entityTypesByClassNames is cleared and rebuilt from entityTypes on every pass of the
            // loop, so it is filled only when at least one root area exists; with duplicate class
            // names the last one iterated stays.
            entityTypesByClassNames.clear();
            for (EntityTypes e : entityTypes.values()) {
                entityTypesByClassNames.put(e.getClassNamePl(), e);
            }

        }

    }

    /**
     * regenerateSensibleLocations method refresh all the map of sensible locations
     * generated for a quicker access through the key and type of each element
     */
    public void regenerateSensibleLocations() {

        // A new map is assigned rather than the old one cleared, so a map obtained earlier through
        // getSensibleLocations keeps its previous content.
        sensibleLocations = new HashMap<String, SensiblePoint>();
        String index;
        SensiblePoint element;

        for (Map.Entry<String, Wineries> currentEntry : wineries.entrySet()) {

            Wineries currentElement = currentEntry.getValue();

            // Both coordinates must be strictly positive; an element at latitude 45.1 and
            // longitude -7.6, or with a zero coordinate, gets no point.
            if (currentElement.getLatitude() > 0 && currentElement.getLongitude() > 0) {

                element = new SensiblePoint();
                // The point's own coordinate object is filled in and then set back on the point.
                LocationCoordinate coordinate = element.getLocation2d();
                coordinate.latitude = currentElement.getLatitude();
                coordinate.longitude = currentElement.getLongitude();
                element.setLocation2d(coordinate);
                // Each collection uses its own type number, here 2, so the index keeps points
                // apart even if two collections share a key.
                element.setType(2);
                element.setKey(currentElement.getKey());
                element.setName(currentElement.getName());

                // Index format: a key "abc" with type 2 becomes "abc_2"; a later winery with the
                // same key replaces the earlier point.
                index = String.format("%s_%d", element.getKey(), element.getType());
                sensibleLocations.put(index, element);
            }

        }

        for (Map.Entry<String, Breweries> currentEntry : breweries.entrySet()) {

            Breweries currentElement = currentEntry.getValue();

            if (currentElement.getLatitude() > 0 && currentElement.getLongitude() > 0) {

                element = new SensiblePoint();
                LocationCoordinate coordinate = element.getLocation2d();
                coordinate.latitude = currentElement.getLatitude();
                coordinate.longitude = currentElement.getLongitude();
                element.setLocation2d(coordinate);
                // Breweries use type 3, then cheeseries 4, distilleries 5, museums 6 and parks 7
                // in the blocks that follow.
                element.setType(3);
                element.setKey(currentElement.getKey());
                element.setName(currentElement.getName());

                index = String.format("%s_%d", element.getKey(), element.getType());
                sensibleLocations.put(index, element);
            }

        }

        for (Map.Entry<String, Cheeseries> currentEntry : cheeseries.entrySet()) {

            Cheeseries currentElement = currentEntry.getValue();

            if (currentElement.getLatitude() > 0 && currentElement.getLongitude() > 0) {

                element = new SensiblePoint();
                LocationCoordinate coordinate = element.getLocation2d();
                coordinate.latitude = currentElement.getLatitude();
                coordinate.longitude = currentElement.getLongitude();
                element.setLocation2d(coordinate);
                element.setType(4);
                element.setKey(currentElement.getKey());
                element.setName(currentElement.getName());

                index = String.format("%s_%d", element.getKey(), element.getType());
                sensibleLocations.put(index, element);
            }

        }

        for (Map.Entry<String, Distilleries> currentEntry : distilleries.entrySet()) {

            Distilleries currentElement = currentEntry.getValue();

            if (currentElement.getLatitude() > 0 && currentElement.getLongitude() > 0) {

                element = new SensiblePoint();
                LocationCoordinate coordinate = element.getLocation2d();
                coordinate.latitude = currentElement.getLatitude();
                coordinate.longitude = currentElement.getLongitude();
                element.setLocation2d(coordinate);
                element.setType(5);
                element.setKey(currentElement.getKey());
                element.setName(currentElement.getName());

                index = String.format("%s_%d", element.getKey(), element.getType());
                sensibleLocations.put(index, element);
            }

        }

        for (Map.Entry<String, Museums> currentEntry : museums.entrySet()) {

            Museums currentElement = currentEntry.getValue();

            if (currentElement.getLatitude() > 0 && currentElement.getLongitude() > 0) {

                element = new SensiblePoint();
                LocationCoordinate coordinate = element.getLocation2d();
                coordinate.latitude = currentElement.getLatitude();
                coordinate.longitude = currentElement.getLongitude();
                element.setLocation2d(coordinate);
                element.setType(6);
                element.setKey(currentElement.getKey());
                element.setName(currentElement.getName());

                index = String.format("%s_%d", element.getKey(), element.getType());
                sensibleLocations.put(index, element);
            }

        }

        for (Map.Entry<String, Parks> currentEntry : parks.entrySet()) {

            Parks currentElement = currentEntry.getValue();

            if (currentElement.getLatitude() > 0 && currentElement.getLongitude() > 0) {

                element = new SensiblePoint();
                LocationCoordinate coordinate = element.getLocation2d();
                coordinate.latitude = currentElement.getLatitude();
                coordinate.longitude = currentElement.getLongitude();
                element.setLocation2d(coordinate);
                element.setType(7);
                element.setKey(currentElement.getKey());
                element.setName(currentElement.getName());

                index = String.format("%s_%d", element.getKey(), element.getType());
                sensibleLocations.put(index, element);
            }

        }

        for (Map.Entry<String, Waterfalls> currentEntry : waterfalls.entrySet()) {

            Waterfalls currentElement = currentEntry.getValue();

            if (currentElement.getLatitude() > 0 && currentElement.getLongitude() > 0) {

                element = new SensiblePoint();
                LocationCoordinate coordinate = element.getLocation2d();
                coordinate.latitude = currentElement.getLatitude();
                coordinate.longitude = currentElement.getLongitude();
                element.setLocation2d(coordinate);
                // Waterfalls use 8, followed by the services: transportations 9, boat rentals 10
                // and fishing guides 11.
                element.setType(8);
                element.setKey(currentElement.getKey());
                element.setName(currentElement.getName());

                index = String.format("%s_%d", element.getKey(), element.getType());
                sensibleLocations.put(index, element);
            }

        }

        for (Map.Entry<String, Transportations> currentEntry : transportations.entrySet()) {

            Transportations currentElement = currentEntry.getValue();

            if (currentElement.getLatitude() > 0 && currentElement.getLongitude() > 0) {

                element = new SensiblePoint();
                LocationCoordinate coordinate = element.getLocation2d();
                coordinate.latitude = currentElement.getLatitude();
                coordinate.longitude = currentElement.getLongitude();
                element.setLocation2d(coordinate);
                element.setType(9);
                element.setKey(currentElement.getKey());
                element.setName(currentElement.getName());

                index = String.format("%s_%d", element.getKey(), element.getType());
                sensibleLocations.put(index, element);
            }

        }

        for (Map.Entry<String, BoatRentals> currentEntry : boatRentals.entrySet()) {

            BoatRentals currentElement = currentEntry.getValue();

            if (currentElement.getLatitude() > 0 && currentElement.getLongitude() > 0) {

                element = new SensiblePoint();
                LocationCoordinate coordinate = element.getLocation2d();
                coordinate.latitude = currentElement.getLatitude();
                coordinate.longitude = currentElement.getLongitude();
                element.setLocation2d(coordinate);
                element.setType(10);
                element.setKey(currentElement.getKey());
                element.setName(currentElement.getName());

                index = String.format("%s_%d", element.getKey(), element.getType());
                sensibleLocations.put(index, element);
            }

        }

        for (Map.Entry<String, FishingGuides> currentEntry : fishingGuides.entrySet()) {

            FishingGuides currentElement = currentEntry.getValue();

            if (currentElement.getLatitude() > 0 && currentElement.getLongitude() > 0) {

                element = new SensiblePoint();
                LocationCoordinate coordinate = element.getLocation2d();
                coordinate.latitude = currentElement.getLatitude();
                coordinate.longitude = currentElement.getLongitude();
                element.setLocation2d(coordinate);
                element.setType(11);
                element.setKey(currentElement.getKey());
                element.setName(currentElement.getName());

                index = String.format("%s_%d", element.getKey(), element.getType());
                sensibleLocations.put(index, element);
            }

        }

        for (Map.Entry<String, BoatTours> currentEntry : boatTours.entrySet()) {

            BoatTours currentElement = currentEntry.getValue();

            if (currentElement.getLatitude() > 0 && currentElement.getLongitude() > 0) {

                element = new SensiblePoint();
                LocationCoordinate coordinate = element.getLocation2d();
                coordinate.latitude = currentElement.getLatitude();
                coordinate.longitude = currentElement.getLongitude();
                element.setLocation2d(coordinate);
                // The activities continue the numbering with boat tours 12, hikes 13 and outdoors
                // 14.
                element.setType(12);
                element.setKey(currentElement.getKey());
                element.setName(currentElement.getName());

                index = String.format("%s_%d", element.getKey(), element.getType());
                sensibleLocations.put(index, element);
            }

        }

        for (Map.Entry<String, Hikes> currentEntry : hikes.entrySet()) {

            Hikes currentElement = currentEntry.getValue();

            if (currentElement.getLatitude() > 0 && currentElement.getLongitude() > 0) {

                element = new SensiblePoint();
                LocationCoordinate coordinate = element.getLocation2d();
                coordinate.latitude = currentElement.getLatitude();
                coordinate.longitude = currentElement.getLongitude();
                element.setLocation2d(coordinate);
                element.setType(13);
                element.setKey(currentElement.getKey());
                element.setName(currentElement.getName());

                index = String.format("%s_%d", element.getKey(), element.getType());
                sensibleLocations.put(index, element);
            }

        }

        for (Map.Entry<String, Outdoors> currentEntry : outdoors.entrySet()) {

            Outdoors currentElement = currentEntry.getValue();

            if (currentElement.getLatitude() > 0 && currentElement.getLongitude() > 0) {

                element = new SensiblePoint();
                LocationCoordinate coordinate = element.getLocation2d();
                coordinate.latitude = currentElement.getLatitude();
                coordinate.longitude = currentElement.getLongitude();
                element.setLocation2d(coordinate);
                element.setType(14);
                element.setKey(currentElement.getKey());
                element.setName(currentElement.getName());

                index = String.format("%s_%d", element.getKey(), element.getType());
                sensibleLocations.put(index, element);
            }

        }

    }

    /**
     * Resync the summary by scanning them and counting each element as well as retrieving the latest single object update
     */
    public void resyncSummary() {

        // Both start at 0, so an empty catalog reports lastUpdate 0 and zero elements.
        double latestUpdate = 0;
        int elements = 0;

        for (Wineries r : wineries.values()) {
            // Every element of every type counts once.
            elements++;
            // Keeps the largest lastUpdate seen across all types.
            if (r.getLastUpdate() > latestUpdate) {
                latestUpdate = r.getLastUpdate();
            }
        }

        for (Breweries r : breweries.values()) {
            elements++;
            if (r.getLastUpdate() > latestUpdate) {
                latestUpdate = r.getLastUpdate();
            }
        }

        for (Cheeseries r : cheeseries.values()) {
            elements++;
            if (r.getLastUpdate() > latestUpdate) {
                latestUpdate = r.getLastUpdate();
            }
        }

        for (Distilleries r : distilleries.values()) {
            elements++;
            if (r.getLastUpdate() > latestUpdate) {
                latestUpdate = r.getLastUpdate();
            }
        }

        for (Museums r : museums.values()) {
            elements++;
            if (r.getLastUpdate() > latestUpdate) {
                latestUpdate = r.getLastUpdate();
            }
        }

        for (Parks r : parks.values()) {
            elements++;
            if (r.getLastUpdate() > latestUpdate) {
                latestUpdate = r.getLastUpdate();
            }
        }

        for (Waterfalls r : waterfalls.values()) {
            elements++;
            if (r.getLastUpdate() > latestUpdate) {
                latestUpdate = r.getLastUpdate();
            }
        }

        for (Transportations r : transportations.values()) {
            elements++;
            if (r.getLastUpdate() > latestUpdate) {
                latestUpdate = r.getLastUpdate();
            }
        }

        for (BoatRentals r : boatRentals.values()) {
            elements++;
            if (r.getLastUpdate() > latestUpdate) {
                latestUpdate = r.getLastUpdate();
            }
        }

        for (FishingGuides r : fishingGuides.values()) {
            elements++;
            if (r.getLastUpdate() > latestUpdate) {
                latestUpdate = r.getLastUpdate();
            }
        }

        for (BoatTours r : boatTours.values()) {
            elements++;
            if (r.getLastUpdate() > latestUpdate) {
                latestUpdate = r.getLastUpdate();
            }
        }

        for (Hikes r : hikes.values()) {
            elements++;
            if (r.getLastUpdate() > latestUpdate) {
                latestUpdate = r.getLastUpdate();
            }
        }

        for (Outdoors r : outdoors.values()) {
            elements++;
            if (r.getLastUpdate() > latestUpdate) {
                latestUpdate = r.getLastUpdate();
            }
        }

        for (Regions r : regions.values()) {
            elements++;
            if (r.getLastUpdate() > latestUpdate) {
                latestUpdate = r.getLastUpdate();
            }
        }

        for (Amenities r : amenities.values()) {
            elements++;
            if (r.getLastUpdate() > latestUpdate) {
                latestUpdate = r.getLastUpdate();
            }
        }

        for (Specialties r : specialties.values()) {
            elements++;
            if (r.getLastUpdate() > latestUpdate) {
                latestUpdate = r.getLastUpdate();
            }
        }

        for (Discounts r : discounts.values()) {
            elements++;
            if (r.getLastUpdate() > latestUpdate) {
                latestUpdate = r.getLastUpdate();
            }
        }

        for (CardEditions r : cardEditions.values()) {
            elements++;
            if (r.getLastUpdate() > latestUpdate) {
                latestUpdate = r.getLastUpdate();
            }
        }

        for (Cards r : cards.values()) {
            elements++;
            if (r.getLastUpdate() > latestUpdate) {
                latestUpdate = r.getLastUpdate();
            }
        }

        for (Events r : events.values()) {
            elements++;
            if (r.getLastUpdate() > latestUpdate) {
                latestUpdate = r.getLastUpdate();
            }
        }

        for (EventCategories r : eventCategories.values()) {
            elements++;
            if (r.getLastUpdate() > latestUpdate) {
                latestUpdate = r.getLastUpdate();
            }
        }

        for (StringContents r : stringContents.values()) {
            elements++;
            if (r.getLastUpdate() > latestUpdate) {
                latestUpdate = r.getLastUpdate();
            }
        }

        for (StringContentTranslations r : stringContentTranslations.values()) {
            elements++;
            if (r.getLastUpdate() > latestUpdate) {
                latestUpdate = r.getLastUpdate();
            }
        }

        for (TextContents r : textContents.values()) {
            elements++;
            if (r.getLastUpdate() > latestUpdate) {
                latestUpdate = r.getLastUpdate();
            }
        }

        for (TextContentTranslations r : textContentTranslations.values()) {
            elements++;
            if (r.getLastUpdate() > latestUpdate) {
                latestUpdate = r.getLastUpdate();
            }
        }

        for (Audios r : audios.values()) {
            elements++;
            if (r.getLastUpdate() > latestUpdate) {
                latestUpdate = r.getLastUpdate();
            }
        }

        for (AudioTranslations r : audioTranslations.values()) {
            elements++;
            if (r.getLastUpdate() > latestUpdate) {
                latestUpdate = r.getLastUpdate();
            }
        }

        for (Videos r : videos.values()) {
            elements++;
            if (r.getLastUpdate() > latestUpdate) {
                latestUpdate = r.getLastUpdate();
            }
        }

        for (VideoTranslations r : videoTranslations.values()) {
            elements++;
            if (r.getLastUpdate() > latestUpdate) {
                latestUpdate = r.getLastUpdate();
            }
        }

        for (Tutorials r : tutorials.values()) {
            elements++;
            if (r.getLastUpdate() > latestUpdate) {
                latestUpdate = r.getLastUpdate();
            }
        }

        for (RootAreas r : rootAreas.values()) {
            elements++;
            if (r.getLastUpdate() > latestUpdate) {
                latestUpdate = r.getLastUpdate();
            }
        }

        for (Maps r : maps.values()) {
            elements++;
            if (r.getLastUpdate() > latestUpdate) {
                latestUpdate = r.getLastUpdate();
            }
        }

        for (Pictures r : pictures.values()) {
            elements++;
            if (r.getLastUpdate() > latestUpdate) {
                latestUpdate = r.getLastUpdate();
            }
        }

        for (AppLocales r : appLocales.values()) {
            elements++;
            if (r.getLastUpdate() > latestUpdate) {
                latestUpdate = r.getLastUpdate();
            }
        }

        for (Fragments r : fragments.values()) {
            elements++;
            if (r.getLastUpdate() > latestUpdate) {
                latestUpdate = r.getLastUpdate();
            }
        }

        for (Popovers r : popovers.values()) {
            elements++;
            if (r.getLastUpdate() > latestUpdate) {
                latestUpdate = r.getLastUpdate();
            }
        }

        for (MorePages r : morePages.values()) {
            elements++;
            if (r.getLastUpdate() > latestUpdate) {
                latestUpdate = r.getLastUpdate();
            }
        }

        for (Socials r : socials.values()) {
            elements++;
            if (r.getLastUpdate() > latestUpdate) {
                latestUpdate = r.getLastUpdate();
            }
        }

        for (Faqs r : faqs.values()) {
            elements++;
            if (r.getLastUpdate() > latestUpdate) {
                latestUpdate = r.getLastUpdate();
            }
        }

        for (MemberReviews r : memberReviews.values()) {
            elements++;
            if (r.getLastUpdate() > latestUpdate) {
                latestUpdate = r.getLastUpdate();
            }
        }

        for (Showcases r : showcases.values()) {
            elements++;
            if (r.getLastUpdate() > latestUpdate) {
                latestUpdate = r.getLastUpdate();
            }
        }

        for (ExternalLinks r : externalLinks.values()) {
            elements++;
            if (r.getLastUpdate() > latestUpdate) {
                latestUpdate = r.getLastUpdate();
            }
        }

        for (ExternalLinksPages r : externalLinksPages.values()) {
            elements++;
            if (r.getLastUpdate() > latestUpdate) {
                latestUpdate = r.getLastUpdate();
            }
        }

        for (SortingOffers r : sortingOffers.values()) {
            elements++;
            if (r.getLastUpdate() > latestUpdate) {
                latestUpdate = r.getLastUpdate();
            }
        }

        for (SortingExperiences r : sortingExperiences.values()) {
            elements++;
            if (r.getLastUpdate() > latestUpdate) {
                latestUpdate = r.getLastUpdate();
            }
        }

        for (SortingExperienceTypes r : sortingExperienceTypes.values()) {
            elements++;
            if (r.getLastUpdate() > latestUpdate) {
                latestUpdate = r.getLastUpdate();
            }
        }

        for (EntityTypes r : entityTypes.values()) {
            elements++;
            if (r.getLastUpdate() > latestUpdate) {
                latestUpdate = r.getLastUpdate();
            }
        }

        for (AppSettings r : appSettings.values()) {
            elements++;
            if (r.getLastUpdate() > latestUpdate) {
                latestUpdate = r.getLastUpdate();
            }
        }

        // The summary is overwritten with the recomputed values.
        summary.setLastUpdate(latestUpdate);
        summary.setRootElements(elements);
        // seq is not computed from the elements; it is copied from the catalog list's summary, so
        // that list must be loaded in AppController before this call.
        int seq = AppController.getInstance().catalogList.getSummary().getSeq();
        summary.setSeq(seq);

    }

    /**
     * Update the summary from the catalog list by syncing the parameters which must be equal between them
     *
     * @return true if the summary file has been edited, false otherwise
     */
    public boolean resyncSummaryFromCatalogList() {

        // Only lastUpdate and rootElements are compared and copied; seq is left as it is.
        CatalogList list = AppController.getInstance().catalogList;
        boolean summaryHasBeenEdited = false;

        // Exact double comparison, so any difference in lastUpdate counts as an edit.
        if (summary.getLastUpdate() != list.getSummary().getLastUpdate()) {
            summary.setLastUpdate(list.getSummary().getLastUpdate());
            summaryHasBeenEdited = true;
        }

        if (summary.getRootElements() != list.getSummary().getRootElements()) {
            summary.setRootElements(list.getSummary().getRootElements());
            summaryHasBeenEdited = true;
        }

        // True tells the caller the summary now differs from what it held before this call.
        return summaryHasBeenEdited;
    }

    /**
     * Set the map of activities indexed by their keys
     *
     * @param activitiesByKeys the map to set
     */
    public void setActivitiesByKeys(Map<String, SensibleLocationsBase> activitiesByKeys) {
        // Stores the given map itself, so the catalog and the caller share it afterwards.
        this.activitiesByKeys = activitiesByKeys;
    }

    /**
     * Set the map of activities grouped by root areas keys
     *
     * @param activitiesByRootAreaArrays the map to set
     */
    public void setActivitiesByRootAreaArrays(Map<String, List<SensibleLocationsBase>> activitiesByRootAreaArrays) {
        this.activitiesByRootAreaArrays = activitiesByRootAreaArrays;
    }

    /**
     * Set the ConcurrentHashMap to be used by all the receiving Amenities
     */
    public void setAmenities(ConcurrentHashMap<String, Amenities> amenities) {
        // Accepts null, which createMissingStructures later replaces with an empty map.
        this.amenities = amenities;
    }

    /**
     * Set the ConcurrentHashMap to be used by all the receiving AppLocales
     */
    public void setAppLocales(ConcurrentHashMap<String, AppLocales> appLocales) {
        this.appLocales = appLocales;
    }

    /**
     * Set the ConcurrentHashMap to be used by all the receiving AppSettings
     */
    public void setAppSettings(ConcurrentHashMap<String, AppSettings> appSettings) {
        this.appSettings = appSettings;
    }

    /**
     * Set the ConcurrentHashMap to be used by all the receiving AudioTranslations
     */
    public void setAudioTranslations(ConcurrentHashMap<String, AudioTranslations> audioTranslations) {
        this.audioTranslations = audioTranslations;
    }

    /**
     * Set the ConcurrentHashMap to be used by all the receiving Audios
     */
    public void setAudios(ConcurrentHashMap<String, Audios> audios) {
        this.audios = audios;
    }

    /**
     * Set the ConcurrentHashMap to be used by all the receiving BoatRentals
     */
    public void setBoatRentals(ConcurrentHashMap<String, BoatRentals> boatRentals) {
        this.boatRentals = boatRentals;
    }

    /**
     * Set the ConcurrentHashMap to be used by all the receiving BoatTours
     */
    public void setBoatTours(ConcurrentHashMap<String, BoatTours> boatTours) {
        this.boatTours = boatTours;
    }

    /**
     * Set the ConcurrentHashMap to be used by all the receiving Breweries
     */
    public void setBreweries(ConcurrentHashMap<String, Breweries> breweries) {
        this.breweries = breweries;
    }

    /**
     * Set the ConcurrentHashMap to be used by all the receiving CardEditions
     */
    public void setCardEditions(ConcurrentHashMap<String, CardEditions> cardEditions) {
        this.cardEditions = cardEditions;
    }

    /**
     * Set the ConcurrentHashMap to be used by all the receiving Cards
     */
    public void setCards(ConcurrentHashMap<String, Cards> cards) {
        this.cards = cards;
    }

    /**
     * Set the ConcurrentHashMap to be used by all the receiving Cheeseries
     */
    public void setCheeseries(ConcurrentHashMap<String, Cheeseries> cheeseries) {
        this.cheeseries = cheeseries;
    }

    /**
     * Set the current content language in the AppController
     */
    public void setCurrentContentLanguage() {

        // Locale.getLanguage gives the device language as a lowercase code such as "it"; app
        // locales must use the same form to match.
        String systemLanguage = Locale.getDefault().getLanguage();
        String foundLanguage = null;
        String defaultLanguage = null;

        for (AppLocales l : appLocales.values()) {
            // An exact match wins over the default; if several locales match, the last one
            // iterated is used.
            if (l.getLanguage().equals(systemLanguage)) {
                foundLanguage = l.getLanguage();
            } else if (l.getDef()) {
                defaultLanguage = l.getLanguage();
            }
        }

        // Fallback chain: device language, then the default locale, then "en". Example: device
        // "fr" with locales "en" (default) and "it" gives "en" from the default; with no default
        // flag at all the result is still "en", from the literal.
        if (foundLanguage == null) {
            if (defaultLanguage != null) {
                foundLanguage = defaultLanguage;
            } else {
                foundLanguage = "en";
            }
        }

        // defaultLanguage stays null when no other locale is flagged default, while languageToUse
        // is always set.
        AppController.getInstance().defaultLanguage = defaultLanguage;
        AppController.getInstance().languageToUse = foundLanguage;

    }

    /**
     * Set the map of destinations indexed by their keys
     *
     * @param destinationsByKeys the map to be set
     */
    public void setDestinationsByKeys(Map<String, SensibleLocationsBase> destinationsByKeys) {
        // Stores the given map; loadOrderedArrays later clears and refills whatever map is stored
        // here.
        this.destinationsByKeys = destinationsByKeys;
    }

    /**
     * Set the map of destinations grouped by their root area keys
     *
     * @param destinationsByRootAreaArrays the map to be set
     */
    public void setDestinationsByRootAreaArrays(Map<String, List<SensibleLocationsBase>> destinationsByRootAreaArrays) {
        this.destinationsByRootAreaArrays = destinationsByRootAreaArrays;
    }

    /**
     * Set the ConcurrentHashMap to be used by all the receiving Discounts
     */
    public void setDiscounts(ConcurrentHashMap<String, Discounts> discounts) {
        this.discounts = discounts;
    }

    /**
     * Set the ConcurrentHashMap to be used by all the receiving Distilleries
     */
    public void setDistilleries(ConcurrentHashMap<String, Distilleries> distilleries) {
        this.distilleries = distilleries;
    }

    /**
     * Set the map of all the elements(of all the types) of the catalog
     * grouped by root areas
     *
     * @param entitiesByRootAreaArrays the map
     */
    public void setEntitiesByRootAreaArrays(Map<String, List<SensibleLocationsBase>> entitiesByRootAreaArrays) {
        this.entitiesByRootAreaArrays = entitiesByRootAreaArrays;
    }

    /**
     * Set the map of all the elements(of all the types) of the catalog
     * indexed by their keys
     *
     * @param entitiesByKeys the index map
     */
    public void setEntitiesByKeys(Map<String, SensibleLocationsBase> entitiesByKeys) {
        this.entitiesByKeys = entitiesByKeys;
    }

    /**
     * Set the map of all EntityTypes
     *
     * @param entityTypes the entity types map
     */
    public void setEntityTypes(ConcurrentHashMap<String, EntityTypes> entityTypes) {
        this.entityTypes = entityTypes;
    }

    /**
     * Set the map of entity types indexed by their class name (plural)
     *
     * @param entityTypesByClassNames the entity types map
     */
    public void setEntityTypesByClassNames(Map<String, EntityTypes> entityTypesByClassNames) {
        // A map set here is cleared and refilled by the next loadOrderedArrays run that visits at
        // least one root area.
        this.entityTypesByClassNames = entityTypesByClassNames;
    }

    /**
     * Set the ConcurrentHashMap to be used by all the receiving EventCategories
     */
    public void setEventCategories(ConcurrentHashMap<String, EventCategories> eventCategories) {
        this.eventCategories = eventCategories;
    }

    /**
     * Set the ConcurrentHashMap to be used by all the receiving Events
     */
    public void setEvents(ConcurrentHashMap<String, Events> events) {
        this.events = events;
    }

    /**
     * Set the ConcurrentHashMap to be used by all the receiving ExternalLinks
     */
    public void setExternalLinks(ConcurrentHashMap<String, ExternalLinks> externalLinks) {
        this.externalLinks = externalLinks;
    }

    /**
     * Set the ConcurrentHashMap to be used by all the receiving ExternalLinksPages
     */
    public void setExternalLinksPages(ConcurrentHashMap<String, ExternalLinksPages> externalLinksPages) {
        this.externalLinksPages = externalLinksPages;
    }

    /**
     * Set the ConcurrentHashMap to be used by all the receiving Faqs
     */
    public void setFaqs(ConcurrentHashMap<String, Faqs> faqs) {
        this.faqs = faqs;
    }

    /**
     * Set the ConcurrentHashMap to be used by all the receiving FishingGuides
     */
    public void setFishingGuides(ConcurrentHashMap<String, FishingGuides> fishingGuides) {
        this.fishingGuides = fishingGuides;
    }

    /**
     * Set the ConcurrentHashMap to be used by all the receiving Fragments
     */
    public void setFragments(ConcurrentHashMap<String, Fragments> fragments) {
        this.fragments = fragments;
    }

    /**
     * Set the ConcurrentHashMap to be used by all the receiving Hikes
     */
    public void setHikes(ConcurrentHashMap<String, Hikes> hikes) {
        this.hikes = hikes;
    }

    /**
     * Set the ConcurrentHashMap to be used by all the receiving Maps
     */
    public void setMaps(ConcurrentHashMap<String, Maps> maps) {
        this.maps = maps;
    }

    /**
     * Set the ConcurrentHashMap to be used by all the receiving MemberReviews
     */
    public void setMemberReviews(ConcurrentHashMap<String, MemberReviews> memberReviews) {
        this.memberReviews = memberReviews;
    }

    /**
     * Set the ConcurrentHashMap to be used by all the receiving MorePages
     */
    public void setMorePages(ConcurrentHashMap<String, MorePages> morePages) {
        this.morePages = morePages;
    }

    /**
     * Set the ConcurrentHashMap to be used by all the receiving Museums
     */
    public void setMuseums(ConcurrentHashMap<String, Museums> museums) {
        this.museums = museums;
    }

    /**
     * Set the ConcurrentHashMap to be used by all the receiving Outdoors
     */
    public void setOutdoors(ConcurrentHashMap<String, Outdoors> outdoors) {
        this.outdoors = outdoors;
    }

    /**
     * Set the ConcurrentHashMap to be used by all the receiving Parks
     */
    public void setParks(ConcurrentHashMap<String, Parks> parks) {
        this.parks = parks;
    }

    /**
     * Set the ConcurrentHashMap to be used by all the receiving Picture
     */
    public void setPictures(ConcurrentHashMap<String, Pictures> pictures) {
        this.pictures = pictures;
    }

    /**
     * Set the ConcurrentHashMap to be used by all the receiving Popovers
     */
    public void setPopovers(ConcurrentHashMap<String, Popovers> popovers) {
        this.popovers = popovers;
    }

    /**
     * Set the ConcurrentHashMap to be used by all the receiving Regions
     */
    public void setRegions(ConcurrentHashMap<String, Regions> regions) {
        this.regions = regions;
    }

    /**
     * Set the ConcurrentHashMap to be used by all the receiving RootAreas
     */
    public void setRootAreas(ConcurrentHashMap<String, RootAreas> rootAreas) {
        this.rootAreas = rootAreas;
    }

    /**
     * Set the map of sensible locations indexed by key and type
     *
     * @param sensibleLocations the calculated map
     */
    public void setSensibleLocations(Map<String, SensiblePoint> sensibleLocations) {
        // Replaced again by the next regenerateSensibleLocations.
        this.sensibleLocations = sensibleLocations;
    }

    /**
     * Set the map of Service elements indexed by their keys
     *
     * @param servicesByKeys the map to set
     */
    public void setServicesByKeys(Map<String, SensibleLocationsBase> servicesByKeys) {
        this.servicesByKeys = servicesByKeys;
    }

    /**
     * Set the map of Service elements grouped by RootAreas arrays
     *
     * @param servicesByRootAreaArrays the calculated map
     */
    public void setServicesByRootAreaArrays(Map<String, List<SensibleLocationsBase>> servicesByRootAreaArrays) {
        this.servicesByRootAreaArrays = servicesByRootAreaArrays;
    }

    /**
     * Set the ConcurrentHashMap to be used by all the receiving Showcases
     */
    public void setShowcases(ConcurrentHashMap<String, Showcases> showcases) {
        this.showcases = showcases;
    }

    /**
     * Set the ConcurrentHashMap to be used by all the receiving Socials
     */
    public void setSocials(ConcurrentHashMap<String, Socials> socials) {
        this.socials = socials;
    }

    /**
     * Set the ConcurrentHashMap with all the experience types to be used by all the receiving SortingExperienceTypes
     */
    public void setSortingExperienceTypes(ConcurrentHashMap<String, SortingExperienceTypes> sortingExperienceTypes) {
        this.sortingExperienceTypes = sortingExperienceTypes;
    }

    /**
     * Set the ConcurrentHashMap with all the experiences to be used by all the receiving SortingExperiences
     */
    public void setSortingExperiences(ConcurrentHashMap<String, SortingExperiences> sortingExperiences) {
        this.sortingExperiences = sortingExperiences;
    }

    /**
     * Set the ConcurrentHashMap with all the offers to be used by all the receiving SortingOffers
     */
    public void setSortingOffers(ConcurrentHashMap<String, SortingOffers> sortingOffers) {
        this.sortingOffers = sortingOffers;
    }

    /**
     * Set the ConcurrentHashMap to be used by all the receiving Specialties
     */
    public void setSpecialties(ConcurrentHashMap<String, Specialties> specialties) {
        this.specialties = specialties;
    }

    /**
     * Set the ConcurrentHashMap to be used by all the receiving StringContentTranslations
     */
    public void setStringContentTranslations(ConcurrentHashMap<String, StringContentTranslations> stringContentTranslations) {
        this.stringContentTranslations = stringContentTranslations;
    }

    /**
     * Set the ConcurrentHashMap to be used by all the receiving StringContents
     */
    public void setStringContents(ConcurrentHashMap<String, StringContents> stringContents) {
        this.stringContents = stringContents;
    }

    /**
     * Set the summary of the catalog
     */
    public void setSummary(Summary summary) {
        this.summary = summary;
    }

    /**
     * Set the ConcurrentHashMap to be used by all the receiving TextContentTranslations
     */
    public void setTextContentTranslations(ConcurrentHashMap<String, TextContentTranslations> textContentTranslations) {
        this.textContentTranslations = textContentTranslations;
    }

    /**
     * Set the ConcurrentHashMap to be used by all the receiving TextContents
     */
    public void setTextContents(ConcurrentHashMap<String, TextContents> textContents) {
        this.textContents = textContents;
    }

    /**
     * Set the ConcurrentHashMap to be used by all the receiving Transportations
     */
    public void setTransportations(ConcurrentHashMap<String, Transportations> transportations) {
        this.transportations = transportations;
    }

    /**
     * Set the ConcurrentHashMap to be used by all the receiving Tutorials
     */
    public void setTutorials(ConcurrentHashMap<String, Tutorials> tutorials) {
        this.tutorials = tutorials;
    }

    /**
     * Set the ConcurrentHashMap to be used by all the receiving VideoTranslations
     */
    public void setVideoTranslations(ConcurrentHashMap<String, VideoTranslations> videoTranslations) {
        this.videoTranslations = videoTranslations;
    }

    /**
     * Set the ConcurrentHashMap to be used by all the receiving Videos
     */
    public void setVideos(ConcurrentHashMap<String, Videos> videos) {
        this.videos = videos;
    }

    /**
     * Set the ConcurrentHashMap to be used by all the receiving Waterfalls
     */
    public void setWaterfalls(ConcurrentHashMap<String, Waterfalls> waterfalls) {
        this.waterfalls = waterfalls;
    }

    /**
     * Set the ConcurrentHashMap to be used by all the receiving Wineries
     */
    public void setWineries(ConcurrentHashMap<String, Wineries> wineries) {
        this.wineries = wineries;
    }

    /**
     * Update the status of a single element of the catalog, depending on the type of "multimediaObject" passed in input
     *
     * @param multimediaObject the multimedia object which represent the real media (can be a picture, a video translation or an audio translation)
     */
    public void updateMultimediaOfflineStatusForSingleElement(Object multimediaObject) {
        // Inspect the current media files
        String absolutePath = AppController.getInstance().getApplicationContext().getFilesDir().getAbsolutePath();
        // Same three folders as inspectMissingLocalMultimedia.
        String picturesLocalPrefix = absolutePath + "/img";
        String videosLocalPrefix = absolutePath + "/vid";
        String audiosLocalPrefix = absolutePath + "/aud";
        File localPathForMultimedia;

        // A null argument changes nothing.
        if (multimediaObject != null) {

            // Pictures are checked in their own if, while VideoTranslations and AudioTranslations
            // form one chain; any other object, including parent Videos and Audios, is left
            // unchanged.
            if (multimediaObject instanceof Pictures) {

                Pictures p = (Pictures) multimediaObject;

                // A missing path or non-positive size gets status 3 without touching the disk.
                if (p.getFilepath() == null || p.getFilesize() <= 0) {
                    p.setAvlOffline(3);
                } else {

                    localPathForMultimedia = new File(picturesLocalPrefix + "/" + p.getFilepath());
                    // The status follows File.exists at the time of the call: 1 when the file is
                    // present, 3 when absent.
                    boolean media_exists_locally = localPathForMultimedia.exists();

                    if (!media_exists_locally) {
                        p.setAvlOffline(3);
                    } else if (media_exists_locally) {
                        p.setAvlOffline(1);
                    } else {
                        p.setAvlOffline(2);
                    }

                }

            }

            if (multimediaObject instanceof VideoTranslations) {

                VideoTranslations v = (VideoTranslations) multimediaObject;

                if (v.getFilepath() == null || v.getFilesize() <= 0) {
                    v.setAvlOffline(3);
                } else {

                    // Video translation files are looked up under the vid folder.
                    localPathForMultimedia = new File(videosLocalPrefix + "/" + v.getFilepath());
                    boolean media_exists_locally = localPathForMultimedia.exists();

                    if (!media_exists_locally) {
                        v.setAvlOffline(3);
                    } else if (media_exists_locally) {
                        v.setAvlOffline(1);
                    } else {
                        v.setAvlOffline(2);
                    }

                }

            } else if (multimediaObject instanceof AudioTranslations) {

                AudioTranslations a = (AudioTranslations) multimediaObject;

                if (a.getFilepath() == null || a.getFilesize() <= 0) {
                    a.setAvlOffline(3);
                } else {

                    // Audio translation files are looked up under the aud folder.
                    localPathForMultimedia = new File(audiosLocalPrefix + "/" + a.getFilepath());
                    boolean media_exists_locally = localPathForMultimedia.exists();

                    if (!media_exists_locally) {
                        a.setAvlOffline(3);
                    } else if (media_exists_locally) {
                        a.setAvlOffline(1);
                    } else {
                        a.setAvlOffline(2);
                    }

                }

            }

        }
    }

    public void updateRootAreasDownloadStatus() {
    }

    /**
     * Update the root elements contained in the JSON array string passed as parameter
     */
    public void updateRootElement(String roots) {

        // Gson parses the text; malformed JSON, or a top-level value that is not an array, throws
        // from Gson and is not caught here.
        JsonArray jsonarray = JsonParser.parseString(roots).getAsJsonArray();
        for (int i = 0; i < jsonarray.size(); i++) {

            JsonElement jsonelement;
            jsonelement = jsonarray.get(i);
            // Each entry must be a JSON object with a "key" field; that key picks the target map
            // and is also the map key the element is stored under.
            String key = jsonelement.getAsJsonObject().get("key").getAsString();

            // Keys shorter than three characters carry no prefix and are skipped.
            if (key == null || key.length() < 3) {
                continue;
            }

            // The entry is written back to text and parsed again with org.json so the per-type
            // constructors taking a JSONObject can be reused.
            String listJSonString = jsonelement.toString();
            String objectPrefix = key.substring(0, 3);

            // The prefixes match those in extractElementsToBeRequested, so the keys it requests
            // can be stored here; an unknown prefix is ignored. Derived indexes are not touched by
            // this method.
            if (objectPrefix.equals("wnr")) {
                try {
                    Wineries w = new Wineries(new JSONObject(listJSonString));
                    // put replaces any element already stored under the key.
                    wineries.put(key, w);
                } catch (JSONException e) {
                    // A JSONException from one entry is printed and only that entry is skipped;
                    // the rest of the array is still processed.
                    e.printStackTrace();
                }
            } else if (objectPrefix.equals("brw")) {
                try {
                    Breweries w = new Breweries(new JSONObject(listJSonString));
                    breweries.put(key, w);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (objectPrefix.equals("che")) {
                try {
                    Cheeseries w = new Cheeseries(new JSONObject(listJSonString));
                    cheeseries.put(key, w);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (objectPrefix.equals("dis")) {
                try {
                    Distilleries w = new Distilleries(new JSONObject(listJSonString));
                    distilleries.put(key, w);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (objectPrefix.equals("mus")) {
                try {
                    Museums w = new Museums(new JSONObject(listJSonString));
                    museums.put(key, w);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (objectPrefix.equals("prk")) {
                try {
                    Parks w = new Parks(new JSONObject(listJSonString));
                    parks.put(key, w);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (objectPrefix.equals("wat")) {
                try {
                    Waterfalls w = new Waterfalls(new JSONObject(listJSonString));
                    waterfalls.put(key, w);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (objectPrefix.equals("tra")) {
                try {
                    Transportations w = new Transportations(new JSONObject(listJSonString));
                    transportations.put(key, w);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (objectPrefix.equals("bre")) {
                try {
                    BoatRentals w = new BoatRentals(new JSONObject(listJSonString));
                    boatRentals.put(key, w);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (objectPrefix.equals("fgu")) {
                try {
                    FishingGuides w = new FishingGuides(new JSONObject(listJSonString));
                    fishingGuides.put(key, w);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (objectPrefix.equals("bto")) {
                try {
                    BoatTours w = new BoatTours(new JSONObject(listJSonString));
                    boatTours.put(key, w);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (objectPrefix.equals("hik")) {
                try {
                    Hikes w = new Hikes(new JSONObject(listJSonString));
                    hikes.put(key, w);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (objectPrefix.equals("out")) {
                try {
                    Outdoors w = new Outdoors(new JSONObject(listJSonString));
                    outdoors.put(key, w);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (objectPrefix.equals("rgn")) {
                try {
                    Regions w = new Regions(new JSONObject(listJSonString));
                    regions.put(key, w);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (objectPrefix.equals("amn")) {
                try {
                    Amenities w = new Amenities(new JSONObject(listJSonString));
                    amenities.put(key, w);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (objectPrefix.equals("spc")) {
                try {
                    Specialties w = new Specialties(new JSONObject(listJSonString));
                    specialties.put(key, w);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (objectPrefix.equals("dsc")) {
                try {
                    Discounts w = new Discounts(new JSONObject(listJSonString));
                    discounts.put(key, w);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (objectPrefix.equals("cre")) {
                try {
                    CardEditions w = new CardEditions(new JSONObject(listJSonString));
                    cardEditions.put(key, w);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (objectPrefix.equals("crd")) {
                try {
                    Cards w = new Cards(new JSONObject(listJSonString));
                    cards.put(key, w);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (objectPrefix.equals("eve")) {
                try {
                    Events w = new Events(new JSONObject(listJSonString));
                    events.put(key, w);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (objectPrefix.equals("evc")) {
                try {
                    EventCategories w = new EventCategories(new JSONObject(listJSonString));
                    eventCategories.put(key, w);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (objectPrefix.equals("str")) {
                try {
                    StringContents w = new StringContents(new JSONObject(listJSonString));
                    stringContents.put(key, w);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (objectPrefix.equals("stc")) {
                try {
                    StringContentTranslations w = new StringContentTranslations(new JSONObject(listJSonString));
                    stringContentTranslations.put(key, w);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (objectPrefix.equals("txt")) {
                try {
                    TextContents w = new TextContents(new JSONObject(listJSonString));
                    textContents.put(key, w);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (objectPrefix.equals("ttr")) {
                try {
                    TextContentTranslations w = new TextContentTranslations(new JSONObject(listJSonString));
                    textContentTranslations.put(key, w);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (objectPrefix.equals("aud")) {
                try {
                    Audios w = new Audios(new JSONObject(listJSonString));
                    audios.put(key, w);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (objectPrefix.equals("atr")) {
                try {
                    AudioTranslations w = new AudioTranslations(new JSONObject(listJSonString));
                    audioTranslations.put(key, w);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (objectPrefix.equals("vid")) {
                try {
                    Videos w = new Videos(new JSONObject(listJSonString));
                    videos.put(key, w);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (objectPrefix.equals("vtr")) {
                try {
                    VideoTranslations w = new VideoTranslations(new JSONObject(listJSonString));
                    videoTranslations.put(key, w);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (objectPrefix.equals("tut")) {
                try {
                    Tutorials w = new Tutorials(new JSONObject(listJSonString));
                    tutorials.put(key, w);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (objectPrefix.equals("roa")) {
                try {
                    RootAreas w = new RootAreas(new JSONObject(listJSonString));
                    // Root areas replaced here change the root-area indexes only after
                    // loadOrderedArrays runs again.
                    rootAreas.put(key, w);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (objectPrefix.equals("map")) {
                try {
                    Maps w = new Maps(new JSONObject(listJSonString));
                    maps.put(key, w);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (objectPrefix.equals("pic")) {
                try {
                    Pictures w = new Pictures(new JSONObject(listJSonString));
                    // Only inspectMissingLocalMultimedia and
                    // updateMultimediaOfflineStatusForSingleElement set a picture's offline status
                    // from the disk.
                    pictures.put(key, w);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (objectPrefix.equals("loc")) {
                try {
                    AppLocales w = new AppLocales(new JSONObject(listJSonString));
                    appLocales.put(key, w);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (objectPrefix.equals("fra")) {
                try {
                    Fragments w = new Fragments(new JSONObject(listJSonString));
                    // fragmentsByCode picks up a new or changed fragment only when
                    // loadDictionaries runs again.
                    fragments.put(key, w);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (objectPrefix.equals("pop")) {
                try {
                    Popovers w = new Popovers(new JSONObject(listJSonString));
                    popovers.put(key, w);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (objectPrefix.equals("mpg")) {
                try {
                    MorePages w = new MorePages(new JSONObject(listJSonString));
                    morePages.put(key, w);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (objectPrefix.equals("soc")) {
                try {
                    Socials w = new Socials(new JSONObject(listJSonString));
                    socials.put(key, w);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (objectPrefix.equals("faq")) {
                try {
                    Faqs w = new Faqs(new JSONObject(listJSonString));
                    faqs.put(key, w);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (objectPrefix.equals("mrw")) {
                try {
                    MemberReviews w = new MemberReviews(new JSONObject(listJSonString));
                    memberReviews.put(key, w);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (objectPrefix.equals("shw")) {
                try {
                    Showcases w = new Showcases(new JSONObject(listJSonString));
                    showcases.put(key, w);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (objectPrefix.equals("elk")) {
                try {
                    ExternalLinks w = new ExternalLinks(new JSONObject(listJSonString));
                    externalLinks.put(key, w);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (objectPrefix.equals("elp")) {
                try {
                    ExternalLinksPages w = new ExternalLinksPages(new JSONObject(listJSonString));
                    externalLinksPages.put(key, w);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (objectPrefix.equals("sof")) {
                try {
                    SortingOffers w = new SortingOffers(new JSONObject(listJSonString));
                    sortingOffers.put(key, w);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (objectPrefix.equals("sex")) {
                try {
                    SortingExperiences w = new SortingExperiences(new JSONObject(listJSonString));
                    sortingExperiences.put(key, w);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (objectPrefix.equals("soe")) {
                try {
                    SortingExperienceTypes w = new SortingExperienceTypes(new JSONObject(listJSonString));
                    sortingExperienceTypes.put(key, w);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (objectPrefix.equals("ety")) {
                try {
                    EntityTypes w = new EntityTypes(new JSONObject(listJSonString));
                    // entityTypesByClassNames reflects a replaced entity type after the next
                    // loadOrderedArrays.
                    entityTypes.put(key, w);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (objectPrefix.equals("set")) {
                try {
                    AppSettings w = new AppSettings(new JSONObject(listJSonString));
                    // Stored under the given key; getAppSettingsObject sees it only when that key
                    // is "set_0".
                    appSettings.put(key, w);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

    }

}
