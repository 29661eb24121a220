/*
 * Describes one entry of a pages menu, built from a JSON object and sortable by its sequence
 * order. The constructor passes the JSON to the superclass and then copies each key, mostly asset
 * and string-table keys rather than display text. compareTo lets a list of these be sorted so
 * entries appear in ascending sequence order.
 */
package com.pelnovel.winecard.common.datamodel.catalog;

import com.pelnovel.winecard.common.datamodel.catalogbase.RootElementBase;

import org.json.JSONObject;

public class MorePages extends RootElementBase implements Comparable<MorePages> {

    private static final long serialVersionUID = 1L;

    /**
     * Sequence order
     */
    private int sequenceOrder;

    /**
     * String code to identify this page
     */
    private String code;

    /**
     * Key of the picture asset
     */
    private String pictureKey;

    /**
     * Key menu name string
     */
    private String menuNameStringKey;

    /**
     * Title key menu title string
     */
    private String titleStringKey;

    /**
     * Description key text
     */
    private String descriptionTextKey;

    /**
     * SVG pictogram asset name
     */
    private String svgPictogram;

    /**
     * True if this is a legacy page
     */
    private boolean isLegacyPage;


    /**
     * Orders pages by sequence order
     */
    @Override
    public int compareTo(MorePages other) {

        // Explicit comparisons instead of subtracting the two orders cannot overflow:
        // Integer.MIN_VALUE minus 1 would wrap to a positive number and flip the result. Orders 2
        // and 5 give -1, so the page with 2 comes first.
        if ( this.sequenceOrder < other.sequenceOrder ) {
            return -1;
        }
        else if ( this.sequenceOrder == other.sequenceOrder ) {
            // Equal orders compare as 0, and a stable sort such as Collections.sort then keeps
            // those pages in their input order.
            return 0;
        }
        else {
            return 1;
        }

    }

    public MorePages ( JSONObject obj ) {
        super(obj);

        // A missing sequence_order becomes 0, so such pages sort ahead of any page with a positive
        // order.
        sequenceOrder = obj.optInt( "sequence_order");
        // Missing string keys become empty strings via optString, never null.
        code = obj.optString( "code" );
        pictureKey = obj.optString( "picture_key" );
        menuNameStringKey = obj.optString( "menu_name_string_key" );
        titleStringKey = obj.optString( "title_string_key" );
        descriptionTextKey = obj.optString( "description_text_key" );
        svgPictogram = obj.optString( "svg_pictogram" );
        // A missing is_legacy_page reads as false.
        isLegacyPage = obj.optBoolean( "is_legacy_page" );

    }

    public String getCode() {
        return code;
    }

    public String getDescriptionTextKey() {
        return descriptionTextKey;
    }

    public boolean getIsLegacyPage() {
        return isLegacyPage;
    }

    public String getMenuNameStringKey() {
        return menuNameStringKey;
    }

    public String getPictureKey() {
        return pictureKey;
    }

    public int getSequenceOrder() {
        return sequenceOrder;
    }

    public String getSvgPictogram() {
        return svgPictogram;
    }

    public String getTitleStringKey() {
        return titleStringKey;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDescriptionTextKey(String descriptionTextKey) {
        this.descriptionTextKey = descriptionTextKey;
    }

    public void setIsLegacyPage(boolean isLegacyPage) {
        this.isLegacyPage = isLegacyPage;
    }

    public void setMenuNameStringKey(String menuNameStringKey) {
        this.menuNameStringKey = menuNameStringKey;
    }

    public void setPictureKey(String pictureKey) {
        this.pictureKey = pictureKey;
    }

    public void setSequenceOrder(int sequenceOrder) {
        this.sequenceOrder = sequenceOrder;
    }

    public void setSvgPictogram(String svgPictogram) {
        this.svgPictogram = svgPictogram;
    }

    public void setTitleStringKey(String titleStringKey) {
        this.titleStringKey = titleStringKey;
    }

}
