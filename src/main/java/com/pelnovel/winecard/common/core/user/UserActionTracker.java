/*
 * Caches user actions as a JSON list in shared preferences under the key "PRO_userActionArray" and
 * uploads each one; the only action produced here is a rating. submitRating builds the payload
 * from the rating and feedback set earlier and passes it to recordUserAction. recordUserAction
 * hashes a token key, skips the action if that key is already cached, and otherwise caches it and
 * starts an upload. The upload callback removes the cached entry by token key.
 */
package com.pelnovel.winecard.common.core.user;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnovel.winecard.common.core.AppController;
import com.pelnovel.winecard.common.core.membership.Member;
import com.pelnovel.winecard.common.core.membership.MembershipManager;
import com.pelnovel.winecard.common.datamodel.catalog.UserActions;
import com.pelnovel.winecard.common.datamodel.catalog.UserRatingsData;
import com.pelnovel.winecard.common.utils.AppUtils;
import com.pelnovel.winecard.common.utils.location.LocationService;
import com.pelnovel.winecard.common.utils.preferences.PreferencesJsonHelper;
import com.pelnovel.winecard.connections.operations.ActivationCallback;
import com.pelnovel.winecard.connections.operations.UserActionUploadTask;

import java.util.ArrayList;
import java.util.List;

public class UserActionTracker {

    /**
     * Starts at -1 and is sent unchanged by submitRating if no setter ran; the feedback text
     * likewise stays null until set.
     */
    private float lastUserRating = -1;
    public void setLastUserRating(float lastUserRating) {this.lastUserRating = lastUserRating; }

    private String lastUserFeedbackText;
    public void setLastUserFeedbackText(String lastUserFeedbackText) {this.lastUserFeedbackText = lastUserFeedbackText; }


    private static UserActionTracker _sharedUsership = null;
    /**
     * Lazily creates one shared instance on the first call. The rating and feedback fields live on
     * that instance, so the setters and submitRating must use it.
     */
    public static UserActionTracker getInstance() {

        if(_sharedUsership == null) {
            _sharedUsership = new UserActionTracker();
        }

        return _sharedUsership;
    }


    /**
     * Reads the cached list, collects at most one entry whose token key matches (the break ends
     * the scan), removes it and writes the list back. With no stored list it returns without
     * writing.
     */
    public void removeCachedAction(UserActions userAction) {
        String identity = "PRO";
        String cacheStorageKey = String.format("%s_userActionArray", identity);
        List<UserActions> userActionArray = (List<UserActions>) PreferencesJsonHelper.readObject(cacheStorageKey, new TypeToken<List<UserActions>>(){}.getType());
        if (userActionArray == null) {
            return;
        }
        List<UserActions> targets = new ArrayList<>();

        for (UserActions action:userActionArray) {
            if(action.getTokenKey().equals(userAction.getTokenKey())) {
                targets.add(action); break;
            }
        }

        userActionArray.removeAll(targets);
        PreferencesJsonHelper.writeObject(cacheStorageKey, userActionArray);
    }


    public void submitRating() {
        UserRatingsData ratingsData = new UserRatingsData();
        ratingsData.setUserRating(this.lastUserRating);
        ratingsData.setFeedbackText(this.lastUserFeedbackText);
        String anActionObjectJson = new Gson().toJson(ratingsData);
        // Whole seconds, truncated; for example, 12,999 ms gives 12.
        Long nowSeconds = System.currentTimeMillis() / 1000L;

        // A destination key is attached only for an active, present and unblocked member; in any
        // other case the rating is recorded with a null destination.
        if (MembershipManager.getSharedMembership().isMembershipActive() && MembershipManager.getSharedMembership().getMember() != null && !MembershipManager.getSharedMembership().getMember().isBlocked()) {
            ArrayList<String> inOneOfTheseEntityKeysNow = LocationService.getInOneOfTheseEntityKeysNow();
            // Takes the first entity key reported by LocationService; a null or empty list gives
            // null.
            String theDestinationKey = (inOneOfTheseEntityKeysNow != null && inOneOfTheseEntityKeysNow.size() > 0)?inOneOfTheseEntityKeysNow.get(0):null;
            UserActionTracker.getInstance().recordUserAction(8/*SUBMIT_RATING*/, anActionObjectJson, nowSeconds, theDestinationKey);
        } else {
            UserActionTracker.getInstance().recordUserAction(8/*SUBMIT_RATING*/, anActionObjectJson, nowSeconds, null);
        }
    }

    // Caches the action unless an identical one is already cached, then uploads it
    private void recordUserAction(int actionCode, String actionObjectJson, double timestamp, String destinationKey) {
        // Becomes 1 when the token key is already cached; it then gates both the cache write and
        // the upload.
        int actionMatched = 0;
        Member activeMember = MembershipManager.getSharedMembership().getMember();
        String activeMemberToken = null;
        if(activeMember != null) {
            activeMemberToken = activeMember.getMemberToken();
        }

        final UserActions newUserAction = new UserActions();
        newUserAction.setDestinationKey(destinationKey);
        newUserAction.setActionType(actionCode);
        newUserAction.setExecutedAt(timestamp);
        newUserAction.setActionObjectJson(actionObjectJson);
        newUserAction.setMemberToken(activeMemberToken);

        String identity = "PRO";
        String cacheStorageKey = String.format("%s_userActionArray", identity);
        List<UserActions> userActionArray = (List<UserActions>) PreferencesJsonHelper.readObject(cacheStorageKey, new TypeToken<List<UserActions>>(){}.getType());


        // The key hashes the device id, action code, timestamp and a fixed salt, joined by dashes.
        // %f writes a timestamp of 12 as "12.000000", so the same device, code and second always
        // give the same key, and a second rating within that second counts as a duplicate.
        newUserAction.setTokenKey(AppUtils.md5Hex(String.format("%s-%d-%f-%s", AppController.deviceId, actionCode, timestamp,"YOUR_TOKEN_SALT")));
        // When no list has been stored yet, a new one is started.
        if (userActionArray == null) userActionArray = new ArrayList<UserActions>();
        if (userActionArray != null) {
            for (UserActions action: userActionArray) { if(action.getTokenKey().equals(newUserAction.getTokenKey())) { actionMatched = 1; break; } }


            if(actionMatched == 0) {
               userActionArray.add(newUserAction);
               // The cache is written before the upload starts, so the action stays stored until
               // the callback removes it.
               PreferencesJsonHelper.writeObject(cacheStorageKey, userActionArray);
            }
        }


        if(actionMatched == 0) {
            UserActionUploadTask uploadTask = new UserActionUploadTask(newUserAction, new ActivationCallback() {
                @Override
                public void onFailure(Object context) {

                }

                @Override
                public void onSuccess(Object context) {
                    // Expects the callback context to be the upload task, which is cast back to
                    // read its outcome and its action.
                    UserActionUploadTask uploadTask =  (UserActionUploadTask)context;
                    // Success clears the cache entry. An error clears it too unless its code is
                    // -1, which is the one case left cached, along with onFailure, which removes
                    // nothing.
                    if(!uploadTask.isErrorOccurred()) {
                        UserActionTracker.this.removeCachedAction(uploadTask.getUserAction());
                    } else if(uploadTask.getErrorCode() != -1)
                    {
                        UserActions theUserAction = uploadTask.getUserAction();
                        UserActionTracker.this.removeCachedAction(theUserAction);
                    }
                }
            });

            uploadTask.execute();
        }
    }

}
