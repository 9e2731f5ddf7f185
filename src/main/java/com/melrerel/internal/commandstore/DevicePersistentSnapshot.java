/*
 * Persistent snapshot store whose state is a Device, built without a load listener.
 */
package com.melrerel.internal.commandstore;

import com.melrerel.internal.model.Device;
import com.melrerel.internal.persistence.Persistence;

public class DevicePersistentSnapshot extends PersistentSnapshotCommandStore<Device> {

    public DevicePersistentSnapshot(Persistence persistence, String key) {
        super(persistence, key, Device.class);
    }
}
