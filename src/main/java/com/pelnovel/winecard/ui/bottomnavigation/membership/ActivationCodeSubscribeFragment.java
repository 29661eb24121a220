/*
 * Screen where a user turns an activation code into a membership by entering an email, a first
 * name and a last name and ticking the terms box before submitting. When the caller passes a
 * member and the shared membership is inactive and not blocked, the form is prefilled and locked,
 * and a reset link unlocks and clears it. Field checks run through validateFieldsFrom when a field
 * loses focus, when the checkbox changes and on submit. A valid submit shows a progress overlay,
 * builds or updates a Member and hands it, with the purchased edition, to
 * ActivationCodeSubscribeTask. The task's callback either shows an error dialog or refreshes the
 * host bottom-navigation activity and pops this screen.
 */
package com.pelnovel.winecard.ui.bottomnavigation.membership;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.Patterns;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import com.pelnovel.winecard.R;
import com.pelnovel.winecard.common.core.AppController;
import com.pelnovel.winecard.common.core.LifecycleLogFragment;
import com.pelnovel.winecard.common.core.membership.Member;
import com.pelnovel.winecard.common.core.membership.MembershipManager;
import com.pelnovel.winecard.common.datamodel.catalog.ActivationCodeData;
import com.pelnovel.winecard.common.datamodel.catalog.CardEditions;
import com.pelnovel.winecard.common.datamodel.catalog.PurchasedCardEditions;
import com.pelnovel.winecard.common.utils.AppUtils;
import com.pelnovel.winecard.common.utils.web.WebViewFragment;
import com.pelnovel.winecard.connections.operations.ActivationCallback;
import com.pelnovel.winecard.connections.operations.ActivationCodeSubscribeTask;
import com.pelnovel.winecard.ui.bottomnavigation.BottomNavigationActivity;

import text.StringUtils;

/**
 * Everything the screen shows comes from fields set by the argument constructor, and the host
 * activity is cast to BottomNavigationActivity throughout, so the fragment must be shown inside
 * that activity.
 */
public class ActivationCodeSubscribeFragment extends LifecycleLogFragment {

    private static final int DROP_IN_REQUEST = 100;

    private View mActivateMembershipButton;

    /**
     * Stored on the activate button as a tag in onCreateView, next to the card name.
     */
    private CardEditions selectedCardEdition = null;
    /**
     * Edition handed to the activation task; on submit its nonce, email and names are overwritten
     * with placeholders before it is sent.
     */
    private PurchasedCardEditions purchasedCardEdition = null;

    private String tokenizationKey = "YOUR_TOKENIZATION_KEY";

    /**
     * Shown in the item label and also tagged onto the activate button.
     */
    private String cardNameString = null;

    private ActivationCodeData mActivationCodeData = null;
    private View rootView = null;

    private TextView mEmailTextView;
    private TextView mFirstNameTextView;
    private TextView mLastNameTextView;

    private TextView mEmailErrorTextView;
    private TextView mFirstNameErrorTextView;
    private TextView mLastNameErrorTextView;

    private CheckBox mCheckboxPrivacyPolicy;
    private TextView mCheckboxPrivacyPolicyError;
    private TextView mIAgreeTermsTextView;

    private String mDeviceData = null;

    /**
     * Prefill values, set from the passed member in onCreate and copied into the fields in
     * onCreateView; they stay empty for anyone who is not an expired member.
     */
    private String mFirstName = "";
    private String mLastName = "";
    private String mEmail = "";

    /**
     * Results of the last validateFieldsFrom run; every run recomputes all three from the current
     * text, whatever field it was called for.
     */
    private boolean mEmailEnteredCorrectly = false;
    private boolean mFirstNameEnteredCorrectly = false;
    private boolean mLastNameEnteredCorrectly = false;

    /**
     * Mirror of the checkbox, set by its listener; validateFieldsFrom reads this flag, not the
     * checkbox itself.
     */
    private boolean mPrivacyAndTermsCheckboxChecked = false;

    /**
     * Member handed in by the caller; on submit this same object is reused when its email still
     * matches the form, otherwise a new member replaces it.
     */
    private Member mExpiredMemberOrNull;
    /**
     * Decided once in onCreate and read in onCreateView to lock and prefill the fields.
     */
    private boolean mIsExpiredMember = false;

