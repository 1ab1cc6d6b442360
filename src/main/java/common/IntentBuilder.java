package common;

import android.content.Intent;

/**
 * The concrete intent builder.
 */
public class IntentBuilder extends BaseIntentBuilder {
    public IntentBuilder(int unused) {
    }

    public IntentBuilder setIntentWithLoader(Intent intent, ClassLoader classLoader) {
        setIntent(intent, classLoader);
        return this;
    }
}
