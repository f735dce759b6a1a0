/*
 * Event that wraps one UpdateInfoEntity so that update details travel as a single object.
 */
package com.zendera.overseascompass.event;

import com.zendera.overseascompass.entity.UpdateInfoEntity;

public class DownLoadApkEvent {

    public UpdateInfoEntity updateInfoEntity;

    public DownLoadApkEvent(UpdateInfoEntity updateInfoEntity) {
        this.updateInfoEntity = updateInfoEntity;

    }
}
