// Stand-in for the ImageSlider library by denzcoskun (com.denzcoskun.imageslider.constants.ScaleTypes), not
// served by Maven Central: how a slide's picture is fitted into the slider.
package com.denzcoskun.imageslider.constants;

/**
 * Only FIT here; the library also has CENTER_CROP and CENTER_INSIDE.
 */
public enum ScaleTypes {
    /** The picture is stretched to fill the slide. */
    FIT
}
