package com.pelnovel.winecard.common.datamodel.cataloghelpers;

import java.io.Serializable;
import java.util.HashMap;

public class DownloadRequestTracker implements Serializable
{
	/**
	 * Maps a uuid to how many downloads were requested for it.
	 */
	HashMap<String, Integer> dwlRequestedMap =null;
	
	public DownloadRequestTracker()
	{
		dwlRequestedMap = new HashMap<String, Integer>();
	}
	
	public void clear()
	{
		if (dwlRequestedMap != null) dwlRequestedMap.clear();
	}
	
	/**
	 * Returns null for a uuid that has never been counted.
	 */
	public Integer getRequestCount(String uuid)
	{
		if (dwlRequestedMap != null)
		{
			return dwlRequestedMap.get(uuid);
		} else
		{
			return null;
		}
	}

	/**
	 * The download status stored for a root area key, or null when none is stored.
	 */
	public Integer getStatus(String key)
	{
		return getRequestCount(key);
	}
	
    
	
}
