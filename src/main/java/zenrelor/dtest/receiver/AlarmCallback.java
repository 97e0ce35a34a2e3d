package zenrelor.dtest.receiver;

/**
 * AlarmScheduler calls these after a schedule or cancel attempt, only when fromCallback is false.
 */
public interface AlarmCallback {

    void ensureLongAlarmScheduled();

    void onShortAlarmScheduled();

    void ensureLongAlarmCancelled();

    void ensureShortAlarmCancelled();
}
