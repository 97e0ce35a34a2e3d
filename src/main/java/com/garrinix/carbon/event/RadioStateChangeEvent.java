/*
 * Immutable event carrying the new CarbonRadioService.STATE value, so receivers can react when the
 * radio changes state.
 */
package com.garrinix.carbon.event;

import com.garrinix.carbon.service.CarbonRadioService;

public final class RadioStateChangeEvent {

    private final CarbonRadioService.STATE radioState;

    public RadioStateChangeEvent(CarbonRadioService.STATE radioState) {
        this.radioState = radioState;
    }

    public final CarbonRadioService.STATE getRadioState() {
        return radioState;
    }
}
