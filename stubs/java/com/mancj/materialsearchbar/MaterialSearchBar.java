// Stand-in for com.mancj.materialsearchbar.MaterialSearchBar (mancj MaterialSearchBar, not served
// from Maven Central): a search field for the toolbar. openSearch/closeSearch switch search on
// and off and report it through OnSearchActionListener.onSearchStateChanged; the keyboard's search
// action reports onSearchConfirmed and the speech button onButtonClicked(BUTTON_SPEECH). While
// search is on and the field holds text, the custom suggestion adapter's rows drop down below
// the bar, at most maxSuggestionCount rows high.
package com.mancj.materialsearchbar;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mancj.materialsearchbar.adapter.SuggestionsAdapter;

public class MaterialSearchBar extends LinearLayout {

    /** Code passed to onButtonClicked when the speech button is tapped. */
    public static final int BUTTON_SPEECH = 1;

    public interface OnSearchActionListener {
        void onSearchStateChanged(boolean enabled);

        void onSearchConfirmed(CharSequence text);

        void onButtonClicked(int buttonCode);
    }

    private final EditText searchEdit;
    private final ImageButton speechButton;
    private final ImageButton closeButton;
    private final RecyclerView suggestionsList;
    private final PopupWindow suggestionsPopup;

    private OnSearchActionListener onSearchActionListener;
    private SuggestionsAdapter suggestionsAdapter;
    private boolean searchEnabled = false;
    private int maxSuggestionCount = 5;

    private final RecyclerView.AdapterDataObserver suggestionsObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateSuggestions();
        }
    };

    public MaterialSearchBar(Context context, AttributeSet attrs) {
        // Only the base layout sees attrs here, so the hint and speech mode must be set in code;
        // the library's bar also reads its hint, speech mode, suggestion count and colors from XML
        // attributes.
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);

        searchEdit = new EditText(context);
        searchEdit.setSingleLine(true);
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        addView(searchEdit, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        speechButton = new ImageButton(context);
        speechButton.setImageResource(android.R.drawable.ic_btn_speak_now);
        speechButton.setContentDescription("Speak");
        speechButton.setVisibility(GONE);
        addView(speechButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        closeButton = new ImageButton(context);
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeButton.setContentDescription("Close search");
        closeButton.setVisibility(GONE);
        addView(closeButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        suggestionsList = new RecyclerView(context);
        suggestionsList.setLayoutManager(new LinearLayoutManager(context));
        suggestionsPopup = new PopupWindow(suggestionsList, ViewGroup.LayoutParams.MATCH_PARENT, 0);
        // The field keeps the keyboard while the list is shown.
        suggestionsPopup.setFocusable(false);
        suggestionsPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

        searchEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !searchEnabled) {
                    openSearch();
                }
            }
        });
        searchEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!searchEnabled) {
                    openSearch();
                }
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN;
                if (actionId != EditorInfo.IME_ACTION_SEARCH && !enter) {
                    return false;
                }
                if (onSearchActionListener != null) {
                    onSearchActionListener.onSearchConfirmed(getText());
                }
                return true;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSuggestions();
            }
        });
        speechButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSearchActionListener != null) {
                    onSearchActionListener.onButtonClicked(BUTTON_SPEECH);
                }
            }
        });
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSearch();
            }
        });
    }

    public void setHint(CharSequence hint) {
        searchEdit.setHint(hint);
    }

    public void setSpeechMode(boolean speechMode) {
        speechButton.setVisibility(speechMode ? VISIBLE : GONE);
    }

    public void setOnSearchActionListener(OnSearchActionListener listener) {
        this.onSearchActionListener = listener;
    }

    public void setMaxSuggestionCount(int maxSuggestionCount) {
        this.maxSuggestionCount = maxSuggestionCount;
        updateSuggestions();
    }

    public void setCustomSuggestionAdapter(SuggestionsAdapter adapter) {
        if (suggestionsAdapter != null) {
            suggestionsAdapter.unregisterAdapterDataObserver(suggestionsObserver);
        }
        suggestionsAdapter = adapter;
        suggestionsList.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(suggestionsObserver);
        }
        updateSuggestions();
    }

    public void addTextChangeListener(TextWatcher textWatcher) {
        searchEdit.addTextChangedListener(textWatcher);
    }

    public String getText() {
        return searchEdit.getText().toString();
    }

    /** Switches search on: focus and keyboard go to the field. */
    public void openSearch() {
        if (searchEnabled) {
            return;
        }
        searchEnabled = true;
        closeButton.setVisibility(VISIBLE);
        searchEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(searchEdit, 0);
        }
        if (onSearchActionListener != null) {
            onSearchActionListener.onSearchStateChanged(true);
        }
        updateSuggestions();
    }

    /** Switches search off: the text is cleared, the suggestions and the keyboard go away. */
    public void closeSearch() {
        if (!searchEnabled) {
            return;
        }
        searchEnabled = false;
        closeButton.setVisibility(GONE);
        suggestionsPopup.dismiss();
        searchEdit.setText("");
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        }
        searchEdit.clearFocus();
        if (onSearchActionListener != null) {
            onSearchActionListener.onSearchStateChanged(false);
        }
    }

    private void updateSuggestions() {
        int count = suggestionsAdapter == null ? 0 : Math.min(suggestionsAdapter.getItemCount(), maxSuggestionCount);
        if (!searchEnabled || count <= 0 || searchEdit.getText().length() == 0 || getWindowToken() == null) {
            suggestionsPopup.dismiss();
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        int height = (int) (count * suggestionsAdapter.getSingleViewHeight() * density);
        int width = getWidth() > 0 ? getWidth() : ViewGroup.LayoutParams.MATCH_PARENT;
        if (suggestionsPopup.isShowing()) {
            suggestionsPopup.update(this, width, height);
        } else {
            suggestionsPopup.setWidth(width);
            suggestionsPopup.setHeight(height);
            suggestionsPopup.showAsDropDown(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        suggestionsPopup.dismiss();
        super.onDetachedFromWindow();
    }
}
