/*
 * Rich-media push types, each tied to the string compared against PushData.type, e.g. IMAGE gives
 * "image".
 */
package com.melrerel.internal.push;

public enum RichType {

    IMAGE("image"),
    VIDEO("video"),
    GIF("gif"),
    MUSIC("music");

    private final String id;

    RichType(String uid){
        this.id = uid;
    }

    public String getValue(){
        return id;
    }
}
