/*
 * Holds a configuration object that Gson reads from JSON. Each field is bound to a JSON key
 * through @SerializedName, so Java names can differ from keys such as "RTL", "is_dev" or
 * "api_link". Every field has a getter, a void setter and a with-method that sets the field and
 * returns this. No value is validated or converted: flag-like values stay as strings, and five
 * fields are typed Object, so readers must check and parse them themselves. Instances are plain
 * mutable holders with no shared state.
 */
package com.melrerel.internal.push.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.melrerel.internal.push.buttons.category.Category;

import java.util.List;

public class PushConfig {

   @SerializedName("id")
   @Expose
   private String id;
   @SerializedName("mailboxTitle")
   @Expose
   private String mailboxTitle;
   /**
    * Kept as raw text like the other flag-like fields (is_dev, coppa, has_integration,
    * display_last, has_fake_alias). Callers must compare against whatever text the payload uses
    * for on and off, and must handle null when the key is absent.
    */
   @SerializedName("RTL")
   @Expose
   private String rtl;
   @SerializedName("moreApps")
   @Expose
   private String moreApps;
   @SerializedName("feedback")
   @Expose
   private String feedback;
   @SerializedName("is_dev")
   @Expose
   private String isDev;
   /**
    * Typed Object, so Gson accepts any JSON type here. With plain Gson, a number becomes a Double,
    * text a String, an object a LinkedTreeMap and an array a List. A JSON null or a missing key
    * leaves the field null.
    */
   @SerializedName("powered")
   @Expose
   private Object powered;
   @SerializedName("inbox")
   @Expose
   private String inbox;
   @SerializedName("coppa")
   @Expose
   private String coppa;
   @SerializedName("customInbox")
   @Expose
   private String customInbox;
   /**
    * Same Object mapping as powered, and the same holds for sleep. A JSON value of 30 arrives as
    * Double 30.0, so callers that need an int or long must cast and convert it themselves.
    */
   @SerializedName("timeout")
   @Expose
   private Object timeout;
   @SerializedName("sleep")
   @Expose
   private Object sleep;
   @SerializedName("api_link")
   @Expose
   private String apiLink;
   /**
    * secret and key are also typed Object and are only stored and returned here. Callers must
    * check the runtime type before using either value.
    */
   @SerializedName("secret")
   @Expose
   private Object secret;
   @SerializedName("key")
   @Expose
   private Object key;
   @SerializedName("sqs_link")
   @Expose
   private String sqsLink;
   @SerializedName("has_integration")
   @Expose
   private String hasIntegration;
   @SerializedName("google_pid")
   @Expose
   private String googlePid;
   @SerializedName("display_last")
   @Expose
   private String displayLast;
   @SerializedName("has_fake_alias")
   @Expose
   private String hasFakeAlias;
   /**
    * Starts null and stays null when the key is absent. When the key is present, Gson assigns a
    * new list to the field, so null means the key was not sent, while an empty list means it was
    * sent empty.
    */
   @SerializedName("categories")
   @Expose
   private List<Category> categories = null;
   @SerializedName("UDIDHashed")
   @Expose
   private String udidHashed;

   public String getId() {
      return id;
   }

   public void setId(String id) {
      this.id = id;
   }

   /**
    * Performs the same assignment as setId but returns this, so values can be chained, e.g. new
    * PushConfig().withId("a").withInbox("b"). Every other with-method below follows this pattern.
    */
   public PushConfig withId(String id) {
      this.id = id;
      return this;
   }

   public String getMailboxTitle() {
      return mailboxTitle;
   }

   public void setMailboxTitle(String mailboxTitle) {
      this.mailboxTitle = mailboxTitle;
   }

   public PushConfig withMailboxTitle(String mailboxTitle) {
      this.mailboxTitle = mailboxTitle;
      return this;
   }

   public String getRtl() {
      return rtl;
   }

   public void setRtl(String rtl) {
      this.rtl = rtl;
   }

   public PushConfig withRtl(String rtl) {
      this.rtl = rtl;
      return this;
   }

   public String getMoreApps() {
      return moreApps;
   }

   public void setMoreApps(String moreApps) {
      this.moreApps = moreApps;
   }

   public PushConfig withMoreApps(String moreApps) {
      this.moreApps = moreApps;
      return this;
   }

   public String getFeedback() {
      return feedback;
   }

   public void setFeedback(String feedback) {
      this.feedback = feedback;
   }

   public PushConfig withFeedback(String feedback) {
      this.feedback = feedback;
      return this;
   }

