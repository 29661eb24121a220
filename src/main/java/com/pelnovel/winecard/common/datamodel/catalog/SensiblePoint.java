/*
 * Serializable holder for a located point: key, numeric type, coordinate, name, popup text key,
 * main picture key and image, distance, popup state, last touch time and the root area keys it
 * belongs to. Points sort by type, and getTypeIdentifier turns type-1 points into a finer
 * identifier taken from the key's three-letter prefix.
 */
package com.pelnovel.winecard.common.datamodel.catalog;

import android.widget.ImageView;

import com.pelnovel.winecard.common.utils.location.LocationCoordinate;

import java.io.Serializable;
import java.util.List;

public class SensiblePoint implements Serializable, Comparable<SensiblePoint> {

	/**
	 * Ascending by type; points of equal type compare as 0 and tie.
	 */
	@Override
	public int compareTo(SensiblePoint another) {
		if( this.type < another.type ) {
			return -1;
		}
		if( this.type == another.type ) {
			return 0;
		}
		return 1;
	}
	
	private static final long serialVersionUID = 1L;
	
	private List<String>		rootAreaKeys;
	private String				key;
	private int					type;
	private LocationCoordinate	location2d;
	private String				popupStringKey;
	private String				name;
	private String				mainPictureKey;
	/**
	 * Only set from outside through setHaversineDst. compareTo ignores it, so ordering by distance
	 * needs its own comparator.
	 */
	private double				haversineDst;
	
	private boolean				popupActive;
	private ImageView			mainPictureImage;
	private long				lastTouchTime;
	
	public double getHaversineDst() {
		return this.haversineDst;
	}
	
	public String getKey() {
		return this.key;
	}
	
	public long getLastTouchTime() {
		return this.lastTouchTime;
	}

	public LocationCoordinate getLocation2d() {
		return this.location2d;
	}
	
	public ImageView getMainPictureImage() {
		return mainPictureImage;
	}

	public String getMainPictureKey() {
		return this.mainPictureKey;
	}

	public String getName() {
		return this.name;
	}

	public String getPopupStringKey() {
		return this.popupStringKey;
	}

	public List<String> getRootAreaKeys() {
		return this.rootAreaKeys;
	}

	public int getType() {
		return this.type;
	}
	
	/**
	 * Other types are returned unchanged. For type 1, the prefix decides: key wnr0007 gives 2,
	 * brw12 gives 3, and an unknown prefix such as zzz1 gives -1.
	 */
	public int getTypeIdentifier() {
		// only type 1 points derive their identifier from the key prefix
		if( this.type != 1 ) {
			return type;
		}
		
		if( this.key == null ) {
			return -1;
		}
		if( this.key.equals("") ) {
			return -1;
		}
		// A key of exactly three characters, such as wnr, is rejected here even though its prefix
		// would match.
		if( this.key.length() <= 3 ) {
			return -1;
		}
		
		String keyPrefix = this.key.substring(0, 3);
		if( keyPrefix.equals("wnr") ) {
			return 2;
		}
		if( keyPrefix.equals("brw") ) {
			return 3;
		}
		if( keyPrefix.equals("che") ) {
			return 4;
		}
		if( keyPrefix.equals("dis") ) {
			return 5;
		}
		if( keyPrefix.equals("mus") ) {
			return 6;
		}
		if( keyPrefix.equals("prk") ) {
			return 7;
		}
		if( keyPrefix.equals("wat") ) {
			return 8;
		}
		if( keyPrefix.equals("tra") ) {
			return 9;
		}
		// bre and brw are distinct prefixes, mapping to 10 and 3.
		if( keyPrefix.equals("bre") ) {
			return 10;
		}
		if( keyPrefix.equals("fgu") ) {
			return 11;
		}
		if( keyPrefix.equals("bto") ) {
			return 12;
		}
		if( keyPrefix.equals("hik") ) {
			return 13;
		}
		if( keyPrefix.equals("out") ) {
			return 14;
		}
		
		return -1;
	}

	public boolean isPopupActive() {
		return this.popupActive;
	}

	public void setHaversineDst(double haversineDst) {
		this.haversineDst = haversineDst;
	}
	
	public void setKey(String key) {
		this.key = key;
	}
	
	public void setLastTouchTime(long lastTouchTime) {
		this.lastTouchTime = lastTouchTime;
	}

	public void setLocation2d(LocationCoordinate location2d) {
		this.location2d = location2d;
	}

	public void setMainPictureImage(ImageView mainPictureImage) {
		this.mainPictureImage = mainPictureImage;
	}

	public void setMainPictureKey(String mainPictureKey) {
		this.mainPictureKey = mainPictureKey;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPopupActive(boolean popupActive) {
		this.popupActive = popupActive;
	}

	public void setPopupStringKey(String popupStringKey) {
		this.popupStringKey = popupStringKey;
	}

	public void setRootAreaKeys(List<String> rootAreaKeys) {
		this.rootAreaKeys = rootAreaKeys;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	/**
	 * Starts with an empty LocationCoordinate so getLocation2d is not null before setLocation2d is
	 * called.
	 */
	public SensiblePoint() {
		this.location2d = new LocationCoordinate();
	}
	
}
