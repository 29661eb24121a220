/*
 * Keeps one app-wide membership state: the signed-in member, the last purchased card edition,
 * check-in stats and a queue of member actions, each stored in preferences under a key with the
 * "PRO_" prefix. The constructor calls loadState, which reads the member and stats back and then
 * calls refreshMembershipState; that method reloads the edition and sets the active flag by
 * comparing its expiration with the current time. recordAction appends a deduplicated action to
 * the stored queue and sends it with MemberActionTask; removeAction drops it on a success
 * callback, and syncPendingActions resends what is still queued. renderCheckinRedeemBlocks and
 * renderDiscountEntries build the redeem blocks for the destinations the location service reports,
 * and getRedeemButtonStates derives each button's state from the redeems stored on the edition.
 * Most writes end with AppController.syncMemberData, which receives the current edition and
 * member.
 */
package com.pelnovel.winecard.common.core.membership;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.gson.reflect.TypeToken;
import com.pelnovel.winecard.R;
import com.pelnovel.winecard.common.core.AppController;
import com.pelnovel.winecard.common.datamodel.catalog.AppSettings;
import com.pelnovel.winecard.common.datamodel.catalog.Catalog;
import com.pelnovel.winecard.common.datamodel.catalog.Discounts;
import com.pelnovel.winecard.common.datamodel.catalog.EntityTypes;
import com.pelnovel.winecard.common.datamodel.catalog.MemberActions;
import com.pelnovel.winecard.common.datamodel.catalog.Popovers;
import com.pelnovel.winecard.common.datamodel.catalog.PurchasedCardEditions;
import com.pelnovel.winecard.common.datamodel.catalog.RedeemButtonStates;
import com.pelnovel.winecard.common.datamodel.catalog.Redeems;
import com.pelnovel.winecard.common.datamodel.catalog.StringContents;
import com.pelnovel.winecard.common.datamodel.catalog.TextContents;
import com.pelnovel.winecard.common.datamodel.catalogbase.SensibleLocationsBase;
import com.pelnovel.winecard.common.ui.TrackedClickLinearLayout;
import com.pelnovel.winecard.common.utils.AppUtils;
import com.pelnovel.winecard.common.utils.AutoResizeTextView;
import com.pelnovel.winecard.common.utils.location.LocationService;
import com.pelnovel.winecard.common.utils.preferences.PreferencesJsonHelper;
import com.pelnovel.winecard.connections.operations.ActivationCallback;
import com.pelnovel.winecard.connections.operations.MemberActionTask;
import com.pelnovel.winecard.connections.operations.MemberUpdateTask;
import analytics.Analytics;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Use the single instance from getSharedMembership. The fields mirror the stored preference
 * entries, except membershipActive and membershipExpired, which are computed in
 * refreshMembershipState and are not persisted.
 */
public class MembershipManager {
    /**
     * This is replaced by the stored copy each time refreshMembershipState gets past its member
     * check. An edition set only in memory is therefore lost on the next loadState unless it was
     * saved first.
     */
    private PurchasedCardEditions purchasedCardEdition = null;
    private Member member;
    /**
     * Read from preferences in loadState and replaced by an empty MemberCheckInStats when nothing
     * is stored. clearMembership sets it to null.
     */
    private MemberCheckInStats memberInDestinationActivities;
    /**
     * Epoch seconds of the last member update attempt. The start value 0 makes the first
     * refreshMemberIfStale call run, and the failure callback sets it back to 0 so that the next
     * call can run at once.
     */
    private long lastMemberUpdateCheckTime = 0;
    /**
     * Loaded once in the constructor from the application context.
     */
    private Animation redeemCheckInAnimationScale = null;
    /**
     * True only when the member exists, is not blocked, has a real token, and the stored edition
     * expires after the current second.
     */
    private boolean membershipActive;
    private boolean membershipExpired;
    /**
     * Created on the first getSharedMembership call.
     */
    private static MembershipManager sharedMembership;
    private final LayoutInflater mInflater;

    /**
     * The flags are cleared first and loadState then computes them from storage, so a new instance
     * reflects what was saved before.
     */
    public MembershipManager() {
        mInflater = (LayoutInflater) AppController.getInstance().getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        redeemCheckInAnimationScale = AnimationUtils.loadAnimation(AppController.getInstance().getApplicationContext(),
                R.anim.redeem_checkin_animation);

        membershipActive = false;
        membershipExpired = false;
        memberInDestinationActivities = null;


        // Get the last used member data.
        loadState();
    }

    /**
     * Creates the instance on the first call, which reads preferences through the constructor;
     * later calls return the same object.
     */
    public static MembershipManager getSharedMembership() {
        if (sharedMembership==null )
            sharedMembership = new MembershipManager();
        return sharedMembership;
    }

    /**
     * Removes only the stored edition and the active flag, and keeps the member. syncMemberData is
     * then sent a null edition with the current member.
     */
    public void clearPurchasedCardEdition() {
        String keyForSettings = String.format("%s_lastPurchasedCardEdition", "PRO");
        PreferencesJsonHelper.writeObject(keyForSettings, null);
        purchasedCardEdition = null;
        membershipActive = false;
        AppController.getInstance().syncMemberData(new MemberData(purchasedCardEdition, member) );
    }

    /**
     * A null edition or member leaves the field unchanged for a moment, but saveMembership
     * receives the raw values, so a null part is written as null and loadState then rebuilds both
     * fields from storage. Passing false means no syncMemberData call is made here.
     */
    public void applyMemberData(MemberData memberData) {
        if (memberData != null) {
            PurchasedCardEditions pce = memberData.getPurchasedCardEdition();
            if (pce != null) {
                this.purchasedCardEdition = pce;
            }
            Member m = memberData.getMember();
            if (m != null)
                this.member = m;
            saveMembership(pce, m, false);
        }
    }


    /**
     * Converts the expiration to milliseconds; for example, 1,700,000,000 seconds gives
     * 1,700,000,000,000 ms. The result is 0 when there is no edition.
     */
    public long getExpirationMillis() {
        return this.getExpirationSeconds() * 1000L;
    }

    /**
     * The expiration is cast to long, so any fractional part is dropped. 0 stands for having no
     * edition.
     */
    public long getExpirationSeconds() {
        if (purchasedCardEdition != null)
            return (long) purchasedCardEdition.getExpirationTime();
        else
            return 0;
    }

