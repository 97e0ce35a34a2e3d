// Stand-in for Hawk 1.x: configures the store Hawk.init starts.
package com.orhanobut.hawk;

import android.content.Context;

public final class HawkBuilder {
    private final Context context;

    HawkBuilder(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Values are kept as plain JSON whichever method is chosen. */
    public HawkBuilder setEncryptionMethod(EncryptionMethod method) {
        return this;
    }

    public void build() {
        Hawk.open(context);
    }

    public enum EncryptionMethod {
        NO_ENCRYPTION
    }
}
