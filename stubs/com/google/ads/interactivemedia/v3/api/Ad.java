// Stand-in for the IMA SDK: a served video ad (none is ever served by this stand-in).
package com.google.ads.interactivemedia.v3.api;

public interface Ad {
    String getAdSystem();

    String[] getAdWrapperSystems();
}