    /**
     * Upper-cased code shown on screen, for example "ab12" becomes "AB12"; it ends up null when
     * the caller passes null.
     */
    private String mActivationCodeFormatted = "";

    private int mContainer;

    /**
     * Only the container id is set here; card, member and code fields keep their defaults.
     */
    public ActivationCodeSubscribeFragment() {
        super(R.layout.activation_code_subscribe_fragment);
        mContainer = R.id.activation_code_subscribe_container;
    }

    public ActivationCodeSubscribeFragment(int container, PurchasedCardEditions purchasedCardEdition, CardEditions cardEdition,
                                           String cardNameString, Member expiredMemberOrNull, ActivationCodeData activationCodeData,
                                           String activationCodeString) {
        super(R.layout.activation_code_subscribe_fragment);
        this.mContainer = container;
        this.purchasedCardEdition = purchasedCardEdition;
        this.selectedCardEdition = cardEdition;
        this.cardNameString = cardNameString;
        this.mExpiredMemberOrNull = expiredMemberOrNull;
        this.mActivationCodeData = activationCodeData;

        // A null code is stored as null, so toUpperCase is never called on it.
        if( activationCodeString != null ) {
            mActivationCodeFormatted = activationCodeString.toUpperCase();
        }
        else {
            mActivationCodeFormatted = activationCodeString;
        }
    }

    /**
     * Hides the soft keyboard for the window that holds the given view; any view in that window
     * yields the same window token.
     */
    public static void hideKeyboard(Context ctx, View view) {
        InputMethodManager inputManager = (InputMethodManager)
                ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

    }

    /**
     * Progress overlay views, null until onCreateView runs, which is why showProgress and
     * hideProgress check them before use.
     */
    private TextView subscribeProgressMessage = null;
    private View subscribeProgressBarContainer = null;