    public Member getMember() {
        return member;
    }

    public PurchasedCardEditions getPurchasedCardEdition() {
        return purchasedCardEdition;
    }

    /**
     * Requires a non-null member. The counter is persisted and synced at once; recordAction calls
     * this for action type 6.
     */
    public void recordCheckIn() {
        member.incrementPrizeableCheckIns();
        saveMember();
    }

    public boolean isMembershipActive() {
        return membershipActive;
    }

    /**
     * Order matters here. The placeholder member below is built from the edition already held in
     * memory, before refreshMembershipState reloads that edition from storage, and the stats
     * default is applied only after the refresh.
     */
    public void loadState() {
        String keyForMember = String.format("%s_member", "PRO");
        member = PreferencesJsonHelper.readObjectOfClass(keyForMember, Member.class);
        // With no stored member but a known edition, a member is built from the purchase name and
        // email. It is kept only in memory and is not written back here.
        if ( member == null && purchasedCardEdition != null ) {
            member = new Member();
            member.setFirstName(purchasedCardEdition.getFirstName());
            member.setLastName(purchasedCardEdition.getLastName());
            member.setEmail(purchasedCardEdition.getPurchaseEmail());
            // The "_" token marks the built member, and refreshMembershipState treats any member
            // with that token as inactive.
            member.setMemberToken("_");
        }

        String keyForMemberInDestinationActivities = String.format("%s_memberInDestinationActivities", "PRO");
        memberInDestinationActivities = PreferencesJsonHelper.readObjectOfClass(keyForMemberInDestinationActivities, MemberCheckInStats.class);


        // Recompute membership based on last purchased card edition.
        this.refreshMembershipState();


        // Makes sure callers get a stats object rather than null after loading.
        if (memberInDestinationActivities == null) {
            memberInDestinationActivities = new MemberCheckInStats();
        }

    }



    /**
     * Falls back to "Member" when the first name is null or only whitespace. The member itself
     * must not be null.
     */
    public String getDisplayName() {
        String firstname = member.getFirstName();
        if ( firstname == null || firstname.trim().equals("") )
            firstname = "Member";
        return firstname;
    }

    public void onViewBound( View view ) {
    }

    /**
     * Writes only the member key. The sync call still carries both the edition and the member.
     */
    public void saveMember() {
        String memberKey = String.format("%s_member", "PRO");
        PreferencesJsonHelper.writeObject(memberKey, member);
        AppController.getInstance().syncMemberData(new MemberData(purchasedCardEdition, member) );
    }

    /**
     * Persists the in-memory edition, including any redeems addRedeem has just appended.
     */
    public void savePurchasedCardEdition() {
        String keyForSettings = String.format("%s_lastPurchasedCardEdition", "PRO");
        PreferencesJsonHelper.writeObject(keyForSettings, purchasedCardEdition);
        AppController.getInstance().syncMemberData(new MemberData(purchasedCardEdition, member) );
    }

    /**
     * Same as saveMembership with syncing turned on.
     */
    public void updateMembership(PurchasedCardEditions purchasedCardEditions, Member m )
    {
        this.saveMembership(purchasedCardEditions, m, true);
    }

    /**
     * Either argument may be null, and a null is stored as null. loadState then rebuilds the
     * in-memory fields from what was just written, so the sync below sends the argument edition
     * together with the reloaded member, which may be the built placeholder.
     */
    public void saveMembership(PurchasedCardEditions purchasedCardEditions, Member m, boolean syncMember )
    {
        // Save purchased card edition.
        String keyForSettings = String.format("%s_lastPurchasedCardEdition", "PRO");
        PreferencesJsonHelper.writeObject(keyForSettings, purchasedCardEditions);
        // Save member.
        String memberKey = String.format("%s_member", "PRO");
        PreferencesJsonHelper.writeObject(memberKey, m);
        // Set in-memory Purchased Card Edition instance, appropriate member.
        loadState();
        // Notify the controller of the new member data.
        if ( syncMember )
            AppController.getInstance().syncMemberData(new MemberData(purchasedCardEditions, member) );
    }

    /**
     * Does nothing when the app settings report startability value 1 or 2, or when there is no
     * member. Otherwise at most one MemberUpdateTask starts per 120-second window.
     */
    public void refreshMemberIfStale() {
        AppSettings appSettings = AppController.getInstance().catalog.getAppSettingsObject();
        // A missing AppSettings object does not stop the update.
        if ( appSettings != null && ( appSettings.getStartabilityAnd()==1 || appSettings.getStartabilityAnd()==2 ) ) {
            return;
        }

        // Check for member data updates every 2 minutes.
        long nowInSeconds = (new Date()).getTime() / 1000;

        // Example: with the last check at 1000, a call at 1100 sees a gap of 100 and does nothing,
        // while a call at 1121 sees 121 and runs. The start value 0 makes the first call run.
        if ( member != null && ( nowInSeconds - lastMemberUpdateCheckTime )>120 ) {
            // Set before the task runs, so calls made while the request is still in flight fall
            // inside the window and are skipped.
            lastMemberUpdateCheckTime = nowInSeconds;

            // The callbacks update the shared instance's timestamp, which is the same object as
            // this one once the singleton exists.
            MemberUpdateTask mut = new MemberUpdateTask(new ActivationCallback() {
                @Override
                public void onSuccess(Object object) {
                    long nowInSeconds = (new Date()).getTime() / 1000;
                    getSharedMembership().lastMemberUpdateCheckTime = nowInSeconds;
                    MemberUpdateTask task = (MemberUpdateTask) object;
                    final int errorcode = task.getErrorCode();
                    // The task decides whether the bottom navigation has to be rebuilt after the
                    // update.
                    if (task.isRefreshMembershipPageNeeded()) {
                        AppController.getInstance().refreshBottomNavigation();
                    }
                }

                @Override
                public void onFailure(Object object) {
                    //If the request fails - This case allows next request to be executed ASAP.
                    // Without this, member refresh will have to wait for 2 minutes.
                    getSharedMembership().lastMemberUpdateCheckTime = 0;
                }
            });

            // syncPendingActions returns true when it sent at least one queued action; the update
            // then waits 4 seconds. new Handler() binds to the calling thread's Looper, so this
            // branch needs a thread that has one, such as the main thread.
            if ( syncPendingActions() ) {
                // Give some time until actions are sent. Otherwise member update may overwrite latest local changes during runtime.
                (new Handler()).postDelayed(() -> runTask(mut), 4000L);
            } else {
                mut.execute();
            }
        }
    }

