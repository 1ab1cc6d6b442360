/*
 * Three names that append an int's decimal text to a prefix, all through concat; for example,
 * concat("id=", 5) gives "id=5".
 */
package app.broadcast.actions;

public abstract class StringConcat {
    public static String concat(String prefix, int value) {
        return prefix + value;
    }

    public static String of(String prefix, int value) {
        return concat(prefix, value);
    }

    public static String concatMessage(String prefix, int value) {
        return concat(prefix, value);
    }
}