    /**
     * Recomputes the validity of every field on each call but updates only the error label of
     * currentView, or of all fields when currentView is null. Invalid fields show their error only
     * when the flag is true, while valid fields in scope always clear theirs. Returns true only
     * when all three text fields are valid and the terms box is checked. Example: blank first name
     * and the rest valid, called for the email field: the email error is hidden, the first-name
     * label is left untouched, and false is returned.
     */
    private boolean validateFieldsFrom(View currentView, boolean showFieldErrorSpinnerOnInvalidField) {
        boolean allFormValuesValid = true;
        boolean shouldEnableSubmitButton = true;

        // Blank or whitespace-only input is invalid without trying the pattern; anything else must
        // fully match the platform email pattern, tested on the untrimmed text.
        if( mEmailTextView.getText().toString().trim().equals("") ) {
            mEmailEnteredCorrectly = false;
        }
        else {
            mEmailEnteredCorrectly = Patterns.EMAIL_ADDRESS.matcher(mEmailTextView.getText().toString()).matches();
        }

        if( mEmailEnteredCorrectly == false ) {
            allFormValuesValid = false;
            shouldEnableSubmitButton = false;
        }

        // The email label picks between a "must be set" message for blank input and an
        // invalid-format message for anything else.
        if( currentView == null || currentView == mEmailTextView) {
            if (mEmailEnteredCorrectly == false) {
                if (showFieldErrorSpinnerOnInvalidField) {
                    if (mEmailTextView.getText().toString().trim().equals("")) {
                        mEmailErrorTextView.setText(getResources().getString(R.string.members_email_must_be_set));
                    } else {
                        mEmailErrorTextView.setText(getResources().getString(R.string.invalid_email));
                    }
                    mEmailErrorTextView.setVisibility(View.VISIBLE);
                }
            } else {
                mEmailErrorTextView.setText("");
                mEmailErrorTextView.setVisibility(View.GONE);
            }
        }

        // A name needs only one non-whitespace character: "  " fails, while "Al" passes.
        if( mFirstNameTextView.getText().toString().trim().equals("")) {
            mFirstNameEnteredCorrectly = false;
        }
        else {
            mFirstNameEnteredCorrectly = true;
        }
        if( mFirstNameEnteredCorrectly == false ) {
            allFormValuesValid = false;
            shouldEnableSubmitButton = false;
        }
        if( currentView == null || currentView == mFirstNameTextView) {
            if (mFirstNameEnteredCorrectly == false) {
                if (showFieldErrorSpinnerOnInvalidField) {
                    mFirstNameErrorTextView.setText(getResources().getString(R.string.members_first_name_must_be_set));
                    mFirstNameErrorTextView.setVisibility(View.VISIBLE);
                }
            } else {
                mFirstNameErrorTextView.setText("");
                mFirstNameErrorTextView.setVisibility(View.GONE);
            }
        }

        if( mLastNameTextView.getText().toString().trim().equals("")) {
            mLastNameEnteredCorrectly = false;
        }
        else {
            mLastNameEnteredCorrectly = true;
        }
        if( mLastNameEnteredCorrectly == false ) {
            allFormValuesValid = false;
            shouldEnableSubmitButton = false;
        }
        if( currentView == null || currentView == mLastNameTextView) {
            if (mLastNameEnteredCorrectly == false) {
                if (showFieldErrorSpinnerOnInvalidField) {
                    mLastNameErrorTextView.setText(getResources().getString(R.string.members_last_name_must_be_set));
                    mLastNameErrorTextView.setVisibility(View.VISIBLE);
                }
            } else {
                mLastNameErrorTextView.setText("");
                mLastNameErrorTextView.setVisibility(View.GONE);
            }
        }

        // The checkbox counts toward the returned result but not toward shouldEnableSubmitButton,
        // so the keyboard step below ignores it.
        if( mPrivacyAndTermsCheckboxChecked == false ) {
            allFormValuesValid = false;
        }
        if( currentView == null || currentView == mCheckboxPrivacyPolicy) {
            if (mPrivacyAndTermsCheckboxChecked == false) {
                if (showFieldErrorSpinnerOnInvalidField) {
                    mCheckboxPrivacyPolicyError.setVisibility(View.VISIBLE);
                }
            } else {
                mCheckboxPrivacyPolicyError.setVisibility(View.GONE);
            }
        }

        // all text fields valid: drop focus from them and hide the keyboard
        if( shouldEnableSubmitButton && rootView != null ) {
            // Focus is dropped only when one of the three text fields holds it, so focus on the
            // checkbox or the button is left alone.
            View currentFocusedView = getActivity().getCurrentFocus();
            if (currentFocusedView == mEmailTextView || currentFocusedView == mFirstNameTextView || currentFocusedView == mLastNameTextView) {
                rootView.clearFocus();
                InputMethodManager inputManager = (InputMethodManager)
                        getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
            }
        }

        return allFormValuesValid;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only a member handed in by the caller can make this an expired-member form, yet the test
        // itself reads the shared membership and its member, not the passed one.
        if( mExpiredMemberOrNull != null ) {
            mIsExpiredMember = !MembershipManager.getSharedMembership().isMembershipActive() &&
                    !MembershipManager.getSharedMembership().getMember().isBlocked();

            // The prefill values come from the passed member, even though the expired test used
            // the shared membership.
            if( mIsExpiredMember == true ) {
                mEmail = mExpiredMemberOrNull.getEmail();
                mFirstName = mExpiredMemberOrNull.getFirstName();
                mLastName = mExpiredMemberOrNull.getLastName();
            }
        }
    }

    private ActivityResultLauncher<Intent> activityLauncher;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Hides the bottom bar as soon as the view is built; onResume hides it again on each
        // resume.
        AppController.getInstance().getBottomNavigationActivity().setBottomNavigationVisible(false);
        rootView = inflater.inflate(R.layout.activation_code_subscribe_fragment, container, false);

        TextView cardNameView = (TextView) rootView.findViewById(R.id.item_label);
        TextView activationCodeFormatted = (TextView) rootView.findViewById(R.id.activation_code_formatted);

        mCheckboxPrivacyPolicy = (CheckBox) rootView.findViewById(R.id.checkbox_privacy_policy);
        mCheckboxPrivacyPolicyError = (TextView) rootView.findViewById(R.id.checkbox_privacy_policy_error);
        // Every error label starts hidden; only validateFieldsFrom shows one.
        mCheckboxPrivacyPolicyError.setVisibility(View.GONE);

