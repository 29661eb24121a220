/*
 * One language's version of an audio file in the catalog, with its title, relative file path, size
 * and audio key. fileVisualizationURL picks where the file plays from: a set override first, then
 * internal storage or bundled assets according to avlOffline, and otherwise the remote streaming
 * location. avlOffline and the override are transient, so they are not part of serialized data,
 * and both constructors leave them at 0 and null.
 */
package com.pelnovel.winecard.common.datamodel.catalog;

import com.pelnovel.winecard.common.datamodel.catalogbase.RootElementBase;

import org.json.JSONObject;

import app.config.AppConfig;

public class AudioTranslations extends RootElementBase {

    private static final long serialVersionUID = 1L;
    private int pk;

    public int getPk() {
        return pk;
    }
    public void setPk(int pk) {
        this.pk = pk;
    }



    private String titleTranslated;

    public String getTitleTranslated() {
        return titleTranslated;
    }
    public void setTitleTranslated(String titleTranslated) {
        this.titleTranslated = titleTranslated;
    }


    private String filepath;

    public String getFilepath() {
        return filepath;
    }
    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }


    private double filesize;

    public double getFilesize() {
        return filesize;
    }
    public void setFilesize(double filesize) {
        this.filesize = filesize;
    }


    private String language;

    public String getLanguage() {
        return language;
    }
    public void setLanguage(String language) {
        this.language = language;
    }


    private String audioKey;

    public String getAudioKey() {
        return audioKey;
    }
    public void setAudioKey(String audioKey) {
        this.audioKey = audioKey;
    }


    // 1 = available in internal storage, 2 = available in bundled assets
    private transient int avlOffline;
    private transient String fileVisualizationURL;
    public AudioTranslations() { avlOffline = 0; }

    public String getExtendedFilename()
    {
        // Gives the path relative to the media root; for example, filepath "a1.mp3" gives
        // "aud/a1.mp3".
        return String.format("%s/%s", "aud", this.filepath);
    }

    /**
     * Package-private; true only for the two offline states, 1 and 2.
     */
    boolean isAvlOffline() { return ((avlOffline == 1) || (avlOffline == 2)); }
    public void setAvlOffline(int avlOffline) { this.avlOffline = avlOffline; }

    private String fileStreamingURL() {
        // Builds the same remote address as fileDownloadURL.
        return String.format("%s/%s/%s", "https://media.example/stg","aud", this.filepath);
    }

    public String fileDownloadURL() {
        return String.format("%s/%s/%s", "https://media.example/stg","aud", this.filepath);
    }

    public String fileVisualizationURL() {
        // Returns null when filepath is null. The JSON constructor stores an empty string instead
        // when the key is missing, so null arises only through setFilepath or the no-arg
        // constructor.
        if (this.filepath != null)
        {
            if (this.fileVisualizationURL != null)
            {
                return this.fileVisualizationURL;
            }
            if ((this.avlOffline == 1) || (this.avlOffline == 2))
            {
                String prefix = (this.avlOffline == 1)?AppConfig.kInternalFilesysBasePathUriStr:((this.avlOffline == 2)?"file:///android_asset/":"file:///");
                return String.format("%s%s/%s", prefix,"aud", this.filepath);
            }
            else {
                return this.fileStreamingURL();
            }
        }
        return null;
    }

    public AudioTranslations(JSONObject jsonObject) {
        super(jsonObject);
        this.pk = jsonObject.optInt("pk");
        this.titleTranslated = jsonObject.optString("title_translated");
        this.filepath = jsonObject.optString("filepath");
        this.filesize =  jsonObject.optDouble("filesize");
        this.language = jsonObject.optString("language");
        this.audioKey = jsonObject.optString("audio_key");
        this.avlOffline = 0;
        this.fileVisualizationURL = null;
    }
}
