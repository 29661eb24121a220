/*
 * Holds one language version of a video, read from a catalog JSON record, and works out where that
 * video can be played from. fileVisualizationURL returns a held URL if there is one. Otherwise it
 * builds a local path when setAvlOffline has marked the file as stored or bundled, and falls back
 * to the remote streaming URL. The offline flag and the held URL are transient, so after
 * deserialization the flag is 0 and the URL is null until they are set again.
 */
package com.pelnovel.winecard.common.datamodel.catalog;

import com.pelnovel.winecard.common.datamodel.catalogbase.RootElementBase;

import org.json.JSONObject;

import app.config.AppConfig;

public class VideoTranslations extends RootElementBase {
	private static final long serialVersionUID = 1L;
	
	private int pk;
	private String titleTranslated;
	private String filepath;
	private double filesize;
	private String language;
	private String videoKey;
	
	// 0: not available offline, 1: stored in the app's filesystem, 2: bundled in the assets
	private transient int avlOffline;
	private transient String fileVisualizationURL;	
	
	private static final String kVidMediaSubdir = "vid";	
	
	public VideoTranslations() {
        super();
        this.avlOffline = 0;
	}

	public VideoTranslations(JSONObject jobject) {
		super(jobject);

		// optInt, optDouble and optString give 0, NaN and an empty string for missing keys, so a
		// record without "filepath" yields an empty path rather than null.
		this.pk = jobject.optInt("pk");
		this.titleTranslated = jobject.optString("title_translated");
		this.filepath = jobject.optString("filepath");
		this.filesize = jobject.optDouble("filesize");
		this.language = jobject.optString("language");
		this.videoKey = jobject.optString("video_key");
		
		this.avlOffline = 0;
		this.fileVisualizationURL = null;
	}	 
	
	/**
	 * Private; fileVisualizationURL falls back to this when the video is neither held nor
	 * available offline.
	 */
	private String fileStreamingURL() {
		return "https://media-server.example/stg/" + kVidMediaSubdir + "/" + filepath;
	}
	
	public String fileDownloadURL() {
		return "https://media-server.example/stg/" + kVidMediaSubdir + "/" + filepath;
	}

	public String fileVisualizationURL() {
		if(filepath!=null) {
			String aux_string = new String();
			if(fileVisualizationURL!=null) {
				aux_string = fileVisualizationURL;
			}
			else if(isAvlOffline()) {
				if(avlOffline == 1) {
					aux_string += AppConfig.kInternalFilesysBasePathUriStr;
				}
				else if(avlOffline == 2) {
					aux_string += "file:///android_asset/";					
				}
				else {			
					aux_string += "file:///";
				}
				aux_string += kVidMediaSubdir + "/" + filepath;
			}
			else {
				aux_string = fileStreamingURL();
			}
			return aux_string;
		}
		else {
			return null;
		}
	}
	
	/**
	 * Gives the same "vid/<filepath>" name that fileVisualizationURL appends to a local base path.
	 */
	public String getExtendedFilename() {
		return String.format("%s/%s", kVidMediaSubdir, filepath);
	}
	
	public String getFilepath() {
		return filepath;
	}
	
	public double getFilesize() {
		return filesize;
	}
	
	public String getLanguage() {
		return language;
	}
	public int getPk() {
		return pk;
	}
	
	public String getTitleTranslated() {
		return titleTranslated;
	}
	
	public String getVideoKey() {
		return videoKey;
	}
	
	/**
	 * Package-private; true exactly for the stored (1) and bundled (2) states, so any other value
	 * counts as not offline.
	 */
	boolean isAvlOffline() {
		if(avlOffline == 1 ||
				avlOffline == 2) return true;
		else return false;
	}
	
	public void setAvlOffline(int availOffline) {
		this.avlOffline = availOffline;
	}
	
	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}
	
	public void setFilesize(double filesize) {
		this.filesize = filesize;
	}
	
	public void setLanguage(String language) {
		this.language = language;
	}
	
	public void setPk(int pk) {
		this.pk = pk;
	}
	
	public void setTitleTranslated(String titleTranslated) {
		this.titleTranslated = titleTranslated;
	}
	
	public void setVideoKey(String videoKey) {
		this.videoKey = videoKey;
	}
}
