/*
 * Runnable that, when run, starts a fresh scan on the ScannerService it was built with.
 */
package zenrelor.dtest.beacon;

final class ScannerRestartTask implements Runnable {
    final ScannerService scanner;

    ScannerRestartTask(ScannerService scanner) {
        this.scanner = scanner;
    }


    @Override
    public void run() {
        ScannerService.startScan(this.scanner);
    }
}
