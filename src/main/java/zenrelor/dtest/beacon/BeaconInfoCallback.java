package zenrelor.dtest.beacon;

/**
 * Result of BeaconInfoTask, on the main thread once the fetch has ended.
 */
public interface BeaconInfoCallback {
    void onSuccess();

    void onFailure();
}
