package common;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Builds the intent behind a PendingIntent: a copy of the set intent, aimed at mComponent when
 * one is set. PendingIntents made from it are immutable.
 */
public abstract class BaseIntentBuilder {
    /** The component the built intent is aimed at; null keeps the set intent's own. */
    public ComponentName mComponent;
    /** Option bits that callers set on the builder. */
    public long mFlags;
    private Intent mIntent;
    private ClassLoader mClassLoader;

    /** Sets the intent to copy and the class loader its extras are read with (null: the default). */
    public BaseIntentBuilder setIntent(Intent intent, ClassLoader classLoader) {
        mIntent = intent;
        mClassLoader = classLoader;
        return this;
    }

    /** A copy of the set intent, with mComponent and the class loader applied; the set intent is left as it is. */
    public Intent build(Context context) {
        Intent intent = new Intent(mIntent);
        if (mComponent != null) {
            intent.setComponent(mComponent);
        }
        if (mClassLoader != null) {
            intent.setExtrasClassLoader(mClassLoader);
        }
        return intent;
    }

    /** The PendingIntent flags for an intent of this builder: baseFlags plus FLAG_IMMUTABLE. */
    public static int toPendingFlags(BaseIntentBuilder builder, int baseFlags) {
        return baseFlags | PendingIntent.FLAG_IMMUTABLE;
    }
}
