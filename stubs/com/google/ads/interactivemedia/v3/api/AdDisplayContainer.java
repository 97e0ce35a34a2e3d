// Stand-in for the IMA SDK: where ads would be shown (player and UI container).
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.Collection;

public final class AdDisplayContainer {
    private ViewGroup adContainer;
    private VideoAdPlayer player;
    private Collection<CompanionAdSlot> companionSlots;

    AdDisplayContainer() {
    }

    public ViewGroup getAdContainer() {
        return adContainer;
    }

    public void setAdContainer(ViewGroup adContainer) {
        this.adContainer = adContainer;
    }

    public void setPlayer(VideoAdPlayer player) {
        this.player = player;
    }

    public void setCompanionSlots(Collection<CompanionAdSlot> companionSlots) {
        this.companionSlots = companionSlots;
    }
}
