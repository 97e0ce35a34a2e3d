package zenrelor.dtest.services;

import android.content.Context;

/**
 * Told once a connectivity check has stored its result.
 */
public interface NetworkStatusListener {
    /**
     * Called after the check's result has been stored, so implementations can read it from the
     * settings.
     */
    void onNetworkStatus(Context context);
}
