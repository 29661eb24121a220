/*
 * Declares an empty final class with no members.
 */
package com.pelnovel.winecard.common.utils;

public final class UtilityConstants
{
}
