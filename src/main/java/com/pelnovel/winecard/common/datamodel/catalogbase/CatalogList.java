/*
 * Builds a listing from JSON: a summary object plus a map from each key under "elements" to a
 * number parsed from its value. The no-argument constructor leaves both fields null until the
 * setters fill them.
 */
package com.pelnovel.winecard.common.datamodel.catalogbase;

import com.pelnovel.winecard.common.datamodel.catalog.Summary;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CatalogList
{
	private Map<String, Double> elements;
	private Summary summary;
	
	public CatalogList()
	{
	
	}
	public CatalogList(JSONObject catalogListAsJSONObject)
	{
		if (catalogListAsJSONObject.optJSONObject("summary") != null)
		{
			this.summary = new Summary(catalogListAsJSONObject.optJSONObject("summary"));
		} else
		{
			// Falls back to a default-constructed Summary, so getSummary is non-null after JSON
			// construction.
			this.summary = new Summary();
		}
		this.elements = new HashMap<String, Double>();
		final JSONObject elementsJSONObject = catalogListAsJSONObject.optJSONObject("elements");
		
		String elementKey;
		Iterator<String> iter = elementsJSONObject.keys();
		while(iter.hasNext())
		{
			elementKey = iter.next();
			double elementKeyTime = 0;
			try
			{
				// The value is parsed as a whole number, so text such as "1500" gives 1500.0. A
				// fractional or non-numeric value throws, the trace is printed, and 0 is stored
				// for that key.
				elementKeyTime = Long.parseLong(String.valueOf(elementsJSONObject.get(elementKey)));
			} catch (JSONException | NumberFormatException e)
			{
				e.printStackTrace();
			}
			this.elements.put(elementKey, elementKeyTime);
		}
	}
	/** Getters **/
	public Map<String, Double> getElements(){return this.elements;}
	public Summary getSummary(){return this.summary;}
	
	/** Setters **/
	public void setElements(HashMap<String, Double> elements){this.elements = elements;}
	public void setSummary(Summary summary){this.summary = summary;}

}
