package com.garrinix.carbon.debugscreen.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Log;

import com.garrinix.carbon.debugscreen.CarbonLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogChainTest {
    @Test
    public void withoutANodeNothingIsLoggedAndThroughTheChainEachFilterGetsTheLine() {
        // With no head node every call is dropped, and the Android log gets nothing either.
        CLog.setLogNode(null);
        CLog.e("Ads", "lost");
        assertEquals(0, ShadowLog.getLogsForTag("Ads").size());

        // the chain CarbonApp builds
        CLog.setLogNode(new LogWrapper())
                .setNext(new EmojiLogFilter()).setNext(new MessageOnlyLogFilter()).setNext(new MemCacheLogFilter());
        // The memory cache outlives a test, so clear what earlier tests left.
        MemCacheLogFilter.flush();

        CLog.println(Log.ERROR, "Ads", "boom", new IllegalStateException("no fill"));
        CLog.println(Log.WARN, "Ads", "plain", null);
        CLog.i("Ads", null);

        // The cache lists newest first: the null info line is at 0 and the error, logged first, is
        // at 2.
        List<CarbonLog> logs = MemCacheLogFilter.getLogList();
        assertEquals(3, logs.size());
        assertEquals("✔ null", logs.get(0).getMessage());
        assertEquals("plain", logs.get(1).getMessage());
        // An error gets a cross, then its throwable's trace after a newline.
        assertTrue(logs.get(2).getMessage().startsWith("✖ boom\njava.lang.IllegalStateException: no fill"));
        assertEquals(-1, logs.get(2).getPriority());
        // the Android log gets the bare message, "" for null
        List<ShadowLog.LogItem> android = ShadowLog.getLogsForTag("Ads");
        assertEquals("boom", android.get(0).msg);
        // Index 2 is the third call, the info line with a null message.
        assertEquals("", android.get(2).msg);

        MemCacheLogFilter.flush();
        assertTrue(MemCacheLogFilter.getLogList().isEmpty());
        // Clears the head again, so later tests start without this chain.
        CLog.setLogNode(null);
    }
}
