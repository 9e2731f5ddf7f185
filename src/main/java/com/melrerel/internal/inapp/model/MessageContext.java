/*
 * Serializable pair of a template number and an originating event id that Gson writes as
 * template_id and original_event_id.
 */
package com.melrerel.internal.inapp.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MessageContext implements Serializable {

	@SerializedName("template_id")
 	private int templateId;
	
	
	@SerializedName("original_event_id")
	private String originalEventId;
	

	public int getTemplateId() {
		return templateId;
	}
	public void setTemplateId(int templateId) {
		this.templateId = templateId;
	}
	public String getOriginialEventId() {
		return originalEventId;
	}
	public void setOriginialEventid(String originalEventId) {
		this.originalEventId = originalEventId;
	}

	

}
