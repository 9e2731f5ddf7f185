package com.melrerel.internal.inapp.nativemodel;

import java.util.List;

/**
 * One native in-app message of a "nativeinapp" response. The code gives no JSON keys for it; the
 * keys chosen are the field names below (camelCase, as the getters). Type: 0 full screen, 1
 * banner, 2 modal. Colours are strings Color.parseColor reads, e.g. "#RRGGBB". contentTemplateId
 * "background-img" or "full-screen background-img" puts the image behind the content.
 */
public class Message {

    private int templateId;
    private int type;
    private String eventId;
    private Behaviour behaviour;
    private Location location;
    private List<InAppButton> buttons;
    private String title;
    private String titleColor;
    private String content;
    private String contentColor;
    private String imageURL;
    private String templateBackgroundColor;
    private String contentTemplateId;

    public int getTemplateId() {
        return templateId;
    }

    public int getType() {
        return type;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public Behaviour getBehaviour() {
        return behaviour;
    }

    public Location getLocation() {
        return location;
    }

    public List<InAppButton> getButtons() {
        return buttons;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public String getContent() {
        return content;
    }

    public String getContentColor() {
        return contentColor;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getTemplateBackgroundColor() {
        return templateBackgroundColor;
    }

    public String getContentTemplateId() {
        return contentTemplateId;
    }
}
