// Stand-in for the ImageSlider library by denzcoskun (com.denzcoskun.imageslider.models.SlideModel), not served
// by Maven Central: one slide, a picture URL with an optional title and scale type.
package com.denzcoskun.imageslider.models;

import androidx.annotation.Nullable;

import com.denzcoskun.imageslider.constants.ScaleTypes;

public class SlideModel {

    private final String imageUrl;
    private final String title;
    private final ScaleTypes scaleType;

    public SlideModel(@Nullable String imageUrl, @Nullable String title, @Nullable ScaleTypes scaleType) {
        this.imageUrl = imageUrl;
        this.title = title;
        this.scaleType = scaleType;
    }

    @Nullable
    public String getImageUrl() {
        return imageUrl;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    @Nullable
    public ScaleTypes getScaleType() {
        return scaleType;
    }
}
