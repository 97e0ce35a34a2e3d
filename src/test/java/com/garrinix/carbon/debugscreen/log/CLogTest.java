package com.garrinix.carbon.debugscreen.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CLogTest {

    @Test
    public void withoutNodeNothingIsLoggedAndWithChainEachNodeGetsTheLine() {
        CLog.setLogNode(null);
        CLog.e("T", "lost");
        assertEquals(0, ShadowLog.getLogsForTag("T").size());

        final List<String> lines = new ArrayList<>();
        LogWrapper wrapper = new LogWrapper();
        assertSame(wrapper, CLog.setLogNode(wrapper));
        wrapper.setNext(new LogNode() {
            @Override public void println(int priority, String tag, String msg, Throwable tr) {
                lines.add(priority + " " + msg);
            }

            @Override public LogNode setNext(LogNode logNode) {
                return logNode;
            }

            @Override public LogNode getNext() {
                return null;
            }
        });
        CLog.i("T", "loaded");
        assertEquals("loaded", ShadowLog.getLogsForTag("T").get(0).msg);
        assertEquals(1, lines.size());
        assertEquals(Log.INFO + " loaded", lines.get(0));
        CLog.setLogNode(null);
    }
}
