package util;

public abstract class StringUtils {
    /** The text without a leading prefix; text that does not start with it is returned as is. */
    public static String stripPrefix(String prefix, String text) {
        return text.startsWith(prefix) ? text.substring(prefix.length()) : text;
    }
}
