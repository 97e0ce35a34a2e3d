/*
 * Runnable that, when run, calls changeUuid on the held transmitter; its body matches
 * TransmitterRetryTask's.
 */
package zenrelor.dtest.beacon;

final class TransmitterStopTask implements Runnable {

    final TransmitterService transmitter;


    TransmitterStopTask(TransmitterService transmitter) {
        this.transmitter = transmitter;
    }

    /**
     * Changing the uuid
     */
    @Override
    public void run() {
        this.transmitter.changeUuid();
    }
}