    /**
     * executedAt is epoch seconds. The action is added to the stored queue only when no queued
     * action has the same token key, and only then is it sent.
     */
    public void recordAction(String destinationKey, String associatedEntityKey, int actionType, String actionObjectJson, double executedAt ) {
        // Type 6 also bumps the member's check-in counter, which needs a non-null member.
        // recordRedeem uses type 5.
        if ( actionType==6 ) {
            // Update check-in counter.
            recordCheckIn();
        }

        MemberActions mA = new MemberActions();
        mA.setDestinationKey(destinationKey);
        mA.setAssociatedEntityKey(associatedEntityKey);
        mA.setActionType(actionType);
        mA.setExecutedAt(executedAt);
        mA.setActionObjectJson(actionObjectJson);

        // "_" stands in the token field when there is no edition, matching the placeholder used
        // for members.
        if ( purchasedCardEdition != null ) {
            mA.setPurchasedCardEditionToken(purchasedCardEdition.getToken());
        } else {
            mA.setPurchasedCardEditionToken("_");
        }

        // The dedupe key hashes the device id, the action type and executedAt written with %f (six
        // decimals), plus a fixed string. Example: type 5 at 1700000000 hashes
        // "<deviceId>-5-1700000000.000000-…". The destination and entity keys are not part of it,
        // so two actions of the same type in the same second share a key, and the second one is
        // dropped.
        mA.setTokenKey(AppUtils.md5Hex(String.format("%s-%d-%f-%s", AppController.deviceId, Integer.valueOf(actionType), Double.valueOf(executedAt), "YOUR_ACTION_TOKEN_SALT" )));

        boolean appendAction = true;

        String keyForMembershipActions = String.format("%s_actionArray", "PRO");

        Type listOfMemberActions = new TypeToken<List<MemberActions>>(){}.getType();
        // Check for saved actions in order not to produce duplicates.
        List<MemberActions> preliminaryActionsList = (List<MemberActions>) PreferencesJsonHelper.readObject(keyForMembershipActions, listOfMemberActions);
        // Each stored item must have a non-null token key. A match stops the scan and blocks the
        // append.
        if (preliminaryActionsList != null) {
            for (MemberActions item : preliminaryActionsList) {
                if (item.getTokenKey().equals(mA.getTokenKey())) {
                    appendAction = false;
                    break;
                }
            }
        } else {
            // With no stored queue, a new list is started and the action is always appended.
            preliminaryActionsList = new ArrayList<MemberActions>();
            // And keep appending the action.
        }

        // For a duplicate, nothing is persisted, synced or sent.
        if ( appendAction ) {
            preliminaryActionsList.add(mA);
            PreferencesJsonHelper.writeObject(keyForMembershipActions, preliminaryActionsList);
            AppController.getInstance().syncMemberData(new MemberData(purchasedCardEdition, member) );
            // Now, run the actual action...
            new MemberActionTask(member, mA, new ActivationCallback() {

                @Override
                public void onSuccess(Object object) {
                    MemberActionTask task = (MemberActionTask) object;
                    // A clean result removes the action from the stored queue. An error with error
                    // code 0 is removed as well. Any other error code, and any onFailure call,
                    // leaves the action queued for syncPendingActions.
                    if ( !task.isErrorOccurred() ) {
                        // Remove pending action.
                        MembershipManager.this.removeAction(task.getMemberAction());
                    } else {
                        if ( task.getErrorCode()==0 ) {
                            MemberActions mA = task.getMemberAction();
                            MembershipManager.this.removeAction(mA);
                        }
                    }
                }

                @Override
                public void onFailure(Object object) {
                }
            }).execute();
        }

    }

    /**
     * Only runs when there is an edition with a token. A redeem stamped with the current second is
     * appended to the edition's list, created if missing, and the whole edition is saved.
     * getRedeemButtonStates reads this list.
     */
    public void addRedeem(SensibleLocationsBase destination, Discounts discount ) {
        if ( purchasedCardEdition != null && purchasedCardEdition.getToken()!=null ) {
            ArrayList<Redeems> redeems = purchasedCardEdition.getRedeems();
            if ( redeems == null ) {
                redeems = new ArrayList<Redeems>();
                purchasedCardEdition.setRedeems(redeems);
            }
            long nowInSeconds = (new Date()).getTime() / 1000;
            Redeems redeem = new Redeems();
            redeem.setDestinationKey(destination.getKey());
            redeem.setDiscountKey(discount.getKey());
            redeem.setExecutedAt(nowInSeconds);
            redeems.add(redeem);
            savePurchasedCardEdition();
        }
    }


    /**
     * A static helper so the delayed lambda in refreshMemberIfStale can start the task.
     */
    private static void runTask(MemberUpdateTask mut) {
        mut.execute();
    }

    /**
     * A null, blocked or "_"-token member makes the membership inactive and returns early, leaving
     * the in-memory edition as it was. Otherwise the edition is reloaded from storage.
     */
    public void refreshMembershipState() {

        if ( member == null || member.isBlocked() || member.getMemberToken().equals("_") ) {
            membershipActive = false;
            membershipExpired = false;
            return;
        }

        purchasedCardEdition = PreferencesJsonHelper.readObjectOfClass(String.format("%s_lastPurchasedCardEdition", "PRO"), PurchasedCardEditions.class);
        if (purchasedCardEdition != null) {
            long nowInSeconds = (new Date()).getTime() / 1000;
            // Active only strictly before expiration. Example: with an expiration of 1000, second
            // 999 is active and second 1000 is not.
            if (nowInSeconds < purchasedCardEdition.getExpirationTime()) {
                membershipActive = true;
                membershipExpired = false;
            } else {
                membershipActive = false;
                membershipExpired = false;
            }
        } else {
            membershipActive = false;
            membershipExpired = false;
        }
    }

