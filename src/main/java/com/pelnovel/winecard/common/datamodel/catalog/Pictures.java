/*
 * Describes one catalog image: its relative filepath, size, dimensions and force_dwl flag come
 * from JSON. The transient avlOffline code and the set of bound root-area keys are filled in at
 * runtime and are not kept by Java serialization. fileVisualizationURL picks a local URI when
 * avlOffline marks the file as available offline and otherwise falls back to fileDownloadURL.
 * boundToRootEntityWithDownloadRequested checks the shared catalog for a bound area with a
 * download requested.
 */
package com.pelnovel.winecard.common.datamodel.catalog;

import com.pelnovel.winecard.common.core.AppController;
import com.pelnovel.winecard.common.datamodel.catalogbase.RootElementBase;

import java.util.HashSet;

import org.json.JSONObject;

import app.config.AppConfig;

public class Pictures extends RootElementBase {

    private static final long   serialVersionUID = 1L;
    /**
     * This is 0 after either constructor and after deserialization. Only 1 and 2 count as
     * available offline, both in isAvlOffline and in fileVisualizationURL.
     */
    private transient int       avlOffline;
    private String              filepath;
    private double              filesize;
    private boolean             forceDwl;
    private int                 width;
    private int                 height;
    private transient String    fileVisualizationURL;
    private transient HashSet<String> boundToRootEntities;     /* keys of the 'RootAreas' this picture is bound to */

    public Pictures() {
        super();
        avlOffline  = 0;
    }

    public Pictures( JSONObject jsonObjRepresentation ) {
        super(jsonObjRepresentation);
        filepath    = jsonObjRepresentation.optString("filepath");
        filesize    = jsonObjRepresentation.optDouble("filesize");
        forceDwl    = jsonObjRepresentation.optBoolean("force_dwl");
        width       = jsonObjRepresentation.optInt("width");
        height      = jsonObjRepresentation.optInt("height");
        avlOffline  = 0;
        fileVisualizationURL    = null;
        boundToRootEntities     = new HashSet<String>();
    }

    /**
     * Looks up each bound key in the catalog held by the AppController singleton and returns true
     * at the first area whose downloadRequested is true. An empty set returns false. Each bound
     * key is expected to be present among the catalog's root areas.
     */
    public boolean boundToRootEntityWithDownloadRequested() {
        Catalog cat = AppController.getInstance().catalog;
        for (String rootEntityKey : getBoundToRootEntities()) {
            RootAreas area      = cat.getRootAreas().get(rootEntityKey);
            if (area.downloadRequested()) {
                return true;
            }
        }
        return false;
    }

    public String fileDownloadURL() {
        return "https://content.example/stg/img/" + filepath;
    }

    /**
     * Return an URL for source file, either droid filesys or remote.
     */
    public String fileVisualizationURL() {
        if (filepath == null)
            return null;
        String visualizationURL = fileVisualizationURL;
        if (visualizationURL == null && (avlOffline == 1 || avlOffline == 2)) {
            String baseURL;
            if (avlOffline == 1) {
                baseURL = AppConfig.kInternalFilesysBasePathUriStr;
            } else {
                baseURL = avlOffline == 2
                    ? "file:///android_asset/" : "file:///";
            }
            visualizationURL = baseURL + "img/" + filepath;
        }
        return visualizationURL != null ?
            visualizationURL : fileDownloadURL();
    }

    public HashSet<String> getBoundToRootEntities() {
        // Recreates the set lazily, because the transient field is null after deserialization and
        // the no-argument constructor never sets it.
        if (boundToRootEntities == null)
            boundToRootEntities = new HashSet<String>();
        return boundToRootEntities;
    }

    public String getExtendedFilename() {
        // Gives the same img/ relative path that is appended to the local bases, e.g. "img/a.jpg".
        return String.format("%s/%s", "img", filepath);
    }

    public String getFilepath() {
        return filepath;
    }

    public double getFilesize() {
        return filesize;
    }

    public boolean getForceDwl() {
        return forceDwl;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    boolean isAvlOffline() {
        return avlOffline == 1 || avlOffline == 2;
    }

    public void setAvlOffline(int avlOffline) {
        this.avlOffline             = avlOffline;
    }

    public void setBoundToRootEntities(HashSet<String> boundToRootEntities) {
        this.boundToRootEntities    = boundToRootEntities;
    }

    public void setFilepath(String filepath) {
        this.filepath               = filepath;
    }

    public void setFilesize(double filesize) {
        this.filesize               = filesize;
    }

    public void setForceDwl(boolean forceDwl) {
        this.forceDwl               = forceDwl;
    }

    public void setHeight(int height) {
        this.height                 = height;
    }

    public void setWidth(int width) {
        this.width                  = width;
    }
}
