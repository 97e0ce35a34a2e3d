/*
 * Runnable that, when run, has the held scanner report the results it has collected.
 */
package zenrelor.dtest.beacon;

final class ScannerStopTask implements Runnable {
    final ScannerService scanner;

    ScannerStopTask(ScannerService scanner) {
        this.scanner = scanner;
    }


    @Override
    public void run() {
        this.scanner.reportScanResults();
    }
}