    /**
     * Every queued action whose sentAt is before the current second is sent again. The new sentAt
     * is set only on the list read here, and this method writes nothing back to preferences.
     * Example: sentAt 0 is sent, while sentAt equal to the current second is skipped.
     */
    public boolean syncPendingActions() {
        boolean areThereActions = false;
        // Check for pending actions.
        String keyForMembershipActions = String.format("%s_actionArray", "PRO");

        Type listOfMemberActions = new TypeToken<List<MemberActions>>(){}.getType();
        List<MemberActions> pendingActionsList = (List<MemberActions>) PreferencesJsonHelper.readObject(keyForMembershipActions, listOfMemberActions);
        if ( pendingActionsList!=null ) {
            long nowInSeconds = (new Date()).getTime() / 1000;
            for (final MemberActions mA : pendingActionsList) {
                if ( mA.getSentAt() < nowInSeconds ) {
                    // Update the "sentAt" property and send the action.
                    mA.setSentAt(nowInSeconds );

                    new MemberActionTask(member, mA, new ActivationCallback() {
                        @Override
                        public void onSuccess(Object object) {
                            MemberActionTask task = (MemberActionTask) object;
                            // Only the error code decides removal here, whatever the task's error
                            // flag says.
                            if (task.getErrorCode() == 0) {
                                MemberActions mA = task.getMemberAction();
                                // Remove pending action.
                                MembershipManager.this.removeAction(mA);
                            }
                        }

                        @Override
                        public void onFailure(Object object) {
                        }
                    }).execute();

                    // The return value tells refreshMemberIfStale to delay its update.
                    areThereActions = true;
                }
            }
        }
        return areThereActions;
    }

    /**
     * Sets the field only in memory. The next refreshMembershipState replaces it with the stored
     * edition.
     */
    public void setPurchasedCardEdition(PurchasedCardEditions purchasedCardEdition) {
        this.purchasedCardEdition = purchasedCardEdition;
    }

