package zenrelor.dtest.beacon;

/**
 * Result of BeaconInfoTask; onFailure can arrive off the main thread.
 */
public interface BeaconInfoCallback {
    void onSuccess();

    void onFailure();
}
