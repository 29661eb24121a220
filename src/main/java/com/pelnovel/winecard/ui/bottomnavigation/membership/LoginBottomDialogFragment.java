/*
 * A bottom-sheet login dialog that collects an email and password, checks them as the user edits,
 * and runs a LoginTask when the login button is pressed. The focus listeners and text watchers on
 * the two fields set the shared errorOnEmail and errorOnPassword flags, then call
 * updateValidationState, which shows the error text and enables the button only when both flags
 * are clear and both fields hold text. A login click starts the button's progress animation and
 * runs the task. Its callback either dismisses the sheet and notifies the bottom navigation
 * activity, or reverts the button and shows a message chosen by the task's error code. While the
 * view exists, a global layout listener on the activity's decor view pads the content above the
 * soft keyboard, and the sheet is forced open to full screen height when shown.
 */
package com.pelnovel.winecard.ui.bottomnavigation.membership;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.github.leandroborgesferreira.loadingbutton.customViews.CircularProgressButton;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.pelnovel.winecard.R;
import com.pelnovel.winecard.common.core.AppController;
import com.pelnovel.winecard.common.utils.AppUtils;
import com.pelnovel.winecard.connections.operations.ActivationCallback;
import com.pelnovel.winecard.connections.operations.LoginTask;

import analytics.Analytics;

/**
 * Acts as its own click listener, but only the login button is wired to this onClick; the close
 * button has its own anonymous listener.
 */