        TextView resetLink = (TextView) rootView.findViewById(R.id.reset_link);
        subscribeProgressBarContainer = rootView.findViewById(R.id.subscribeProgressBarContainer);
        subscribeProgressMessage = (TextView) rootView.findViewById(R.id.subscribeProgressMessage);
        mActivateMembershipButton = rootView.findViewById(R.id.activateMembershipButton);

        // form fields
        mEmailTextView = (TextView) rootView.findViewById(R.id.email_edit_text);
        mFirstNameTextView = (TextView) rootView.findViewById(R.id.first_name_edit_text);
        mLastNameTextView = (TextView) rootView.findViewById(R.id.last_name_edit_text);

        mEmailErrorTextView = (TextView) rootView.findViewById(R.id.email_error);
        mEmailErrorTextView.setVisibility(View.GONE);
        mFirstNameErrorTextView = (TextView) rootView.findViewById(R.id.first_name_error);
        mFirstNameErrorTextView.setVisibility(View.GONE);
        mLastNameErrorTextView = (TextView) rootView.findViewById(R.id.last_name_error);
        mLastNameErrorTextView.setVisibility(View.GONE);

        mIAgreeTermsTextView = (TextView) rootView.findViewById(R.id.i_agree_terms_text_view);

        // An expired member sees the stored details greyed out and read-only, with the reset link
        // as the only way to edit them.
        if( mIsExpiredMember == true ) {
            resetLink.setVisibility( View.VISIBLE );
            mEmailTextView.setText(mEmail);
            mEmailTextView.setEnabled(false);
            mFirstNameTextView.setText(mFirstName);
            mFirstNameTextView.setEnabled(false);
            mLastNameTextView.setText(mLastName);
            mLastNameTextView.setEnabled(false);

            mEmailTextView.setTextColor(getResources().getColor(R.color.grey_500, null));
            mFirstNameTextView.setTextColor(getResources().getColor(R.color.grey_500, null));
            mLastNameTextView.setTextColor(getResources().getColor(R.color.grey_500, null));
        }
        else {
            resetLink.setVisibility( View.GONE );
        }

        // Sets the toolbar title while the view is being created. onResume sets it again on each resume.
        onInitialize();

        // populate card name
        cardNameView.setText(cardNameString);
        // populate activation code
        activationCodeFormatted.setText(mActivationCodeFormatted);

        // Underlines the whole reset label, from offset 0 to its length.
        SpannableString spanString = new SpannableString("RESET");
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        resetLink.setText(spanString);

        // Puts the selected edition and card name on the button view as tags, keyed by resource
        // ids.
        mActivateMembershipButton.setTag(R.id.purchasableCardEditionTag, selectedCardEdition);
        mActivateMembershipButton.setTag(R.id.purchasableCardEditionNameTag, cardNameString);

        // Unlocks and clears the three fields, hides their errors and the link itself, and
        // restores black text. mExpiredMemberOrNull is kept, so on submit the newly entered email
        // decides whether that member is reused.
        resetLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEmailTextView.setEnabled( true );
                mFirstNameTextView.setEnabled( true );
                mLastNameTextView.setEnabled( true );
                mEmailTextView.setText("");
                mEmailErrorTextView.setVisibility( View.GONE );
                mFirstNameTextView.setText("");
                mFirstNameErrorTextView.setVisibility( View.GONE );
                mLastNameTextView.setText("");
                mLastNameErrorTextView.setVisibility( View.GONE );
                resetLink.setVisibility( View.GONE );

