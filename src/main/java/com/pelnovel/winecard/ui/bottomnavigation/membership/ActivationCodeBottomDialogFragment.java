/*
 * Bottom sheet in which the user enters an activation code and redeems it. Typed text is forced to
 * capitals, and the code is checked for a length of at least 15 when the field loses focus. That
 * check and the current text decide the error message and whether the submit button is enabled,
 * both through updateErrorAndButton. A click removes hyphens and spaces and runs an
 * ActivationCodeRedeemTask. Its callbacks return to the UI thread and either dismiss the sheet and
 * open the subscribe flow in the bottom navigation activity, or show an error chosen by the task's
 * error code. A keyboard-padding layout listener is added to the activity's decor view in
 * onCreateView and removed in onDestroyView.
 */
package com.pelnovel.winecard.ui.bottomnavigation.membership;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.github.leandroborgesferreira.loadingbutton.customViews.CircularProgressButton;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.pelnovel.winecard.R;
import com.pelnovel.winecard.common.core.AppController;
import com.pelnovel.winecard.common.datamodel.catalog.ActivationCodeData;
import com.pelnovel.winecard.common.datamodel.catalog.CardEditions;
import com.pelnovel.winecard.common.utils.AppUtils;
import com.pelnovel.winecard.connections.operations.ActivationCallback;
import com.pelnovel.winecard.connections.operations.ActivationCodeRedeemTask;

import textinput.ActivationCodeTextWatcher;
import analytics.Analytics;

/** Fragment that is used to start the activation code flow
 */
public class ActivationCodeBottomDialogFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * Set by the focus listener when the field loses focus holding a code that is too short.
     * Cleared when the field gains focus or the text is emptied. Read by updateErrorAndButton.
     */
    private boolean errorOnActivationCode = false;

    private Animation activationCodeLoadedAnimationScale = null;
    /**
     * Kept so that onDestroyView can remove exactly the listener that onCreateView added.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardPaddingListener;

    /**
     * Casts the fragment's context to Activity, so it only works while attached to an activity.
     * Returns the display height in pixels.
     */
    private int getScreenHeight() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.heightPixels;
    }

    public static boolean isValidActivationCode(CharSequence target) {
        // check if the activation code meets the minimum length
        if (!TextUtils.isEmpty(target) && target.length() >= 15) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Pads the content view so it is not overlapped when the keyboard pops up. It is called from a global layout
     * listener set in the onCreateView method.
     */
    private static void adjustPaddingForKeyboard(View root, View content) {
        // Takes the keyboard height as the screen height minus the bottom of the visible window
        // frame. For example, 2000 − 1200 = 800 pixels of bottom padding, and 0 when no keyboard
        // is shown. Padding is set only when the value changes, because setting it causes another
        // layout pass, which calls this listener again. All other sides are reset to 0.
        Rect r = new Rect();
        root.getWindowVisibleDisplayFrame(r);
        int screenHeight = root.getContext().getResources().getDisplayMetrics().heightPixels;
        // the height of the keyboard
        int heightDifference = screenHeight - r.bottom;

        if (heightDifference == 0) {
            if (content.getPaddingBottom() != 0) {
                content.setPadding(0, 0, 0, 0);
            }
        } else {
            if (content.getPaddingBottom() != heightDifference) {
                content.setPadding(0, 0, 0, heightDifference);
            } else {
                // already set
            }
        }
    }


    private static void setupBottomSheet(final DialogInterface dialogInterface) {
        // Looks up the Material bottom sheet container and does nothing if it is absent. Otherwise
        // it opens the sheet fully and skips the collapsed state, so dragging down hides the sheet
        // instead of stopping halfway.
        View bottomSheet = ((BottomSheetDialog) dialogInterface).findViewById(R.id.design_bottom_sheet);

        if (bottomSheet == null) {
            return;
        }

        BottomSheetBehavior<View> bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        bottomSheetBehavior.setSkipCollapsed(true);
    }

    public static final String TAG = "ActivationCodeBottomDialogFragment";

    public static ActivationCodeBottomDialogFragment newInstance() {
        ActivationCodeBottomDialogFragment fragment = new ActivationCodeBottomDialogFragment();
        return fragment;
    }


    /**
     * Sets the sheet's height to the full screen height before expanding it, so it covers the
     * screen instead of taking its content height.
     */
    private void expandBottomSheet(BottomSheetDialog dialog) {
        FrameLayout bottomSheet = (FrameLayout) dialog.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
        int screenHeight = getScreenHeight();
        ViewGroup.LayoutParams lp = bottomSheet.getLayoutParams();
        if(lp != null) {
            lp.height = screenHeight;
        }
        bottomSheet.setLayoutParams(lp);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }


    private void updateErrorAndButton(final TextView errorTextView, final EditText activationCodeEditText, final View processActivationCodeButton) {
        // The error text depends only on the flag. It reads "empty" for no text and the format
        // message otherwise, and is cleared to INVISIBLE, keeping its space, when there is no
        // error. The button is enabled only with no error and at least 15 characters. For example,
        // 15 characters entered while focused give no error and an enabled button. The enabled
        // state is matched by a colour filter on the button background.
        String activationCode = activationCodeEditText.getText().toString();
        if (errorOnActivationCode) {
            if (activationCode.length() == 0) {
                errorTextView.setText(getResources().getString(R.string.activation_code_format_empty));
            } else {
                errorTextView.setText(getResources().getString(R.string.activation_code_should_be_9_chars));
            }
            errorTextView.setVisibility(View.VISIBLE);
        } else {
            errorTextView.setText("");
            errorTextView.setVisibility(View.INVISIBLE);
        }
        if (errorOnActivationCode || activationCodeEditText.getText().toString().length() < 15) {
            processActivationCodeButton.setEnabled(false);
            int colorByResource = androidx.core.content.res.ResourcesCompat.getColor(getResources(), R.color.activationCodeColorDisabled, null);
            processActivationCodeButton.getBackground().setColorFilter(colorByResource, PorterDuff.Mode.SRC_ATOP);
        } else {
            processActivationCodeButton.setEnabled(true);
            int colorByResource = androidx.core.content.res.ResourcesCompat.getColor(getResources(), R.color.activationCodeColor, null);
            processActivationCodeButton.getBackground().setColorFilter(colorByResource, PorterDuff.Mode.SRC_ATOP);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        activationCodeLoadedAnimationScale = AnimationUtils.loadAnimation(AppController.getInstance().getApplicationContext(), R.anim.activation_code_loaded_animation);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.activation_code_dialog, container, false);

        // pad the content when the keyboard is shown
        getDialog().getWindow();
        // The listener goes on the activity's decor view, so padding follows the keyboard even
        // when the dialog itself does not resize; onDestroyView removes it.
        if (getActivity() != null) {
            final View root = getActivity().getWindow().getDecorView();
            keyboardPaddingListener = () -> adjustPaddingForKeyboard(root, view);
            root.getViewTreeObserver().addOnGlobalLayoutListener(keyboardPaddingListener);
        }

        // call setupBottomSheet on show action
        getDialog().setOnShowListener(ActivationCodeBottomDialogFragment::setupBottomSheet);

        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null when there was no activity at creation time, in which case nothing was registered.
        if (keyboardPaddingListener != null) {
            getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardPaddingListener);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }



    @Override
    public void onResume() {
        super.onResume();

        // Logs a screen_view event named after the string resource that matches this class's
        // simple name, as the links page does.
        Context context = getContext();
        if (context != null) {
            String screenName = AppUtils.getStringByName(getClass().getSimpleName(), context);
            Bundle bundle = new Bundle();
            bundle.putString("screen_name", screenName);
            AppController.getInstance().onRestoreAppState(bundle);
            AppController.getInstance().getFirebaseAnalytics().logEvent("screen_view", bundle);
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The back button only closes the sheet.
        view.findViewById(R.id.backButton).setOnClickListener(v -> {
            dismiss();
        });

        final TextView errorTextView = (TextView) view.findViewById(R.id.errorMessage);
        final View processActivationCodeButton = view.findViewById(R.id.processActivationCodeButton);
        // The button is disabled, since there is no activation code value entered at this moment
        processActivationCodeButton.setEnabled(false);
        int colorByResource = androidx.core.content.res.ResourcesCompat.getColor(getResources(), R.color.activationCodeColorDisabled, null);
        processActivationCodeButton.getBackground().setColorFilter(colorByResource, PorterDuff.Mode.SRC_ATOP);
        // Submission is handled by this fragment's onClick.
        processActivationCodeButton.setOnClickListener(this);

        final EditText activationCodeEditText = (EditText) view.findViewById(R.id.activationCode);

        // the Activation Code edit text is centered based on the "ENTER THE CODE" situation
        final ConstraintLayout builtInActivationCodeLayout = (ConstraintLayout) view.findViewById(R.id.constraintLayoutActivationCode);

        // compute the centered value, based on the text length
        int screenWidth = AppController.getInstance().getResources().getDisplayMetrics().widthPixels;
        // set an intermediary value to start with
        activationCodeEditText.setText("ENTER THE CODE ");
        // Measuring with (0, 0), meaning unspecified, gives the width the placeholder text needs
        // without constraints.
        activationCodeEditText.measure(0, 0);

        // Adds 10% and caps the result at the screen width, then centres it. For example, measured
        // width 600 gives 660, and on a 1080-pixel screen the left edge is 540 − 330 = 210.
        int computedWidth = (int) Math.round(activationCodeEditText.getMeasuredWidth() * 1.1);
        if (computedWidth > screenWidth) {
            computedWidth = screenWidth;
        }
        builtInActivationCodeLayout.setMinWidth(computedWidth);
        builtInActivationCodeLayout.setMaxWidth(computedWidth);

        int computeLeft = (int) Math.round(((double) screenWidth / 2.0) - ((double) computedWidth / 2.0));
        builtInActivationCodeLayout.setX(computeLeft);
        // Both text watchers are added below, after this clear, so neither the placeholder nor
        // clearing it reaches them.
        activationCodeEditText.setText("");

        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.AllCaps();
        // setFilters replaces the whole filter array, so AllCaps is the only input filter on the
        // field.
        activationCodeEditText.setFilters(filterArray);

        activationCodeEditText.addTextChangedListener(new ActivationCodeTextWatcher());

        activationCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }


            @Override
            public void afterTextChanged(Editable editable) {
                // Emptying the field clears a previous error, so an empty field shows no message
                // until it loses focus again.
                if (activationCodeEditText.getText().toString().isEmpty()) {
                    errorOnActivationCode = false;
                }

                // refresh the button and/or the error status, based on the validation status
                updateErrorAndButton(errorTextView, activationCodeEditText, processActivationCodeButton);
            }
        });


        // validate the activation code when the focus leaves the activation code edit text
        activationCodeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Validation runs only when focus leaves the field. Regaining focus clears the
                // error so the user can edit without seeing the message.
                if (!hasFocus) {
                    // the focus is gone
                    if (!isValidActivationCode(activationCodeEditText.getText().toString())) {
                        errorOnActivationCode = true;
                    } else {
                        errorOnActivationCode = false;
                    }
                } else {
                    // reset the error, next time it will be checked again
                    errorOnActivationCode = false;
                }

                // refresh the button and/or the error status, based on the validation status
                updateErrorAndButton(errorTextView, activationCodeEditText, processActivationCodeButton);
            }
        });

    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Gives the dialog window its own enter and exit animation style.
        dialog.getWindow().getAttributes().windowAnimations = R.style.BottomSheetDialogAnimation;
        // On show, the sheet is stretched to full screen height and expanded.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog)dialog;
                expandBottomSheet(d);
            }
        });

        return dialog;
    }


    @Override
    public void onClick(View view) {
        // Logs the click before the code is read from the layout.
        Analytics.logEvent("'Activate Membership' inside Activation Code dialog", null, "button clicked after entering an activation code");

        View rootView = view.getRootView();
        EditText activationCodeEditText = (EditText) rootView.findViewById(R.id.activationCode);

        TextView titleTextView = (TextView) rootView.findViewById(R.id.activationCodeDialogTitle);
        String activationCodeRaw = activationCodeEditText.getText().toString();
        // Removes every hyphen and space, so "ABCD-EFGH IJKL" becomes "ABCDEFGHIJKL". The task
        // receives both the cleaned and the raw text.
        String activationCodeClean = activationCodeRaw.replaceAll("[- ]", "");

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        ActivationCodeRedeemTask activationCodeRedeemTask = new ActivationCodeRedeemTask(getContext(), activationCodeClean, activationCodeRaw, new ActivationCallback() {
            @Override
            public void onSuccess(Object obj) {
                // The callbacks run through getActivity(); a result that arrives after the dialog
                // has closed has nothing left to show.
                if (getActivity() == null) {
                    return;
                }
                // The task's result is handled on the UI thread, because it changes views.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Analytics.logEvent("'Activate Membership' inside Activation Code dialog", null, "Activation Code confirmed. Checkout form shown");

                        // Uses the root view captured from the click to reach the button after the
                        // task completes.
                        CircularProgressButton activateCircularButton = (CircularProgressButton) rootView.findViewById(R.id.processActivationCodeButton);
                        activateCircularButton.stopAnimation();
                        // hide the circular button
                        activateCircularButton.setVisibility(View.GONE);

                        ActivationCodeRedeemTask activationCodeRedeemTaskCompleted = (ActivationCodeRedeemTask) obj;
                        ActivationCodeData activationCodeData = activationCodeRedeemTaskCompleted.getActivationCodeData();
                        String activationCodeFormatted = activationCodeRedeemTaskCompleted.getActivationCodeFormatted();
                        CardEditions purchasableCardEdition = activationCodeRedeemTaskCompleted.getPurchasableCardEdition();

                        // The sheet is dismissed before the subscribe flow opens, using the
                        // edition, code data and formatted code the task returned.
                        dismiss();

                        AppController.getInstance().getBottomNavigationActivity().openActivationCodeSubscribe(purchasableCardEdition, activationCodeData, activationCodeFormatted);
                    }
                });
            }

            @Override
            public void onFailure(Object obj) {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Analytics.logEvent("'Activate Membership' inside Activation Code dialog", null, "Activation Code invalid or expired or network error");

                        ActivationCodeRedeemTask activationCodeRedeemTaskCompleted = (ActivationCodeRedeemTask) obj;
                        CircularProgressButton activateCircularButton = (CircularProgressButton) view.getRootView().findViewById(R.id.processActivationCodeButton);
                        // The button goes back to its normal shape but stays disabled. The next
                        // text change re-enables it through updateErrorAndButton once the code is
                        // long enough.
                        activateCircularButton.revertAnimation();
                        activateCircularButton.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.rounded_button_blue));
                        activateCircularButton.setEnabled(false);

                        TextView errorMessageTextView = (TextView) view.getRootView().findViewById(R.id.errorMessage);
                        final String errorMessage;
                        int errorReturnCode = activationCodeRedeemTaskCompleted.getErrorCode();
                        // The task's error code selects the message: −1 for a network error, 2 for
                        // an invalid or expired code, 3 for too many failed attempts, and 1 or any
                        // other value for an unexpected failure.
                        switch (errorReturnCode) {
                            case -1:
                                errorMessage = getResources().getString(R.string.network_error_occurred);
                                errorMessageTextView.setText(errorMessage);
                                errorMessageTextView.setVisibility(View.VISIBLE);
                                break;

                            case 1:
                                errorMessage = getResources().getString(R.string.activation_code_failed_unexpected_error);
                                errorMessageTextView.setText(errorMessage);
                                errorMessageTextView.setVisibility(View.VISIBLE);
                                break;

                            case 2:
                                errorMessage = getResources().getString(R.string.activation_code_invalid_or_expired);
                                errorMessageTextView.setText(errorMessage);
                                errorMessageTextView.setVisibility(View.VISIBLE);
                                break;

                            case 3:
                                errorMessage = getResources().getString(R.string.activation_code_too_many_failed_attempts);
                                errorMessageTextView.setText(errorMessage);
                                errorMessageTextView.setVisibility(View.VISIBLE);
                                break;

                            default:
                                errorMessage = getResources().getString(R.string.activation_code_failed_unexpected_error);
                                errorMessageTextView.setText(errorMessage);
                                errorMessageTextView.setVisibility(View.VISIBLE);
                        }

                    }
                });
            }
        });
        // The task is started first, then the button shows its progress animation until a callback
        // stops or reverts it.
        activationCodeRedeemTask.execute();

        // update the button while the activation code is processed
        CircularProgressButton activateCircularButton = (CircularProgressButton) view.getRootView().findViewById(R.id.processActivationCodeButton);
        activateCircularButton.startAnimation();
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }


}
