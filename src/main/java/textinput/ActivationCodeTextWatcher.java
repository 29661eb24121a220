package textinput;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;

/**
 * Shows an activation code as it is typed in groups of three, "XXX - XXX - XXX": at most 9 code
 * characters, 15 characters with the separators. Typed dashes and spaces are dropped and the
 * separators are put back where they belong, so the text always has this form; the redeem step
 * strips the dashes and spaces again before sending the code.
 */
public class ActivationCodeTextWatcher implements TextWatcher {

    private static final int CODE_LENGTH = 9;
    private static final int GROUP_LENGTH = 3;
    private static final String SEPARATOR = " - ";

    /**
     * True only while this watcher rewrites the text, so its own nested callback can be told apart
     * from user edits.
     */
    private boolean formatting = false;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The replace below calls this watcher again; that nested call has nothing to do.
        if (formatting) {
            return;
        }

        String text = s.toString();
        int cursor = Selection.getSelectionEnd(s);
        // -1 means there is no selection; the cursor is then taken to be at the end.
        if (cursor < 0 || cursor > text.length()) {
            cursor = text.length();
        }

        StringBuilder code = new StringBuilder();
        int codeCharsBeforeCursor = 0;
        // Stops at nine code characters. Anything typed past a full code is dropped.
        for (int i = 0; i < text.length() && code.length() < CODE_LENGTH; i++) {
            char c = text.charAt(i);
            if (c == '-' || c == ' ') {
                continue;
            }
            code.append(c);
            // Counts only code characters left of the cursor, not separators, so the position
            // survives regrouping.
            if (i < cursor) {
                codeCharsBeforeCursor++;
            }
        }

        String formatted = format(code);
        // Text already in form: returning here also ends the loop the replace would otherwise keep
        // going.
        if (formatted.equals(text)) {
            return;
        }

        formatting = true;
        try {
            s.replace(0, s.length(), formatted);
        } finally {
            formatting = false;
        }
        // The cursor stays behind the same code character it was behind before the change.
        int newCursor = Math.min(positionAfter(codeCharsBeforeCursor), s.length());
        Selection.setSelection(s, newCursor);
    }

    /** Groups of three joined by the separator, with no separator after the last group. */
    private static String format(CharSequence code) {
        StringBuilder formatted = new StringBuilder();
        for (int i = 0; i < code.length(); i++) {
            if (i > 0 && i % GROUP_LENGTH == 0) {
                formatted.append(SEPARATOR);
            }
            formatted.append(code.charAt(i));
        }
        return formatted.toString();
    }

    /** Position in the formatted text just after the given number of code characters. */
    private static int positionAfter(int codeChars) {
        if (codeChars <= 0) {
            return 0;
        }
        // Each full group before the cursor's group adds 3 separator characters. Four code
        // characters give 4 + 3×1 = 7, just after the fourth in "XXX - X". Three give 3, just
        // before the separator.
        return codeChars + SEPARATOR.length() * ((codeChars - 1) / GROUP_LENGTH);
    }
}