                mEmailTextView.setTextColor(getResources().getColor(R.color.black, null));
                mFirstNameTextView.setTextColor(getResources().getColor(R.color.black, null));
                mLastNameTextView.setTextColor(getResources().getColor(R.color.black, null));
            }
        });

        mActivateMembershipButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clearing focus fires the focused field's listener, so that field runs its own
                // check before the full check below.
                mEmailTextView.clearFocus();
                mFirstNameTextView.clearFocus();
                mLastNameTextView.clearFocus();
                mCheckboxPrivacyPolicy.clearFocus();
                mActivateMembershipButton.clearFocus();
                ActivationCodeSubscribeFragment.hideKeyboard(getActivity(), v.getRootView());

                // Passing null checks every field and shows every error at once.
                boolean isFormValid = validateFieldsFrom( null, true);

                if( isFormValid == true ) {
                    String userActionProgressSpinnerMessage;

                    userActionProgressSpinnerMessage = getResources().getString(R.string.activating_please_wait);
                    showProgress(userActionProgressSpinnerMessage);

                    String email = mEmailTextView.getText().toString().toLowerCase();

                    // Each name goes through StringUtils.capitalize before it is stored on the
                    // member.
                    String firstName = mFirstNameTextView.getText().toString();
                    String firstNameProcessed;
                    if (firstName != null) {
                        firstNameProcessed = StringUtils.capitalize( firstName );
                    }
                    else {
                        firstNameProcessed = "_";
                    }

                    String lastName = mLastNameTextView.getText().toString();
                    String lastNameProcessed;
                    if (lastName != null) {
                        lastNameProcessed = StringUtils.capitalize( lastName );
                    }
                    else {
                        lastNameProcessed = "_";
                    }

                    // The edition carries no nonce and "_" placeholders for the email and names;
                    // the entered details travel in the member instead.
                    purchasedCardEdition.setNonce(null);
                    purchasedCardEdition.setPurchaseEmail( "_" );
                    purchasedCardEdition.setFirstName( "_" );
                    purchasedCardEdition.setLastName( "_" );

                    Member newMember = mExpiredMemberOrNull;
                    if( newMember == null ) {
                        newMember = new Member();
                        newMember.setFirstName(firstNameProcessed);
                        newMember.setLastName(lastNameProcessed);
                        newMember.setEmail(email);
                        newMember.setMemberToken("_");
                    }
                    else {
                        // a different email means a new member
                        if( newMember.getEmail() != null && !newMember.getEmail().equalsIgnoreCase(email) ) {
                            newMember = new Member();
                            newMember.setFirstName(firstNameProcessed);
                            newMember.setLastName(lastNameProcessed);
                            newMember.setEmail(email);
                            newMember.setMemberToken("_");
                        }
                        else {
                            // first or last name updated
                            newMember.setFirstName(firstNameProcessed);
                            newMember.setLastName(lastNameProcessed);
                        }
                    }

                    // The progress overlay stays up until the task's callback hides it, either on
                    // success or through the error dialog's OK.
                    activateMembership(purchasedCardEdition, newMember);
                }
            }
        });

        mEmailTextView.setFocusableInTouchMode(true);
        // Gaining focus clears this field's error while the user types; losing focus checks and
        // labels only this field.
        mEmailTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mEmailErrorTextView.setText("");
                    mEmailErrorTextView.setVisibility(View.GONE);
                } else {
                    validateFieldsFrom(mEmailTextView, true);
                }
            }
        });

        mFirstNameTextView.setFocusableInTouchMode(true);
        // Same focus rule as the email field, for the first name.
        mFirstNameTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mFirstNameErrorTextView.setText("");
                    mFirstNameErrorTextView.setVisibility(View.GONE);
                } else {
                    validateFieldsFrom(mFirstNameTextView, true);
                }
            }
        });

        mLastNameTextView.setFocusableInTouchMode(true);
        // Same focus rule as the email field, for the last name.
        mLastNameTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mLastNameErrorTextView.setText("");
                    mLastNameErrorTextView.setVisibility(View.GONE);
                } else {
                    validateFieldsFrom(mLastNameTextView, true);
                }
            }
        });

        // The span offsets below are tied to this exact text: "Terms of Use" covers 15 up to 27,
        // and "Privacy Policy" starts at 32 and runs to the end, so rewording the sentence means
        // moving the offsets.
        SpannableString spanStringAgreeTerm = new SpannableString("I agree to the Terms of Use and Privacy Policy");
        // Opens the terms page on top of this screen. Using add rather than replace keeps this
        // form and its entered values underneath, and the back stack entry lets back return to it.
        ClickableSpan clickableSpanTermsOfService = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                hideKeyboardIfShown(false);
                WebViewFragment details = WebViewFragment
                        .newInstance("https://www.vineyard-pass.example/online-terms", "Terms/Conditions", "Privacy And Terms");
                FragmentTransaction t = AppController.getInstance().getBottomNavigationActivity().getSupportFragmentManager().beginTransaction();
                t.setCustomAnimations(
                        R.anim.slide_in_left,
                        R.anim.slide_out_right,
                        R.anim.slide_in_right,
                        R.anim.slide_out_left
                );
                t.add(R.id.page_container, details);
                t.addToBackStack(null);
                t.setTransition( FragmentTransaction.TRANSIT_FRAGMENT_OPEN );
                AppController.getInstance().getBottomNavigationActivity().setBottomNavigationVisible(false);
                t.commit();
            }
        };
        spanStringAgreeTerm.setSpan( clickableSpanTermsOfService, 15, 27, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
        // Works like the terms link, but opens the privacy page.
        ClickableSpan clickableSpanPrivacyPolicy = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                hideKeyboardIfShown(false);
                WebViewFragment details = WebViewFragment
                        .newInstance("https://www.vineyard-pass.example/privacy-terms", "Privacy Policy", "Privacy And Terms");
                FragmentTransaction t = AppController.getInstance().getBottomNavigationActivity().getSupportFragmentManager().beginTransaction();
                t.setCustomAnimations(
                        R.anim.slide_in_left,
                        R.anim.slide_out_right,
                        R.anim.slide_in_right,
                        R.anim.slide_out_left
                );
                t.add(R.id.page_container, details);
                t.addToBackStack(null);
                t.setTransition( FragmentTransaction.TRANSIT_FRAGMENT_OPEN );
                AppController.getInstance().getBottomNavigationActivity().setBottomNavigationVisible(false);
                t.commit();
            }
        };
        spanStringAgreeTerm.setSpan( clickableSpanPrivacyPolicy, 32, spanStringAgreeTerm.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
        mIAgreeTermsTextView.setText(spanStringAgreeTerm);
        // Without LinkMovementMethod the TextView would not pass taps on to the clickable spans.
        mIAgreeTermsTextView.setMovementMethod( LinkMovementMethod.getInstance() );
        mIAgreeTermsTextView.setHighlightColor( getResources().getColor(R.color.blue_600, null) );

        mCheckboxPrivacyPolicy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // The flag must be set before validation, because validateFieldsFrom reads the
                // flag and not the checkbox.
                mPrivacyAndTermsCheckboxChecked = isChecked;
                validateFieldsFrom( mCheckboxPrivacyPolicy, true);
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Called from both onCreateView and onResume; it casts the host activity, so a different host
     * would throw a ClassCastException here.
     */
    @Override
    public void onInitialize() {
        BottomNavigationActivity bottomNavigationActivity =
                (BottomNavigationActivity) getActivity();
        bottomNavigationActivity.setToolbarTitle(getResources().getString(R.string.activate_membership));
    }
    @Override
    public void onResume() {
        super.onResume();
        // While this screen is resumed, the bottom bar is hidden and the map/list switch and
        // search buttons are made invisible.
        AppController.getInstance().getBottomNavigationActivity().setBottomNavigationVisible(false);

        ((BottomNavigationActivity) getActivity()).adjustToolbarForFragment( getClass().getCanonicalName(), this );
        onInitialize();

        AppController.getInstance().getBottomNavigationActivity().getMapListSwitchButton().setVisibility(View.INVISIBLE);
        AppController.getInstance().getBottomNavigationActivity().getSearchButton().setVisibility(View.INVISIBLE);

        // Skipped when detached. The screen name is a string resource looked up by the class's
        // simple name; the bundle goes to AppController and is then logged as a "screen_view"
        // event.
        Context ctx = getContext();
        if( ctx != null ) {
            String localyticsKey = AppUtils.getStringByName(getClass().getSimpleName(), ctx);

            Bundle bundle = new Bundle();
            bundle.putString( "screen_name", localyticsKey );
            AppController.getInstance().onRestoreAppState(bundle);
            AppController.getInstance().getFirebaseAnalytics().logEvent("screen_view", bundle);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Adjusts the host toolbar for this class once the view exists; onResume repeats the same
        // call.
        super.onViewCreated(view, savedInstanceState);
        ((BottomNavigationActivity) getActivity()).adjustToolbarForFragment( getClass().getCanonicalName(), this );
    }
    /**
     * Runs the activation task with a callback. The host activity is captured up front, so the
     * callback can still refresh it after this fragment is detached. Both outcomes go through
     * runOnUiThread, so view changes happen on the main thread whatever thread the callback
     * arrives on.
     */
    public void activateMembership(final PurchasedCardEditions purchasedCardEdition, final Member newMember) {
        final BottomNavigationActivity bottomNavigationActivity =
                AppController.getInstance().getBottomNavigationActivity();

        (new ActivationCodeSubscribeTask(this, purchasedCardEdition, newMember,new ActivationCallback() {
            @Override
            public void onFailure(Object results) {
                // A form left while the activation ran has no error to show.
                if (getActivity() == null) {
                    return;
                }
                // On failure the results object is the task itself, which is read for its error
                // message.
                final ActivationCodeSubscribeTask calledActivateWithActivationCodeOperation = (ActivationCodeSubscribeTask)results;
                bottomNavigationActivity.runOnUiThread (
                        new Runnable() {
                            @Override
                            public void run() {
                                String errorMsg = calledActivateWithActivationCodeOperation.getErrorMessage();
                                // Passing false keeps this screen open after OK, so the user can
                                // change the form and submit again.
                                showPaymentError(errorMsg, false);
                            }
                        }
                )    ;
            }
            @Override
            public void onSuccess(Object results) {

                bottomNavigationActivity.runOnUiThread (
                        new Runnable() {
                            @Override
                            public void run() {
                                // The host is refreshed and a "Purchase" event logged first. Only
                                // then is this screen removed, if still attached; the sound plays
                                // either way.
                                bottomNavigationActivity.onContentReady();
                                bottomNavigationActivity.refreshTopFragment();

                                analytics.Analytics.getInstance().logEvent("Purchase");

                                // Runs after the content refresh, which refreshes the fragment
                                // underneath before this screen is removed; a form already left
                                // has nothing to hide or remove.
                                if (getActivity() != null) {
                                    hideProgress();
                                    getActivity().getSupportFragmentManager().popBackStack();
                                }
                                bottomNavigationActivity.playCheersSound();
                            }
                        }
                )    ;
            }
        })).execute();
    }

    /**
     * Fades the overlay to alpha 0 over 400 ms and clears its message. The view stays in the
     * layout, and setClickable(false) undoes the click-catching that showProgress turned on.
     */
    public void hideProgress() {
        getActivity().runOnUiThread( new Runnable() {
            public void run() {
                if( subscribeProgressBarContainer != null &&
                        subscribeProgressMessage != null  ) {
                    subscribeProgressBarContainer.animate().alpha(0f).setDuration(400);
                    subscribeProgressMessage.setText("");

                    subscribeProgressBarContainer.setClickable(false);
                }
            }
        });
    }
    /**
     * The dialog cannot be cancelled, so OK is the only way out. OK hides the progress overlay
     * and, when asked, pops the back stack.
     */
    public void showPaymentError( String errorMessage, boolean shouldPopFragmentOnOK ) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.RoutemotionDialog));
        builder.setTitle("Payment Error");

        builder.setMessage(errorMessage).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                hideProgress();

                if( shouldPopFragmentOnOK ) {
                    getActivity().getFragmentManager().popBackStack();
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Fades the overlay in over 800 ms with the given message and makes it clickable, so it takes
     * taps while the activation runs.
     */
    public void showProgress(String message) {
        final String progressMessage = message;

        // start progress bar
        getActivity().runOnUiThread( new Runnable() {
            public void run() {
                if( subscribeProgressBarContainer != null &&
                        subscribeProgressMessage != null ) {
                    subscribeProgressMessage.setText(progressMessage);
                    subscribeProgressBarContainer.animate().alpha(1f).setDuration(800);

                    subscribeProgressBarContainer.setClickable(true);
                }
            }
        });
    }

    /**
     * Uses the focused view's window token and does nothing when no view has focus;
     * HIDE_NOT_ALWAYS leaves open a keyboard that was forced open.
     */
    protected void hideKeyboardIfShown(boolean distractionFreeEnabled) {
        Activity ctx = getActivity();
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        if( imm != null ) {
            if( ctx.getCurrentFocus() != null ) {
                imm.hideSoftInputFromWindow(ctx.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

    }
}
