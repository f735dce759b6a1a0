/*
 * Event that carries the CompassType to switch to.
 */
package com.zendera.overseascompass.event;

import com.zendera.overseascompass.constant.CompassType;

public class SwitchCompassEvent {

    public CompassType type;

    public SwitchCompassEvent(CompassType type) {
        this.type = type;
    }
}
