/*
 * String identifiers of the silent push types, which SilentPush matches against
 * PushData.silentType.
 */
package com.melrerel.internal.push;

public enum SilentType {

    SYS_OPТ_IN("sys_opt_in"),
    SYS_SET_ALIAS("sys_set_alias");

    private final String id;

    SilentType(String uid){
        this.id = uid;
    }

    public String getValue(){
        return id;
    }
}
