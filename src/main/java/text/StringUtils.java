package text;

/**
 * Text helpers for the names the membership screens show and send.
 */
public class StringUtils {

    /**
     * Changes the first character to title case and leaves the rest as it is, so "mary" gives
     * "Mary" and "mcDonald" gives "McDonald". Null and empty strings come back unchanged.
     */
    public static String capitalize(String str) {
        if (str == null || str.isEmpty()) {
            return str;
        }
        // Works on code points, so a supplementary character at the start is changed whole rather
        // than split.
        int firstCodePoint = str.codePointAt(0);
        int titleCodePoint = Character.toTitleCase(firstCodePoint);
        // Already title case: the same instance comes back, with no copy made.
        if (firstCodePoint == titleCodePoint) {
            return str;
        }
        return new StringBuilder(str.length())
                .appendCodePoint(titleCodePoint)
                .append(str, Character.charCount(firstCodePoint), str.length())
                .toString();
    }
}
