package util;

public abstract class StringUtils {
    /** The text without a leading prefix; text that does not start with it is returned as is. */
    public static String stripPrefix(String prefix, String text) {
        return text.startsWith(prefix) ? text.substring(prefix.length()) : text;
    }

    // Returns true if the string is empty or consists only of whitespace code points
    public static boolean isBlank(String str) {
        int step;
        int codePoint;
        int length = str.length();
        int index = 0;
        while (index < length) {
            codePoint = str.codePointAt(index);
            // Advances by charCount so a surrogate pair is consumed whole. Any non-whitespace code
            // point returns false.
            step = Character.isWhitespace(codePoint) ? Character.charCount(codePoint) : 0;
            if (step != 0) {
                index += step;
            } else {
                return false;
            }
        }
        return true;
    }
}
