/*
 * Runnable that, when run, calls changeUuid on the held transmitter, the same action
 * TransmitterStopTask performs.
 */
package zenrelor.dtest.beacon;

final class TransmitterRetryTask implements Runnable {

    final TransmitterService transmitter;


    TransmitterRetryTask(TransmitterService transmitter) {
        this.transmitter = transmitter;
    }

    /**
     * Changing uuid
     */
    @Override
    public void run() {
        this.transmitter.changeUuid();
    }
}
