// Stand-in for the Gemius SDK: an audience event; sent events are kept in memory.
package com.gemius.sdk.audience;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseEvent {
    public static final List<BaseEvent> SENT = new ArrayList<>();

    private String hitCollectorHost;
    private String scriptIdentifier;

    public void setHitCollectorHost(String host) {
        hitCollectorHost = host;
    }

    public void setScriptIdentifier(String identifier) {
        scriptIdentifier = identifier;
    }

    public String getHitCollectorHost() {
        return hitCollectorHost;
    }

    public String getScriptIdentifier() {
        return scriptIdentifier;
    }

    public void setEventType(EventType eventType) {
    }

    public void sendEvent() {
        SENT.add(this);
    }

    public enum EventType {
        FULL_PAGEVIEW
    }
}
