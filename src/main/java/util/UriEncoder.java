package util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class UriEncoder {
    /** Form-encodes the text as UTF-8, for use inside a URI. */
    public static String encode(String text) throws UnsupportedEncodingException {
        return URLEncoder.encode(text, "UTF-8");
    }
}
