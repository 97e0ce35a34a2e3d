package zenrelor.dtest.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import zenrelor.dtest.SdkTest;

public class ErrorReportTest extends SdkTest {

    @Test
    public void errorsGoToTheErrorServerUnlessTheLogTypeLeavesThemOut() throws Exception {
        startRegistered("user-10-2.0-144");
        String sid = DeviceStatus.settings.getSessionId();
        // The error text is tag, colon, code, space, message, form-encoded: "Test:7 it broke"
        // becomes "Test%3A7+it+broke".
        DeviceStatus.logEvent(2, "7", "Test", "it broke", app);
        waitFor(() -> serverLog().contains("https://errors.example/error_reporting?sid=" + sid + "&ts="));
        assertTrue(serverLog().contains("&error_text=Test%3A7+it+broke"));

        // Log type "1" is expected to keep level-2 events from the error server.
        DeviceStatus.settings.setLogType("1");
        DeviceStatus.logEvent(2, "8", "Test", "left out", app);
        DeviceStatus.logEvent(1, "9", "Test", "done", app);
        // An absence cannot be waited for, so the test sleeps and idles to give any send time to
        // happen before asserting.
        Thread.sleep(500);
        idle();
        assertFalse(serverLog().contains("left+out"));
    }

    @Test
    public void aCrashTraceIsKeptAndSentWithTheQueue() throws Exception {
        startRegistered("user-11-2.0-144");
        // Calling the handler directly writes exactly one trace file to the stack-trace directory.
        new CrashHandler(app).uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        File traces = new File(app.getFilesDir(), DeviceStatus.base64Encode(AppConfig.stackTraceName));
        assertTrue(traces.list().length == 1);

        // The queue task sends the stored trace and deletes its file.
        new BackgroundRequestTask(app, 7).execute(new String[0]);
        waitFor(() -> traces.list().length == 0);
        assertTrue(serverLog().contains("https://errors.example/trace?data="));
    }

    @Test
    public void aCrashGoesOnToTheHandlerThatWasThereBefore() {
        List<Throwable> handedOn = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // This recorder stands as the handler that was there before.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
        try {
            // Two CrashHandlers are chained. The exception must still reach the recorder once, not
            // twice.
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(app));
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(app));
            IllegalStateException boom = new IllegalStateException("boom");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
            assertEquals(Collections.singletonList(boom), handedOn);
        } finally {
            // The original handler is restored so later tests run with the JVM's own handler.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