   public String getIsDev() {
      return isDev;
   }

   public void setIsDev(String isDev) {
      this.isDev = isDev;
   }

   public PushConfig withIsDev(String isDev) {
      this.isDev = isDev;
      return this;
   }

   public Object getPowered() {
      return powered;
   }

   public void setPowered(Object powered) {
      this.powered = powered;
   }

   /**
    * Accepts any Object without checks, so code reading powered must not assume it holds a Double
    * or String just because Gson produced one.
    */
   public PushConfig withPowered(Object powered) {
      this.powered = powered;
      return this;
   }

   public String getInbox() {
      return inbox;
   }

   public void setInbox(String inbox) {
      this.inbox = inbox;
   }

   public PushConfig withInbox(String inbox) {
      this.inbox = inbox;
      return this;
   }

   public String getCoppa() {
      return coppa;
   }

   public void setCoppa(String coppa) {
      this.coppa = coppa;
   }

   public PushConfig withCoppa(String coppa) {
      this.coppa = coppa;
      return this;
   }

   public String getCustomInbox() {
      return customInbox;
   }

   public void setCustomInbox(String customInbox) {
      this.customInbox = customInbox;
   }

   public PushConfig withCustomInbox(String customInbox) {
      this.customInbox = customInbox;
      return this;
   }

   public Object getTimeout() {
      return timeout;
   }

   public void setTimeout(Object timeout) {
      this.timeout = timeout;
   }

   public PushConfig withTimeout(Object timeout) {
      this.timeout = timeout;
      return this;
   }

   public Object getSleep() {
      return sleep;
   }

   public void setSleep(Object sleep) {
      this.sleep = sleep;
   }

   public PushConfig withSleep(Object sleep) {
      this.sleep = sleep;
      return this;
   }

   public String getApiLink() {
      return apiLink;
   }

   public void setApiLink(String apiLink) {
      this.apiLink = apiLink;
   }

   public PushConfig withApiLink(String apiLink) {
      this.apiLink = apiLink;
      return this;
   }

   public Object getSecret() {
      return secret;
   }

   public void setSecret(Object secret) {
      this.secret = secret;
   }

   public PushConfig withSecret(Object secret) {
      this.secret = secret;
      return this;
   }

   public Object getKey() {
      return key;
   }

   public void setKey(Object key) {
      this.key = key;
   }

   public PushConfig withKey(Object key) {
      this.key = key;
      return this;
   }

   public String getSqsLink() {
      return sqsLink;
   }

   public void setSqsLink(String sqsLink) {
      this.sqsLink = sqsLink;
   }

   public PushConfig withSqsLink(String sqsLink) {
      this.sqsLink = sqsLink;
      return this;
   }

   public String getHasIntegration() {
      return hasIntegration;
   }

   public void setHasIntegration(String hasIntegration) {
      this.hasIntegration = hasIntegration;
   }

   public PushConfig withHasIntegration(String hasIntegration) {
      this.hasIntegration = hasIntegration;
      return this;
   }

   public String getGooglePid() {
      return googlePid;
   }

   public void setGooglePid(String googlePid) {
      this.googlePid = googlePid;
   }

   public PushConfig withGooglePid(String googlePid) {
      this.googlePid = googlePid;
      return this;
   }

   public String getDisplayLast() {
      return displayLast;
   }

   public void setDisplayLast(String displayLast) {
      this.displayLast = displayLast;
   }

   public PushConfig withDisplayLast(String displayLast) {
      this.displayLast = displayLast;
      return this;
   }

   public String getHasFakeAlias() {
      return hasFakeAlias;
   }

   public void setHasFakeAlias(String hasFakeAlias) {
      this.hasFakeAlias = hasFakeAlias;
   }

   public PushConfig withHasFakeAlias(String hasFakeAlias) {
      this.hasFakeAlias = hasFakeAlias;
      return this;
   }

   public List<Category> getCategories() {
      return categories;
   }

   /**
    * Stores the caller's list reference as is. Later changes the caller makes to that list show up
    * here, and getCategories hands back the same list.
    */
   public void setCategories(List<Category> categories) {
      this.categories = categories;
   }

   public PushConfig withCategories(List<Category> categories) {
      this.categories = categories;
      return this;
   }

   public String getUdidHashed() {
      return udidHashed;
   }

   public void setUdidHashed(String udidHashed) {
      this.udidHashed = udidHashed;
   }

   public PushConfig withUdidHashed(String udidHashed) {
      this.udidHashed = udidHashed;
      return this;
   }

}
