/*
 * Applies a silent push according to its silentType string. The opt-in type switches push on or
 * off from silentData, the alias type stores silentData as the device alias, and any other type or
 * a null field is ignored.
 */
package com.melrerel.internal.push;

import com.melrerel.Melrerel;
import com.melrerel.internal.service.MelrerelServiceAdapter;
import com.melrerel.push.PushData;

public class SilentPush {

    public static void silentMessage(PushData pushData){
        MelrerelServiceAdapter instance = MelrerelServiceAdapter.getInstance();

        boolean isEnable;

        if(pushData.silentType != null){

            if (pushData.silentType.equals(SilentType.SYS_OPТ_IN.getValue())) {

                if (pushData.silentData != null) {
                    // parseBoolean is true only for "true", ignoring case, so any other text, such
                    // as "yes", turns push off.
                    isEnable = Boolean.parseBoolean(pushData.silentData);
                    Melrerel.instance().setPushEnabled(isEnable);

                }
            } else if (pushData.silentType.equals(SilentType.SYS_SET_ALIAS.getValue())) {

                if(pushData.silentData != null){
                    instance.setDeviceAlias(pushData.silentData);
                }
            }

        }
    }
}