public class LoginBottomDialogFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    public static final String TAG = "LoginBottomDialog";
    /**
     * Set to true only when the email field loses focus holding non-empty text that fails
     * isValidEmail; cleared when the field gains focus or becomes empty.
     */
    private boolean errorOnEmail = false;
    /**
     * Set to true only when the password field loses focus holding one to five characters; cleared
     * when the field gains focus or becomes empty.
     */
    private boolean errorOnPassword = false;
    /**
     * Assigned only by the constructors; the no-argument constructor stores null here.
     */
    private MembershipFragment membershipFragment;
    /**
     * Kept in a field so onDestroyView can remove the exact instance that was added; it stays null
     * when no activity was present at inflation.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardPaddingListener;

    public LoginBottomDialogFragment(MembershipFragment membershipFragment) {
        super();
        this.membershipFragment = membershipFragment;
    }

    /**
     * The framework re-creates fragments through a public no-argument constructor, so this
     * delegates with a null MembershipFragment.
     */
    public LoginBottomDialogFragment() {
        this(null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        // Inflated with attachToRoot false, because the dialog machinery adds the returned view to
        // the sheet itself.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.login_dialog, container, false);

        getDialog().getWindow();
        if (getActivity() != null) {
            // The decor view spans the whole activity window, so its visible display frame shrinks
            // when the soft keyboard opens; that is what adjustPaddingForKeyboard measures.
            final View activityRootView = getActivity().getWindow().getDecorView();
            // The listener is added on every view inflation and runs on the activity's decor view
            // until onDestroyView removes it.
            keyboardPaddingListener = () -> adjustPaddingForKeyboard(activityRootView, view);
            activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardPaddingListener);
        }

        // This listener is replaced when the framework shows the dialog created in onCreateDialog, so only one
        // of the two show listeners runs on the same dialog; change both together when adjusting
        // expand behaviour.
        getDialog().setOnShowListener(dialogInterface -> configureBottomSheet(dialogInterface));

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (keyboardPaddingListener != null) {
            // Without this removal the decor view would keep calling a listener that pads a
            // destroyed view and keeps it referenced.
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
        Context context = getContext();
        if(context != null) {
            // The screen name is the string resource named after the class's simple name, so
            // renaming the class also changes which resource is looked up.
            String screenName = AppUtils.getStringByName(this.getClass().getSimpleName(), context);
            Bundle bundle = new Bundle();
            bundle.putString("screen_name", screenName);

            // The same bundle is handed to the app controller first and then logged as a Firebase
            // screen_view event with its screen_name entry.
            AppController.getInstance().onRestoreAppState(bundle);
            AppController.getInstance().getFirebaseAnalytics().logEvent("screen_view", bundle);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View closeButton = view.findViewById(R.id.backButton);

        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View loginView) {
                dismiss();
            }
        });

        View loginButton = view.findViewById(R.id.loginButton);
        // The button starts disabled with the muted tint; only updateValidationState turns it on,
        // once the fields are filled and valid.
        loginButton.setEnabled(false);
        loginButton.getBackground().setColorFilter(Color.parseColor("#8a6478"), PorterDuff.Mode.SRC_ATOP);
        loginButton.setOnClickListener(this);

        EditText emailAddressText = (EditText) view.findViewById(R.id.emailAddress);
        EditText passwordText = (EditText) view.findViewById(R.id.password);
        TextView errorMessageTextView = (TextView) view.findViewById(R.id.errorMessage);

        emailAddressText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Typing never re-validates the format. It only clears the flag when the field is
                // emptied, so an empty field never shows the format error, and a non-empty field
                // keeps its flag until the next focus change.
                if (emailAddressText.getText().toString().isEmpty()) {
                    errorOnEmail = false;
                }
                updateValidationState(errorMessageTextView, emailAddressText, passwordText, loginButton);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        passwordText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Emptying the password clears its error in the same way; otherwise the flag waits
                // for the next focus change.
                if (passwordText.getText().toString().isEmpty()) {
                    errorOnPassword = false;
                }
                updateValidationState(errorMessageTextView, emailAddressText, passwordText, loginButton);
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        // Validation happens on blur, and the error is cleared on focus. For example, "abc"
        // becomes an error when the user leaves the field and is cleared again when they return to
        // edit it.
        emailAddressText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String email = emailAddressText.getText().toString();
                    if (isValidEmail(email) || email.isEmpty()) {
                        errorOnEmail = false;
                    } else {
                        errorOnEmail = true;
                    }
                } else {
                    errorOnEmail = false;
                }
                updateValidationState(errorMessageTextView, emailAddressText, passwordText, loginButton);
            }
        });

        passwordText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String password = passwordText.getText().toString();
                    // An empty password is not flagged, so an untouched field stays quiet. For
                    // example, "12345" (length 5) is flagged, while "" and "123456" are not.
                    if (password.length() < 6 && !password.isEmpty()) {
                        errorOnPassword = true;
                    } else {
                        errorOnPassword = false;
                    }
                } else {
                    errorOnPassword = false;
                }
                updateValidationState(errorMessageTextView, emailAddressText, passwordText, loginButton);
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The animation style is written into the window attributes before the dialog is shown, so
        // the enter and exit transitions use it.
        dialog.getWindow().getAttributes().windowAnimations = R.style.BottomSheetDialogAnimation;

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
                expandBottomSheet(d);
            }
        });
        return dialog;
    }

    private int getScreenHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    public static boolean isValidEmail(CharSequence target) {
        // Null or empty input returns false before the pattern is tried; otherwise the whole text
        // must match Android's EMAIL_ADDRESS pattern.
        return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    @Override
    public void onClick(View view) {

        Analytics.logEvent("Login btn inside Login Dialog", null, "Login button clicked after filling credentials");

        // onClick receives only the button, so both fields are found through the button's root
        // view.
        EditText editTextEmail = (EditText) view.getRootView().findViewById(R.id.emailAddress);
        EditText editTextPassword = (EditText) view.getRootView().findViewById(R.id.password);

        String email = editTextEmail.getText().toString();
        String password = editTextPassword.getText().toString();

        // Both callbacks check for an attached activity and then switch to the UI thread through
        // runOnUiThread before they touch any views.
        LoginTask loginTask = new LoginTask(getContext(), email, password, new ActivationCallback() {
            @Override
            public void onSuccess(Object callbackResponse) {

                // A sheet closed while the login ran has no activity left; the page under it still
                // shows the stored membership.
                if (getActivity() == null) {
                    AppController.getInstance().getBottomNavigationActivity().refreshAfterLogin();
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Analytics.logEvent("Login btn inside Login Dialog", null, "Login completed correctly");

                        LoginTask loginTask = (LoginTask)callbackResponse;
                        CircularProgressButton loginButton = (CircularProgressButton) view.getRootView().findViewById(R.id.loginButton);
                        // The progress animation is stopped before dismiss, while the button's
                        // view is still attached.
                        loginButton.stopAnimation();
                        dismiss();

                        // The activity is told that login completed before it is asked to refresh,
                        // and this happens after the sheet is dismissed.
                        AppController.getInstance().getBottomNavigationActivity().onLoginCompleted();
                        AppController.getInstance().getBottomNavigationActivity().refreshAfterLogin();
                    }
                });

            }

            @Override
            public void onFailure(Object callbackResponse) {
                // A sheet closed while the login ran has no error to show.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Analytics.logEvent("Login btn inside Login Dialog", null, "Login failed - wrong credentials or network unavailable");


                        LoginTask loginTask = (LoginTask)callbackResponse;
                        CircularProgressButton loginButton = (CircularProgressButton) view.getRootView().findViewById(R.id.loginButton);
                        // After a failure the button stays disabled with the muted tint until a
                        // text or focus change runs updateValidationState again.
                        loginButton.setEnabled(false);
                        loginButton.getBackground().setColorFilter(Color.parseColor("#8a6478"), PorterDuff.Mode.SRC_ATOP);
                        loginButton.revertAnimation();

                        TextView errorMessageTextView = (TextView) view.getRootView().findViewById(R.id.errorMessage);

                        // Codes 1 to 5 each select a specific message; any other value, including
                        // 0 or a negative number, falls through to the generic login failure text.
                        int errorCode = loginTask.getErrorCode();
                        switch (errorCode) {
                            case 1:
                                errorMessageTextView.setText(getResources().getString(R.string.unexpected_error_occurred));
                                errorMessageTextView.setVisibility(View.VISIBLE);
                                break;
                            case 2:
                                errorMessageTextView.setText(getResources().getString(R.string.unable_to_retrieve_cards));
                                errorMessageTextView.setVisibility(View.VISIBLE);
                                break;
                            case 3:
                                errorMessageTextView.setText(getResources().getString(R.string.card_already_redeemed));
                                errorMessageTextView.setVisibility(View.VISIBLE);
                                break;
                            case 4:
                                errorMessageTextView.setText(getResources().getString(R.string.login_failed_email_or_password));
                                errorMessageTextView.setVisibility(View.VISIBLE);
                                break;
                            case 5:
                                errorMessageTextView.setText(getResources().getString(R.string.login_failed_member_blocked));
                                errorMessageTextView.setVisibility(View.VISIBLE);
                                break;
                            default:
                                errorMessageTextView.setText(getResources().getString(R.string.login_failed_unexpected_error));
                                errorMessageTextView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });

        // The progress animation is started right after execute returns, so a callback that ran
        // synchronously would reach stopAnimation or revertAnimation before startAnimation.
        loginTask.execute();

        CircularProgressButton loginButton = (CircularProgressButton) view.getRootView().findViewById(R.id.loginButton);
        loginButton.startAnimation();
    }
    private void expandBottomSheet(BottomSheetDialog dialog) {

        // design_bottom_sheet is the Material library's id for the frame that holds the sheet
        // content inside a BottomSheetDialog.
        FrameLayout bottomSheet = (FrameLayout) dialog.findViewById(R.id.design_bottom_sheet);

        BottomSheetBehavior<View> behavior = BottomSheetBehavior.from((View) bottomSheet);
        ViewGroup.LayoutParams params = bottomSheet.getLayoutParams();

        int screenHeight = getScreenHeight();
        if (params != null) {
            // Setting the sheet's height to the full display height makes the expanded sheet cover
            // the screen, not just wrap its content.
            params.height = screenHeight;
        }
        bottomSheet.setLayoutParams(params);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }
    private void updateValidationState(TextView errorMessageTextView, EditText emailAddressText, EditText passwordText, View loginButton) {
        // When both flags are set, the two messages are joined with a newline, email first, so the
        // text view shows two lines.
        String errorMessage = "";
        if(errorOnEmail) {
            errorMessage = getResources().getString(R.string.email_format_invalid);
        }
        if(errorOnPassword) {
            if(errorOnEmail) {
                errorMessage += "\n";
            }
            errorMessage += getResources().getString(R.string.password_too_short);
        }

        if(!errorOnEmail && !errorOnPassword) {
            errorMessageTextView.setText("");
            // INVISIBLE keeps the error view's space in the layout, so the fields and button do
            // not shift as errors appear and disappear.
            errorMessageTextView.setVisibility(View.INVISIBLE);
        } else {
            errorMessageTextView.setText(errorMessage);
            errorMessageTextView.setVisibility(View.VISIBLE);
        }

        if(!errorOnEmail && !errorOnPassword && !emailAddressText.getText().toString().isEmpty() && !passwordText.getText().toString().isEmpty()) {
            loginButton.setEnabled(true);
            loginButton.getBackground().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
        } else {
            loginButton.setEnabled(false);
            loginButton.getBackground().setColorFilter(Color.parseColor("#8a6478"), PorterDuff.Mode.SRC_ATOP);
        }
    }

    // Pads the content by the part of the screen hidden below the visible frame (e.g. by the soft keyboard).
    private static void adjustPaddingForKeyboard(View activityRootView, View view) {

        Rect r = new Rect();
        activityRootView.getWindowVisibleDisplayFrame(r);
        // Worked example: with a display height of 2000 px and a visible frame bottom of 1200 px
        // while the keyboard is open, the bottom padding becomes 800 px; when the keyboard closes,
        // r.bottom returns to 2000 and the padding is reset to 0.
        int heightDiff = activityRootView.getContext().getResources().getDisplayMetrics().heightPixels - r.bottom;

        if (heightDiff != 0) {
            // Padding is set only when it changes, because setPadding requests a new layout, and
            // that fires this global layout listener again.
            if (view.getPaddingBottom() != heightDiff) {
                view.setPadding(0, 0, 0, heightDiff);
            }
        } else {
            if (view.getPaddingBottom() != 0) {
                view.setPadding(0, 0, 0, 0);
            }
        }
    }
    private static void configureBottomSheet(DialogInterface dialogInterface) {
        BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialogInterface;
        View bottomSheetInternal = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
        // This does nothing if the sheet container is not found.
        if (bottomSheetInternal == null) return;

        BottomSheetBehavior.from(bottomSheetInternal).setState(BottomSheetBehavior.STATE_EXPANDED);
        // With skipCollapsed set, dragging the sheet down hides it rather than stopping at the
        // collapsed peek height.
        BottomSheetBehavior.from(bottomSheetInternal).setSkipCollapsed(true);
    }
    /**
     * Equivalent to the one-argument constructor; a null argument produces the same fragment as
     * the no-argument constructor.
     */
    public static LoginBottomDialogFragment newInstance(MembershipFragment membershipFragment) {
        return new LoginBottomDialogFragment(membershipFragment);
    }
}
