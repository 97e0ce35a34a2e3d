/*
 * Runnable that logs an entry under the held AlarmReceiverService's context, then calls its
 * doShortAlarmWork with a fixed label.
 */
package zenrelor.dtest.receiver;

import zenrelor.dtest.utils.DeviceStatus;

final class ServiceRunnable implements Runnable {

    final AlarmReceiverService service;

    ServiceRunnable(AlarmReceiverService service){
        this.service = service;
    }

    @Override
    public final void run() {
        DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Alarm Receiver Service", "In Runnable", service.context);
        service.doShortAlarmWork("inside first defined runnable");
    }
}
