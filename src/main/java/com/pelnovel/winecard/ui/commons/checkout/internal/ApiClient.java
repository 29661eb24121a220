package com.pelnovel.winecard.ui.commons.checkout.internal;

/**
 * Checkout API client. Only the type is used: AppController declares a field of it and never
 * creates one.
 */
public class ApiClient {
}
