/*
 * Declares an empty final class with no fields or methods.
 */
package com.pelnovel.winecard.ui.splashscreen;

public final class SplashScreenHolder {
}
