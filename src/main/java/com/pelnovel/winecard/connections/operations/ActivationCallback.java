/*
 * Reports an activation request's outcome, handing back the finished task itself.
 */
package com.pelnovel.winecard.connections.operations;

public interface ActivationCallback {
    void onSuccess(Object object);
    void onFailure(Object object);
}
