// Stand-in for the Gemius SDK: an audience-measurement event.
package com.gemius.sdk.audience;

import android.content.Context;

public final class AudienceEvent extends BaseEvent {
    public AudienceEvent(Context context) {
    }
}