    /**
     * parentView must contain checkinRedeemRootBlock. The insertion container is emptied first,
     * then one block is inflated for each entity key the location service reports. A null
     * destinationImInNow accepts every key; otherwise only the matching key gets a block.
     */
    public void renderCheckinRedeemBlocks( Context context, View parentView, SensibleLocationsBase destinationImInNow ) {
        ViewGroup checkinRedeemRootBlock = parentView.findViewById(R.id.checkinRedeemRootBlock);
        ViewGroup redeemReminderSegmentedBlock = parentView.findViewById(R.id.checkinRedeemReminderSegmentedBlock);
        // Find this block.

        ViewGroup checkinRedeemInsertionContainer = checkinRedeemRootBlock.findViewById(R.id.checkinRedeemInsertionContainer);

        // Clear the parent container element in order to display new record set of entities.
        if (checkinRedeemInsertionContainer != null)
            checkinRedeemInsertionContainer.removeAllViews();


        // Reads the shared instance rather than this, which is the same object when called on it.
        if ( MembershipManager.getSharedMembership().isMembershipActive() && MembershipManager.getSharedMembership().getMember() != null && !MembershipManager.getSharedMembership().getMember().isBlocked() ) {

            // Check if there's anything in all destinations right now:
            ArrayList<String> inOneOfTheseEntityKeysNow = LocationService.getInOneOfTheseEntityKeysNow();

            boolean wasSomethingShown = false;
            if (inOneOfTheseEntityKeysNow!=null && inOneOfTheseEntityKeysNow.size()>0) {
                for ( final String entityKey : inOneOfTheseEntityKeysNow ) {

                    // A null destination means blocks for every destination the user is in now.
                    if ( destinationImInNow == null || entityKey.equals(destinationImInNow.getKey()) ) {
                        // Yes, we are in. Make a block.
                        View checkinRedeemBlock = LayoutInflater.from(new ContextThemeWrapper(context,
                                R.style.AppTheme)).inflate(R.layout.redeem_per_destination_block, checkinRedeemInsertionContainer, false);

                        final Catalog catalog = AppController.getInstance().catalog;
                        // Keys missing from the catalog give a null entity, and that block is
                        // added but hidden.
                        final SensibleLocationsBase entity = catalog.getDestinationsByKeys().get(entityKey);

                        try {
                            if (entity != null) {
                                // The entity's class simple name selects its EntityTypes entry,
                                // and reflection reads its name and discount keys. A reflection
                                // exception is logged and skips addView, but the block still
                                // counts as shown.
                                Class clazz = entity.getClass();
                                EntityTypes entityTypes = catalog.getEntityTypeByClassNamePl(clazz.getSimpleName());


                                // Primary colors are stored without a '#', so "8B0000" becomes
                                // "#8B0000"; the default is black. A malformed value makes
                                // Color.parseColor throw IllegalArgumentException, which the catch
                                // clauses below do not handle.
                                String colorString = "#000000";

                                if (entityTypes!=null && entityTypes.getPrimaryColor()!=null ) {
                                    colorString = String.format("#%s", entityTypes.getPrimaryColor());
                                }

                                int colorPrimary = Color.parseColor( colorString );


                                final String entityColor =  colorString ;
                                final String entityKeyFinal =  entity.getKey() ;

                                final String entityName = (String) clazz.getMethod("getName").invoke(entity);
                                final List<String> entityDiscountKeys = (List<String>) clazz.getMethod("getDiscountKeys").invoke(entity);

                                TextView destinationNameTextView = (TextView) checkinRedeemBlock.findViewById(R.id.redeemCheckinDestinationNameTextView);
                                destinationNameTextView.setText(entityName);
                                destinationNameTextView.setBackgroundColor(Color.parseColor(entityColor));


                                renderDiscountEntries(
                                        context,
                                        checkinRedeemBlock,
                                        entity,
                                        entityName,
                                        entityDiscountKeys,
                                        entityTypes
                                );
                                // The destination header is filled and the discount slots are
                                // rendered before the block is made visible.
                                checkinRedeemBlock.setVisibility(View.VISIBLE);
                            } else {
                                // Something's wrong! Set kind of an empty state.
                                checkinRedeemBlock.setVisibility(View.GONE);
                            }

                            // Add generated view to parent container.
                            checkinRedeemInsertionContainer.addView(checkinRedeemBlock);

                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                        // Set even when the block is hidden or reflection failed, so the reminder
                        // block is still hidden below.
                        wasSomethingShown = true;
                    }
                }


                // When keys exist but none of them matches destinationImInNow, neither branch
                // runs, and the root block keeps the visibility it had.
                if ( wasSomethingShown ) {
                    checkinRedeemRootBlock.setVisibility(View.VISIBLE);
                    if ( redeemReminderSegmentedBlock != null )
                        redeemReminderSegmentedBlock.setVisibility(View.GONE);
                }
            } else {
                // Entity keys list is empty or null. Render the "redeem block is unavailable" status.
                checkinRedeemRootBlock.setVisibility(View.GONE);
                // The reminder block is optional in the layout.
                if ( redeemReminderSegmentedBlock != null )
                    redeemReminderSegmentedBlock.setVisibility(View.VISIBLE);
            }
        } else {
            // Membership is not activated. User sees an empty box.
            checkinRedeemRootBlock.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the numbered layout slots 1 to 5 with the first five discount keys, then hides the
     * slots after them. Example: with 2 keys, l ends at 2 and slots 3 to 5 are hidden. With 7
     * keys, l reaches 6 and the loop breaks, so nothing is hidden. With none, all five are hidden.
     * entityDiscountKeys must be non-null.
     */
    public void renderDiscountEntries( Context context, final View parentView, final SensibleLocationsBase destinationIAmInNow, final String entityName, List<String> entityDiscountKeys, EntityTypes entityTypes ) {

        Resources res = AppController.getInstance().getResources();

        // FOR EVERY DISCOUNT, OUTPUT DISCOUNT LAYOUTS.
        int l = 0;
        for ( String discountKey : entityDiscountKeys ) {
            // l is incremented before the check, so it counts slots from 1; the sixth key stops
            // the loop.
            if (++l>5) // At most 5 discount entries are shown.
                break;
            int resIdContainer,resIdCardDiscountSeparatorView,resIdEntityDiscountBadgeContainer, resIdEntityDiscountBadgeTextView,
                    resIdEntityDiscountSentenceTextView,
                    resIdEntityRedeemButton, resIdEntityRedeemButtonTitle;
            // These names must match the layout's view ids exactly, as spelled, for the slot
            // number l.
            String idEntityDiscountName = "entityDiscountContainer"+l;

            String idCardDiscountSeparatorView = "cardDisocuntSeparatorView"+l;

            String idEntityDiscountBadgeContainer = "entityDiscountBadgeContainer"+l;
            String idEntityDiscountBadgeTextView = "entityDiscountBadgeTextView"+l;

            String idEntityDiscountSentenceTextView = "entityDiscountSentenceTextView"+l;
            String idEntityRedeemButton = "redeemDiscountButton"+l;
            String idEntityRedeemButtonTitle = "redeemDiscountButtonTitleTextView"+l;

            // getIdentifier returns 0 when no such id exists in the package.
            resIdContainer = res.getIdentifier(idEntityDiscountName,"id", context.getPackageName());
            resIdCardDiscountSeparatorView = res.getIdentifier(idCardDiscountSeparatorView,"id", context.getPackageName());
            resIdEntityDiscountBadgeContainer = res.getIdentifier(idEntityDiscountBadgeContainer,"id", context.getPackageName());
            resIdEntityDiscountBadgeTextView = res.getIdentifier(idEntityDiscountBadgeTextView,"id", context.getPackageName());
            resIdEntityDiscountSentenceTextView = res.getIdentifier(idEntityDiscountSentenceTextView,"id", context.getPackageName());

            resIdEntityRedeemButton = res.getIdentifier(idEntityRedeemButton,"id", context.getPackageName());
            resIdEntityRedeemButtonTitle = res.getIdentifier(idEntityRedeemButtonTitle,"id", context.getPackageName());

            View entityCardDiscountContainer = (View) parentView.findViewById(resIdContainer);

            View cardDiscountSeparatorView = (View) parentView.findViewById(resIdCardDiscountSeparatorView);

            View cardDiscountBadgeContainer = (View) parentView.findViewById(resIdEntityDiscountBadgeContainer);
            TextView cardDiscountBadgeTextView = (TextView) parentView.findViewById(resIdEntityDiscountBadgeTextView);

            TextView cardDiscountSentenceTextView = (TextView) parentView.findViewById(resIdEntityDiscountSentenceTextView);

            TrackedClickLinearLayout redeemOfferLabel = parentView.findViewById(resIdEntityRedeemButton);
            AutoResizeTextView buttonTitleTextView =  parentView.findViewById(resIdEntityRedeemButtonTitle);


            // The separator and badge use the entity's primary color, and the separator is drawn
            // at 40% opacity.
            cardDiscountSeparatorView.setAlpha(0.4f);
            entityCardDiscountContainer.setVisibility(View.VISIBLE);

            // Without EntityTypes or a disabled color, the disabled state is also black.
            String entityPrimaryColorString = "#000000";
            String entityDisabledColorString = "#000000";
            if ( entityTypes != null ) {
                if ( entityTypes.getPrimaryColor() != null )
                    entityPrimaryColorString = String.format("#%s", entityTypes.getPrimaryColor());
                if ( entityTypes.getDisabledColor() != null )
                    entityDisabledColorString = String.format("#%s", entityTypes.getDisabledColor());
            }

            final int primaryColor = Color.parseColor(entityPrimaryColorString);
            final int disabledColor = Color.parseColor(entityDisabledColorString);

            cardDiscountSeparatorView.setBackgroundColor(primaryColor);
            cardDiscountBadgeContainer.setBackgroundTintList(ColorStateList.valueOf(primaryColor));
            redeemOfferLabel.setBackgroundTintList(ColorStateList.valueOf(primaryColor));

            // A slot whose layout has no sentence view is hidden in the else branch below.
            if (cardDiscountSentenceTextView != null) {

                Catalog catalog = AppController.getInstance().catalog;
                // The discount key must exist in the catalog; the lookups that follow dereference
                // the result.
                Discounts discountObj = catalog.getDiscounts().get(discountKey);

                // Get discount label.
                String cardDiscountLabel = "";
                String cardDiscountStringKey = discountObj.getDescriptionStringKey();
                String cardDiscountBadge = discountObj.getBadge();

                // The label stays empty when there is no string key or no StringContents entry,
                // and becomes "-" when the entry has no active translation.
                if (cardDiscountStringKey != null) {
                    StringContents descriptionStringContentObject = catalog.getStringContents().get(cardDiscountStringKey);
                    if (descriptionStringContentObject != null) {
                        cardDiscountLabel = descriptionStringContentObject.getActiveTranslationText();
                        if (cardDiscountLabel == null)
                            cardDiscountLabel = "-";
                    }
                }

                final String discountSentenceFinal = cardDiscountLabel;

                cardDiscountSentenceTextView.setText(cardDiscountLabel);

                // The badge is shown only when its text is not blank. The text is cleared when the
                // badge is hidden.
                if ( cardDiscountBadge != null && !cardDiscountBadge.trim().isEmpty() ) {
                    cardDiscountBadgeTextView.setText(cardDiscountBadge);
                    cardDiscountBadgeContainer.setVisibility(View.VISIBLE);
                } else {
                    cardDiscountBadgeContainer.setVisibility(View.GONE);
                    cardDiscountBadgeTextView.setText("");
                }

                final SensibleLocationsBase destinationImInFinal = destinationIAmInNow;
                final Discounts discountFinal = discountObj;

                // Type 0 is a one-time offer and type 1 a repeatable one. Other values get no
                // tracking names, and clicking them opens no dialog.
                final int discountType = getRedeemButtonStates(destinationIAmInNow, discountObj).getDiscountType();

                if ( discountType == 0 ) {
                    redeemOfferLabel.setTrackingButtonName("Redeem - one time only");
                    redeemOfferLabel.setTrackingStep("redeem clicked");
                } else if ( discountType == 1 ) {
                    redeemOfferLabel.setTrackingButtonName("Redeem - always");
                    redeemOfferLabel.setTrackingStep("redeem clicked");
                }
                redeemOfferLabel.setTrackingWhileAtDestinationName(entityName);
                final TrackedClickLinearLayout redeemDiscountButton = redeemOfferLabel;

                // The tag has the form "redeem_button_<destinationKey>_<discountKey>".
                // destinationIAmInNow must be non-null here.
                redeemOfferLabel.setTag(String.format("redeem_button_%s_%s", destinationIAmInNow.getKey(), discountKey));
                // Sets the initial enabled or disabled look and the title before any click.
                updateRedeemButton( redeemOfferLabel, buttonTitleTextView, destinationIAmInNow, discountObj, primaryColor, disabledColor );

                final AutoResizeTextView buttonTitleTextViewFinal = buttonTitleTextView;

                redeemOfferLabel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view2) {
                        if (destinationImInFinal != null) {
                            String on_redeem_phrases_default_tpl_title = "Thanks";
                            String on_redeem_phrases_default_tpl_text = "Thank you for supporting our local offers!";

                            Popovers popOverObj = null;

                            // The popover code follows the discount type. Its title and text
                            // replace the built-in defaults only when they are non-null, and both
                            // catalog entries must exist.
                            if ( discountType == 0 ) {
                                popOverObj = AppController.getInstance().catalog.getPopoversByCode().get("redeem_pushed_one_time_only");
                            } else if ( discountType == 1 ) {
                                popOverObj = AppController.getInstance().catalog.getPopoversByCode().get("redeem_pushed_always");
                            }

                            if (popOverObj!=null) {
                                String tempKey = popOverObj.getTitleKey();
                                StringContents stringObj = AppController.getInstance().catalog.getStringContents().get(tempKey);
                                String title = stringObj.getActiveTranslationText();

                                tempKey = popOverObj.getTextKey();
                                TextContents textContentsObject = AppController.getInstance().catalog.getTextContents().get(tempKey);
                                String text = textContentsObject.getActiveTranslationText();
                                if (title!= null)
                                    on_redeem_phrases_default_tpl_title = title;
                                if (text!=null)
                                    on_redeem_phrases_default_tpl_text = text;
                            }

                            // Both dialogs differ only in the popover they use. Yes records the
                            // redeem and refreshes the UI, and Cancel only tracks the click.
                            if ( discountType == 0 ) {
                                new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.RoutemotionDialog))
                                        .setTitle(on_redeem_phrases_default_tpl_title)
                                        .setMessage(on_redeem_phrases_default_tpl_text)
                                        .setPositiveButton(AppController.getInstance().getApplicationContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                // Sleep:
                                                try {
                                                    // This sleep blocks the thread running the dialog
                                                    // callback for 200 ms before the redeem is recorded.
                                                    Thread.sleep(200L);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                                // Log redeem.
                                                Analytics.getInstance().logEvent("Redeem"); // Log a redeem
                                                // Record the redeem.
                                                MembershipManager.this.recordRedeem(destinationImInFinal, discountFinal);
                                                // After recordRedeem has stored a redeem stamped
                                                // with the current second, updateRedeemButton shows
                                                // it disabled. Example: a type 1 offer redeemed just
                                                // now reads "Redeemable in 23h 59m".
                                                if (redeemDiscountButton != null) {
                                                    redeemDiscountButton.trackClick("redeem confirmed");
                                                    AppController.getInstance().getBottomNavigationActivity().switchHeader();
                                                    MembershipManager.this.showRedeemedPopover(context, entityName, primaryColor, discountSentenceFinal);
                                                    MembershipManager.this.updateRedeemButton( redeemOfferLabel, buttonTitleTextViewFinal, destinationImInFinal, discountFinal, primaryColor, disabledColor );
                                                }
                                            }
                                        })
                                        .setNegativeButton(AppController.getInstance().getApplicationContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                // Cancel records only the tracking step and stores
                                                // nothing.
                                                redeemDiscountButton.trackClick("redeem canceled");
                                            }
                                        }).create().show();
                            } else if ( discountType == 1 ) {
                                // Repeatable offers use the same confirmation flow, with the
                                // "redeem_pushed_always" popover.
                                new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.RoutemotionDialog))
                                        .setTitle(on_redeem_phrases_default_tpl_title)
                                        .setMessage(on_redeem_phrases_default_tpl_text)
                                        .setPositiveButton(AppController.getInstance().getApplicationContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                // Sleep:
                                                try {
                                                    Thread.sleep(200L);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                                // Log redeem
                                                Analytics.getInstance().logEvent("Redeem"); // Log a redeem
                                                // Record the redeem.
                                                MembershipManager.this.recordRedeem(destinationImInFinal, discountFinal);
                                                if (redeemDiscountButton != null) {
                                                    redeemDiscountButton.trackClick("redeem confirmed");
                                                    AppController.getInstance().getBottomNavigationActivity().switchHeader();
                                                    MembershipManager.this.showRedeemedPopover(context, entityName, primaryColor, discountSentenceFinal);
                                                    MembershipManager.this.updateRedeemButton( redeemOfferLabel, buttonTitleTextViewFinal, destinationImInFinal, discountFinal, primaryColor, disabledColor );
                                                }
                                            }
                                        })
                                        .setNegativeButton(AppController.getInstance().getApplicationContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                redeemDiscountButton.trackClick("redeem canceled");
                                            }
                                        }).create().show();
                            }
                        }
                    }
                });
            } else {
                // Without a sentence view, the whole slot and its badge are hidden.
                entityCardDiscountContainer.setVisibility(View.GONE);
                cardDiscountBadgeContainer.setVisibility(View.GONE);
                cardDiscountBadgeTextView.setText("");
            }

        }

        // FOR ALL OTHER VIEWS, HIDE THEM.
        for ( int i=l+1; i<=5; i++ ) {
            // Hides the slots after the last one filled, up to slot 5.
            int resIdContainer;
            String idEntityDiscountName = "entityDiscountContainer"+i;
            resIdContainer = res.getIdentifier(idEntityDiscountName,"id", context.getPackageName());
            View entityDiscountContainer = (View) parentView.findViewById(resIdContainer);
            entityDiscountContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a full-size popup anchored below the header view of the bottom navigation activity,
     * registers it with AppController, and dismisses it from its close button.
     */
    private void showRedeemedPopover(Context context, String destinationName, int primaryColor, String discountSentence ) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View popupView = inflater.inflate(R.layout.green_screen_popover, null);


        AutoResizeTextView locationNameTextView = (AutoResizeTextView) popupView.findViewById(R.id.popoverTitle);
        locationNameTextView.setText(destinationName);

        AutoResizeTextView discountNameTextView = (AutoResizeTextView) popupView.findViewById(R.id.discountNameTextView);
        discountNameTextView.setText(discountSentence);

        AutoResizeTextView offerRedeemedTextView = (AutoResizeTextView) popupView.findViewById(R.id.offerRedeemedTextView);
        SpannableString offerRedeemedString = new SpannableString(context.getResources().getString(R.string.offer_redeemed));
        // Underlines the whole "offer redeemed" text.
        offerRedeemedString.setSpan(new UnderlineSpan(), 0, offerRedeemedString.length(), 0);
        offerRedeemedTextView.setText(offerRedeemedString);

        // Create and show a full-screen popup window.
        final PopupWindow popupWindow = new PopupWindow(popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        popupWindow.showAsDropDown(AppController.getInstance().getBottomNavigationActivity().getHeaderView());

        // Register the popup with the controller.
        AppController.registerPopupWindow(popupWindow);

        // dismiss the popup window when touched
        LinearLayout closeButton = popupView.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * The title and look come from getRedeemButtonStates. Disabled buttons get elevation 0 and the
     * disabled tint; enabled ones get 10dp elevation and the primary tint.
     */
    private void updateRedeemButton( TrackedClickLinearLayout redeemOfferLabel, TextView buttonTitleTextView, SensibleLocationsBase destinationIAmInNow, Discounts discountObj, int primaryColor, int disabledColor ) {

        RedeemButtonStates redeemButtonStates = getRedeemButtonStates(destinationIAmInNow, discountObj);
        final int discountType = redeemButtonStates.getDiscountType();

        String redeemButtonTitle = "";
        if (redeemButtonStates.getButtonDisabled()) {
            // A: Disabled = Show last redeem date + "(single use offer)" or "Redeemable in 22h 9m".
            if ( discountType == 0 ) {
                // A used one-time offer reads "Redeemed MM.dd.yyyy" with "(single use offer)" on
                // the next line, formatted in the default time zone. With no redeem time, the
                // title stays empty.
                long discount_redeemTimestamp = (long) redeemButtonStates.getLastRedeemAt();
                if ( discount_redeemTimestamp != 0 ) {
                    String dateLabelText = "Redeemed ";
                    Date date = new Date(discount_redeemTimestamp * 1000L);
                    SimpleDateFormat sdfDate = new SimpleDateFormat("MM.dd.yyyy", Locale.getDefault());
                    String strDate = sdfDate.format(date);

                    redeemButtonTitle = String.format("%s\n%s", dateLabelText+strDate, "(single use offer)");
                }
            } else {
                // Every type other than 0 uses the countdown. A button disabled only for lack of
                // an edition has lastRedeemAt 0 and gets an empty title.
                long nowInSeconds = (new Date()).getTime() / 1000;

                String redeemableInLabelText = "";

                long discount_redeemTimestamp = (long) redeemButtonStates.getLastRedeemAt();
                // The window ends 86399 seconds after the last redeem. Example: with a redeem at
                // 10,000 and now at 50,000, 96,399 − 50,000 = 46,399 gives 12 hours and 773 % 60 =
                // 53 minutes, so "Redeemable in 12h 53m".
                discount_redeemTimestamp += 86399;

                if ( (long) redeemButtonStates.getLastRedeemAt() != 0 ) {
                    // Expected behavior. Timestamp is set:
                    int timeDifference = (int) (discount_redeemTimestamp - nowInSeconds);
                    long hours = (timeDifference / 3600);
                    long minutes = (timeDifference / 60) % 60;
                    redeemableInLabelText = String.format("Redeemable in %dh %dm", hours, minutes);
                }
                redeemButtonTitle = redeemableInLabelText;
            }


            redeemOfferLabel.setEnabled(false);

            redeemOfferLabel.setElevation(0);

            DrawableCompat.setTint(DrawableCompat.wrap(redeemOfferLabel.getBackground()), disabledColor);

        } else {
            // B: Enabled = Show "Redeem"
            if ( discountType == 0 ) {
                redeemButtonTitle = "Redeem\n(single use offer)";
            } else {
                redeemButtonTitle = "Redeem";
            }

            // Converts 10dp to pixels with the current display density.
            float elevation = (float) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 10, AppController.getInstance().getResources().getDisplayMetrics());

            redeemOfferLabel.setEnabled(true);
            redeemOfferLabel.setElevation(elevation);

            DrawableCompat.setTint(DrawableCompat.wrap(redeemOfferLabel.getBackground()), primaryColor);
        }

        if ( buttonTitleTextView!=null )
            buttonTitleTextView.setText(redeemButtonTitle);

    }

    /**
     * Records the redeem as action type 5, with the discount key as the associated entity and an
     * empty JSON string, then appends it to the edition's redeems. Both steps persist and sync.
     */
    private void recordRedeem( final SensibleLocationsBase destinationImIn, final Discounts discountFinal ) {
        long nowInSeconds = (new Date()).getTime() / 1000;
        MembershipManager.getSharedMembership().recordAction(
                destinationImIn.getKey(),
                discountFinal.getKey(), // associated entity
                5, // redeem
                "",
                nowInSeconds
        );
        MembershipManager.getSharedMembership().addRedeem(destinationImIn, discountFinal);
    }


    /**
     * The state starts disabled with lastRedeemAt 0. With an edition token it becomes enabled, and
     * only a matching destination and discount redeem can disable it again.
     */
    public RedeemButtonStates getRedeemButtonStates( SensibleLocationsBase destination, Discounts discountObj ) {
        RedeemButtonStates redeemButtonStates = new RedeemButtonStates();
        int discountType = discountObj.getDiscountType();
        redeemButtonStates.setDiscountType(discountType);

        redeemButtonStates.setLastRedeemAt(0);
        redeemButtonStates.setButtonDisabled(true);

        final int discountTypeFinal = discountObj.getDiscountType();

        if ( purchasedCardEdition != null && purchasedCardEdition.getToken()!=null ) {

            // Show it as enabled by default, disabled state is rendered only upon finding an exact match:
            redeemButtonStates.setButtonDisabled(false);

            long nowInSeconds = (new Date()).getTime() / 1000;

            String destinationKey = destination.getKey();
            String discountKey = discountObj.getKey();

            Comparator<Redeems> redeemsComparator = new Comparator<Redeems>() {
                @Override
                public int compare(final Redeems a, final Redeems b) {
                    // Orders redeems by executedAt as numbers, ascending.
                    return new Double(a.getExecutedAt()).compareTo(new Double(b.getExecutedAt()));
                }
            };

            List<Redeems> redeemsList = purchasedCardEdition.getRedeems();
            if ( redeemsList != null ) {
                // Sorts the edition's own list in place. The new order is not saved here.
                Collections.sort(redeemsList, redeemsComparator);

                // Redeems are sorted by timestamp, ascending.
                for ( Redeems redeem : redeemsList ) {
                    // For type 0, the earliest match disables the button. For type 1, lastRedeemAt
                    // follows each older match, and the first match within the window disables and
                    // stops. Example: with matches at 100 and 90,000 and now at 100,000, the first
                    // is 99,900 old and the second 10,000 old, so the button is disabled with
                    // lastRedeemAt 90,000.
                    if (redeem.getDestinationKey() != null && redeem.getDiscountKey() != null &&
                            redeem.getDestinationKey().equals(destinationKey) &&
                            redeem.getDiscountKey().equals(discountKey)) {
                        // This discount has been already redeemed! Check for its type:
                        if (discountTypeFinal == 0) {
                            // This has been redeemed one time only. Just disable the button immediately.
                            long discount_redeemTimestamp = (long) redeem.getExecutedAt();
                            redeemButtonStates.setButtonDisabled(true);
                            redeemButtonStates.setLastRedeemAt(discount_redeemTimestamp);
                            break;
                        } else if (discountTypeFinal == 1) {
                            // This has been redeemed but can be redeemed multiple times. Check for time conditions.
                            long discount_redeemTimestamp = (long) redeem.getExecutedAt();
                            redeemButtonStates.setLastRedeemAt(discount_redeemTimestamp);
                            // Strictly less than: a redeem exactly 86399 seconds old no longer
                            // disables the button.
                            if (nowInSeconds - discount_redeemTimestamp < 86399) {
                                redeemButtonStates.setButtonDisabled(true);
                                break;
                            }
                        }
                    }
                }
            }
        }

        return redeemButtonStates;
    }

    /**
     * Reads the queue fresh from storage, so the stored list must exist. Only the first item with
     * a matching token key is removed. If there is no match, the list is written back unchanged,
     * and the write is then synced.
     */
    public void removeAction(MemberActions mA) {
        String keyForMembershipActions = String.format("%s_actionArray", "PRO");
        Type listOfMemberActions = new TypeToken<List<MemberActions>>(){}.getType();
        List<MemberActions> prelimSavedActionsList = (List<MemberActions>) PreferencesJsonHelper.readObject(keyForMembershipActions, listOfMemberActions);
        // Remove the pending action.
        List<MemberActions> toBeRemoved = new ArrayList<MemberActions>();
        for (MemberActions item: prelimSavedActionsList) {
            if ( item.getTokenKey().equals(mA.getTokenKey())) {
                // remove it
                toBeRemoved.add(item);
                break;
            }
        }
        prelimSavedActionsList.removeAll(toBeRemoved);
        PreferencesJsonHelper.writeObject(keyForMembershipActions, prelimSavedActionsList);
        AppController.getInstance().syncMemberData(new MemberData(purchasedCardEdition, member) );
    }


    /**
     * Clears the member, stats and edition from storage and memory. The action queue and the
     * active flags are left as they are until the next refreshMembershipState.
     */
    public void clearMembership() {
        String keyForSettings = String.format("%s_member", "PRO");
        PreferencesJsonHelper.writeObject(keyForSettings, null);
        keyForSettings = String.format("%s_memberInDestinationActivities", "PRO");
        PreferencesJsonHelper.writeObject(keyForSettings, null);
        keyForSettings = String.format("%s_lastPurchasedCardEdition", "PRO");
        PreferencesJsonHelper.writeObject(keyForSettings, null);

        member = null;
        memberInDestinationActivities = null;
        purchasedCardEdition = null;
        AppController.getInstance().syncMemberData(new MemberData(purchasedCardEdition, member) );
    }
}
