/*
 * Holds one root area parsed from catalog JSON: its sequence order, code, name and map key, plus
 * lists of destination, service and activity keys. It also keeps transient download bookkeeping
 * for its media. updateMultimediaBound walks the app-wide Catalog to fill multimediaBound and
 * total their sizes in totalSizeOfMultimediaMB. updateMultimediaToDownload then copies that list
 * and drops keys whose picture or map is already available offline, so it reads what
 * updateMultimediaBound left and should run after it. avlOffline reads the resulting pending list,
 * downloadRequested asks the AppController status store, and instances sort by sequenceOrder.
 */
package com.pelnovel.winecard.common.datamodel.catalog;

import com.pelnovel.winecard.common.core.AppController;
import com.pelnovel.winecard.common.datamodel.catalogbase.RootElementBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RootAreas extends RootElementBase implements Comparable<RootAreas> {

	/**
	 * Ascending by sequenceOrder: orders 2 and 5 give -1, and equal orders give 0, so they tie.
	 */
	@Override
	public int compareTo(RootAreas another) {
		if( this.sequenceOrder < another.sequenceOrder ) {
			return -1;
		}
		if( this.sequenceOrder == another.sequenceOrder ) {
			return 0;
		}
		return 1;
	}
	
	private static final long serialVersionUID = 1L;

	private int							sequenceOrder;
	private String						code;
	private String						name;
	private String						mapKey;
	/**
	 * The constructor always creates these three lists, possibly empty, so they are non-null after
	 * parsing unless a setter passes null.
	 */
	private ArrayList<String>			destinationKeys;
	private ArrayList<String>			serviceKeys;
	private ArrayList<String>			activityKeys;
	
	/**
	 * Transient fields are not serialized, so after deserialization these lists are null and the
	 * sizes are 0. The update methods and addMultimediaKeyToDownload recreate a null list before
	 * using it, and avlOffline treats null as nothing pending.
	 */
	private transient List<String>		multimediaBound;
	private transient List<String>		multimediaToDownloadKeys;
	private transient double 			totalSizeOfMultimediaMB;
	private transient double			totalSizeOfMultimediaToDownloadMB;
	
	private transient boolean			downloadRequested;
	
	
	/**
	 * Creates the pending list on the first call, so a key can be added before
	 * updateMultimediaToDownload has run.
	 */
	public void addMultimediaKeyToDownload( String key ) {
		if( this.multimediaToDownloadKeys != null ) {
			this.multimediaToDownloadKeys.add(key);
		}
		
		else {
			this.multimediaToDownloadKeys = new ArrayList<String>();
			this.multimediaToDownloadKeys.add(key);
		}
	}

	/**
	 * True when nothing is pending: the list is null (as after construction or deserialization) or
	 * empty. A single remaining key makes it false.
	 */
	public boolean avlOffline() {
		if( this.multimediaToDownloadKeys != null ) {
			if( this.multimediaToDownloadKeys.size() > 0 ) {
				return false;
			}
			return true;
		}
		return true;
	}
	
	public boolean downloadRequested() {
		// The status is looked up by the key inherited from the base class. A missing entry comes
		// back as null and counts as not requested.
		Integer rootAreasDownloadStatus = AppController.getInstance().getRootAreaDownloadStatus().getStatus(this.key);
		if( rootAreasDownloadStatus != null ) {
			// statuses 1 and 2 both count as a requested download
			if( rootAreasDownloadStatus == 1
					|| rootAreasDownloadStatus == 2) {
				return true;
			}
		}
		return false;
	}

	public ArrayList<String> getActivityKeys() {
		return this.activityKeys;
	}

	public String getCode() {
		return this.code;
	}

	public ArrayList<String> getDestinationKeys() {
		return this.destinationKeys;
	}

	public String getMapKey() {
		return this.mapKey;
	}
	
	public List<String> getMultimediaBound() {
		return this.multimediaBound;
	}
	
	public List<String> getMultimediaToDownloadKeys() {
		return this.multimediaToDownloadKeys;
	}

	public String getName() {
		return this.name;
	}

	/**
	 * updateMultimediaToDownload sets this to the full bound size, not only the size of the
	 * pending keys.
	 */
	public double getRotalSizeOfMultimediaToDownloadMB() {
		return this.totalSizeOfMultimediaToDownloadMB;
	}

	public int getSequenceOrder() {
		return this.sequenceOrder;
	}

	public ArrayList<String> getServiceKeys() {
		return this.serviceKeys;
	}

	public double getTotalSizeOfMultimediaMB() {
		return this.totalSizeOfMultimediaMB;
	}
	
	public void setActivityKeys(ArrayList<String> activityKeys) {
		this.activityKeys = activityKeys;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDestinationKeys(ArrayList<String> destinationKeys) {
		this.destinationKeys = destinationKeys;
	}

	public void setMapKey(String mapKey) {
		this.mapKey = mapKey;
	}

	public void setMultimediaBound(List<String> multimediaBound) {
		this.multimediaBound = multimediaBound;
	}

	public void setMultimediaToDownloadKeys(List<String> multimediaToDownloadKeys) {
		this.multimediaToDownloadKeys = multimediaToDownloadKeys;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRotalSizeOfMultimediaToDownloadMB(
			double totalSizeOfMultimediaToDownloadMB) {
		this.totalSizeOfMultimediaToDownloadMB = totalSizeOfMultimediaToDownloadMB;
	}

	public void setSequenceOrder(int sequenceOrder) {
		this.sequenceOrder = sequenceOrder;
	}

	public void setServiceKeys(ArrayList<String> serviceKeys) {
		this.serviceKeys = serviceKeys;
	}

	public void setTotalSizeOfMultimediaMB(double totalSizeOfMultimediaMB) {
		this.totalSizeOfMultimediaMB = totalSizeOfMultimediaMB;
	}
	
	public RootAreas( JSONObject jsonObj ) {
		
		super( jsonObj);
		
		// optInt and optString fall back to 0 and an empty string when a field is missing, so
		// absent data does not throw here.
		this.sequenceOrder						= jsonObj.optInt("sequence_order");
		this.code								= jsonObj.optString("code");
		this.name								= jsonObj.optString("name");
		this.mapKey								= jsonObj.optString("map_key");
		this.destinationKeys					= new ArrayList<String>();
		// A missing or non-array destination_keys leaves the list empty.
		JSONArray destinations 					= jsonObj.optJSONArray("destination_keys");
		if( destinations != null ) {
			int slen = destinations.length();
			for( int i = 0; i < slen; i++ ) {
				String sid = null;
				// If get throws, sid stays null and the element is skipped. The cast expects every
				// element to be a string.
				try {
					sid = (String) destinations.get(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if( sid != null ) {
					this.destinationKeys.add(sid);
				}
			}
		}
		this.serviceKeys						= new ArrayList<String>();
		// Parsed the same way as destination_keys.
		JSONArray services 						= jsonObj.optJSONArray("service_keys");
		if( services != null ) {
			int slen = services.length();
			for( int i = 0; i < slen; i++ ) {
				String sid = null;
				try {
					sid = (String) services.get(i);
				} catch (JSONException e) {
					e.printStackTrace();
					}
				if( sid != null ) {
					this.serviceKeys.add(sid);
				}
			}
		}
		this.activityKeys						= new ArrayList<String>();
		// Parsed the same way as destination_keys.
		JSONArray activities 						= jsonObj.optJSONArray("activity_keys");
		if( activities != null ) {
			int slen = activities.length();
			for( int i = 0; i < slen; i++ ) {
				String sid = null;
				try {
					sid = (String) activities.get(i);
					} catch (JSONException e) {
						e.printStackTrace();
						}
				if( sid != null ) {
					this.activityKeys.add(sid);
				}
			}
		}
			
		this.multimediaBound 					= new ArrayList<String>();
		// Left null until updateMultimediaToDownload or addMultimediaKeyToDownload creates it, so
		// a freshly parsed area reports avlOffline as true.
		this.multimediaToDownloadKeys			= null;
		this.totalSizeOfMultimediaMB			= 0D;
		this.downloadRequested					= false;
		
	}
	
	/**
	 * Rebuilds the bound list and size from the whole Catalog. For every entry of each entity map,
	 * it takes each picture key that resolves in cmgr.getPictures(), records this area's key on
	 * that picture, appends the key and adds its size. Entries are not filtered by this area's own
	 * key lists, and a key used by two entries is appended and counted twice.
	 */
	public void updateMultimediaBound() {
		
		// Reset first so repeated calls do not accumulate sizes.
		this.totalSizeOfMultimediaMB = 0D;
		
		// The catalog maps are read directly from the AppController singleton, so they must be
		// loaded before this runs.
		Catalog cmgr = AppController.getInstance().catalog;
		if( this.multimediaBound == null ) {
			this.multimediaBound = new ArrayList<String>();
		}
		// Cleared here and refilled below with every picture key found, so keys from earlier
		// calls are not kept.
		this.multimediaBound.clear();
		
		// WINERIES
		
		for( Wineries entry : cmgr.getWineries().values() ) {
			for( String ekey : entry.getPictureKeys() ) {
				Pictures p = cmgr.getPictures().get(ekey);
				// A key with no matching Pictures entry is skipped and adds neither a key nor
				// size.
				if( p == null ) {
					continue;
				}
				p.getBoundToRootEntities().add(this.getKey());
				this.multimediaBound.add(ekey);
				// Divides by 1024*1024: a file size of 3145728 adds 3.0, and 524288 adds 0.5.
				this.totalSizeOfMultimediaMB += (p.getFilesize() / (1024D * 1024D));
			}
			
		}
		
		// BREWERIES
		
		for( Breweries entry : cmgr.getBreweries().values() ) {
			for( String ekey : entry.getPictureKeys() ) {
				Pictures p = cmgr.getPictures().get(ekey);
				if( p == null ) {
					continue;
				}
				p.getBoundToRootEntities().add(this.getKey());
				this.multimediaBound.add(ekey);
				this.totalSizeOfMultimediaMB += (p.getFilesize() / (1024D * 1024D));
			}
			
		}
		
		// CHEESERIES
		
		for( Cheeseries entry : cmgr.getCheeseries().values() ) {
			for( String ekey : entry.getPictureKeys() ) {
				Pictures p = cmgr.getPictures().get(ekey);
				if( p == null ) {
					continue;
				}
				p.getBoundToRootEntities().add(this.getKey());
				this.multimediaBound.add(ekey);
				this.totalSizeOfMultimediaMB += (p.getFilesize() / (1024D * 1024D));
			}
			
		}
		
		// DISTILLERIES
		
		for( Distilleries entry : cmgr.getDistilleries().values() ) {
			for( String ekey : entry.getPictureKeys() ) {
				Pictures p = cmgr.getPictures().get(ekey);
				if( p == null ) {
					continue;
				}
				p.getBoundToRootEntities().add(this.getKey());
				this.multimediaBound.add(ekey);
				this.totalSizeOfMultimediaMB += (p.getFilesize() / (1024D * 1024D));
			}
			
		}
		
		// MUSEUMS
		
		for( Museums entry : cmgr.getMuseums().values() ) {
			for( String ekey : entry.getPictureKeys() ) {
				Pictures p = cmgr.getPictures().get(ekey);
				if( p == null ) {
					continue;
				}
				p.getBoundToRootEntities().add(this.getKey());
				this.multimediaBound.add(ekey);
				this.totalSizeOfMultimediaMB += (p.getFilesize() / (1024D * 1024D));
			}
			
		}
		
		// PARKS
		
		for( Parks entry : cmgr.getParks().values() ) {
			for( String ekey : entry.getPictureKeys() ) {
				Pictures p = cmgr.getPictures().get(ekey);
				if( p == null ) {
					continue;
				}
				p.getBoundToRootEntities().add(this.getKey());
				this.multimediaBound.add(ekey);
				this.totalSizeOfMultimediaMB += (p.getFilesize() / (1024D * 1024D));
			}
			
		}
		
		// WATERFALLS
		
		for( Waterfalls entry : cmgr.getWaterfalls().values() ) {
			for( String ekey : entry.getPictureKeys() ) {
				Pictures p = cmgr.getPictures().get(ekey);
				if( p == null ) {
					continue;
				}
				p.getBoundToRootEntities().add(this.getKey());
				this.multimediaBound.add(ekey);
				this.totalSizeOfMultimediaMB += (p.getFilesize() / (1024D * 1024D));
			}
			
		}
		
		// TRANSPORTATIONS
		
		for( Transportations entry : cmgr.getTransportations().values() ) {
			for( String ekey : entry.getPictureKeys() ) {
				Pictures p = cmgr.getPictures().get(ekey);
				if( p == null ) {
					continue;
				}
				p.getBoundToRootEntities().add(this.getKey());
				this.multimediaBound.add(ekey);
				this.totalSizeOfMultimediaMB += (p.getFilesize() / (1024D * 1024D));
			}
			
		}
		
		// BOAT RENTALS
		
		for( BoatRentals entry : cmgr.getBoatRentals().values() ) {
			for( String ekey : entry.getPictureKeys() ) {
				Pictures p = cmgr.getPictures().get(ekey);
				if( p == null ) {
					continue;
				}
				p.getBoundToRootEntities().add(this.getKey());
				this.multimediaBound.add(ekey);
				this.totalSizeOfMultimediaMB += (p.getFilesize() / (1024D * 1024D));
			}
			
		}
		
		// FISHING GUIDES
		
		for( FishingGuides entry : cmgr.getFishingGuides().values() ) {
			for( String ekey : entry.getPictureKeys() ) {
				Pictures p = cmgr.getPictures().get(ekey);
				if( p == null ) {
					continue;
				}
				p.getBoundToRootEntities().add(this.getKey());
				this.multimediaBound.add(ekey);
				this.totalSizeOfMultimediaMB += (p.getFilesize() / (1024D * 1024D));
			}
			
		}
		
		// BOAT TOURS
		
		for( BoatTours entry : cmgr.getBoatTours().values() ) {
			for( String ekey : entry.getPictureKeys() ) {
				Pictures p = cmgr.getPictures().get(ekey);
				if( p == null ) {
					continue;
				}
				p.getBoundToRootEntities().add(this.getKey());
				this.multimediaBound.add(ekey);
				this.totalSizeOfMultimediaMB += (p.getFilesize() / (1024D * 1024D));
			}
			
		}
		
		// HIKES
		
		for( Hikes entry : cmgr.getHikes().values() ) {
			for( String ekey : entry.getPictureKeys() ) {
				Pictures p = cmgr.getPictures().get(ekey);
				if( p == null ) {
					continue;
				}
				p.getBoundToRootEntities().add(this.getKey());
				this.multimediaBound.add(ekey);
				this.totalSizeOfMultimediaMB += (p.getFilesize() / (1024D * 1024D));
			}
			
		}
		
		// OUTDOORS
		
		for( Outdoors entry : cmgr.getOutdoors().values() ) {
			for( String ekey : entry.getPictureKeys() ) {
				Pictures p = cmgr.getPictures().get(ekey);
				if( p == null ) {
					continue;
				}
				p.getBoundToRootEntities().add(this.getKey());
				this.multimediaBound.add(ekey);
				this.totalSizeOfMultimediaMB += (p.getFilesize() / (1024D * 1024D));
			}
			
		}
		
		// TUTORIALS
		
		for( Tutorials entry : cmgr.getTutorials().values() ) {
			
			// These entity types carry a single optional picture key instead of a list; null means
			// there is no picture.
			String ekey = entry.getPictureKey();
			if( ekey == null ) {
				continue;
			}
			
			Pictures p = cmgr.getPictures().get(ekey);
			if( p == null ) {
				continue;
			}
			p.getBoundToRootEntities().add(this.getKey());
			this.multimediaBound.add(ekey);
			this.totalSizeOfMultimediaMB += (p.getFilesize() / (1024D * 1024D));
			
		}
		
		// EXTERNAL LINKS
		
		for( ExternalLinks entry : cmgr.getExternalLinks().values() ) {
			
			String ekey = entry.getPictureKey();
			if( ekey == null ) {
				continue;
			}
			
			Pictures p = cmgr.getPictures().get(ekey);
			if( p == null ) {
				continue;
			}
			p.getBoundToRootEntities().add(this.getKey());
			this.multimediaBound.add(ekey);
			this.totalSizeOfMultimediaMB += (p.getFilesize() / (1024D * 1024D));
			
		}
		
		// MORE PAGES
		
		for( MorePages entry : cmgr.getMorePages().values() ) {
			
			String ekey = entry.getPictureKey();
			if( ekey == null ) {
				continue;
			}
			
			Pictures p = cmgr.getPictures().get(ekey);
			if( p == null ) {
				continue;
			}
			p.getBoundToRootEntities().add(this.getKey());
			this.multimediaBound.add(ekey);
			this.totalSizeOfMultimediaMB += (p.getFilesize() / (1024D * 1024D));
			
		}
		
	}
	
	/**
	 * Builds the pending list: it starts as a copy of multimediaBound, then removes each pic or
	 * map key whose catalog entry reports isAvlOffline. It reads the list and total set by
	 * updateMultimediaBound.
	 */
	public void updateMultimediaToDownload() {
		
		// Takes the full bound size; the loop below does not lower it for the keys it removes.
		this.totalSizeOfMultimediaToDownloadMB = this.totalSizeOfMultimediaMB;
		
		Catalog cmgr = AppController.getInstance().catalog;
		
		// After deserialization the transient list is null; replacing it with an empty one yields
		// an empty pending list.
		if( this.multimediaBound == null ) {
			this.multimediaBound = new ArrayList<String>();
		}

		// Works on a copy so that removals do not modify the list being iterated.
		this.multimediaToDownloadKeys = new ArrayList<String>(this.multimediaBound);
		
		for( String key : this.multimediaBound ) {
			// Only the first three characters decide the kind of media, so shorter keys cannot be
			// classified and stay pending.
			if( key.length() < 3 ) {
				continue;
			}
			String code = key.substring(0, 3);
			if( code.equals("pic") ) {
				Pictures ppic = cmgr.getPictures().get(key);
				if( ppic != null ) {
					// Records this area on the picture again, as updateMultimediaBound does; the
					// map branch does the same for maps.
					ppic.getBoundToRootEntities().add(this.key);
					if( ppic.isAvlOffline() ) {
						// remove drops the first equal key. A duplicated key is visited once per
						// copy, so every copy is removed: bound [picA, picA] with picA offline
						// ends with an empty list.
						this.multimediaToDownloadKeys.remove(key);
					}
				}
			}
			else if( code.equals("map") ) {
				Maps pmap = cmgr.getMaps().get(key);
				// As in the picture branch, a map key missing from the catalog is skipped and
				// stays in the pending list.
				if( pmap != null ) {
					pmap.getBoundToRootEntities().add(this.key);
					if( pmap.isAvlOffline() ) {
						this.multimediaToDownloadKeys.remove(key);
					}
				}
			}
			else {
				// Keys with any other prefix stay in the pending list.
				continue;
			}
		}
		
	}
	
}
