/*
 * One notification category read by Gson from the "categories" JSON array that AppConfigManager
 * stores. Util.getCategory picks a category for a push by name first, then by categoryId.
 * Util.getSpecificButton picks the category whose buttons include both Play and Turn off. Every
 * field has a getter, a setter and a chaining with-method, and boxed types keep missing keys null.
 */
package com.melrerel.internal.push.buttons.category;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Category {

   /**
    * Stays null when the JSON has no "buttons" key. Util.getSpecificButton skips such a category.
    */
   @SerializedName("buttons")
   @Expose
   private List<Button> buttons = null;
   /**
    * Util.getCategory compares its decimal string with the push's category, so categoryId 42
    * matches "42". This is tried only after no category's name matched.
    */
   @SerializedName("categoryId")
   @Expose
   private Integer categoryId;
   @SerializedName("description")
   @Expose
   private String description;
   @SerializedName("isContextMinimal")
   @Expose
   private Boolean isContextMinimal;
   @SerializedName("isCustomCategory")
   @Expose
   private Boolean isCustomCategory;
   /**
    * Checked first by Util.getCategory, so a category whose name equals the push's category wins
    * over another whose id does.
    */
   @SerializedName("name")
   @Expose
   private String name;
   @SerializedName("title")
   @Expose
   private String title;
   @SerializedName("type")
   @Expose
   private Integer type;

   public List<Button> getButtons() {
      return buttons;
   }

   public void setButtons(List<Button> buttons) {
      this.buttons = buttons;
   }

   /**
    * Stores the given list reference itself, so later changes to that list show through
    * getButtons.
    */
   public Category withButtons(List<Button> buttons) {
      this.buttons = buttons;
      return this;
   }

   public Integer getCategoryId() {
      return categoryId;
   }

   public void setCategoryId(Integer categoryId) {
      this.categoryId = categoryId;
   }

   public Category withCategoryId(Integer categoryId) {
      this.categoryId = categoryId;
      return this;
   }

   public String getDescription() {
      return description;
   }

   public void setDescription(String description) {
      this.description = description;
   }

   public Category withDescription(String description) {
      this.description = description;
      return this;
   }

   public Boolean getIsContextMinimal() {
      return isContextMinimal;
   }

   public void setIsContextMinimal(Boolean isContextMinimal) {
      this.isContextMinimal = isContextMinimal;
   }

   public Category withIsContextMinimal(Boolean isContextMinimal) {
      this.isContextMinimal = isContextMinimal;
      return this;
   }

   public Boolean getIsCustomCategory() {
      return isCustomCategory;
   }

   public void setIsCustomCategory(Boolean isCustomCategory) {
      this.isCustomCategory = isCustomCategory;
   }

   public Category withIsCustomCategory(Boolean isCustomCategory) {
      this.isCustomCategory = isCustomCategory;
      return this;
   }

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public Category withName(String name) {
      this.name = name;
      return this;
   }

   public String getTitle() {
      return title;
   }

   public void setTitle(String title) {
      this.title = title;
   }

   public Category withTitle(String title) {
      this.title = title;
      return this;
   }

   public Integer getType() {
      return type;
   }

   public void setType(Integer type) {
      this.type = type;
   }

   public Category withType(Integer type) {
      this.type = type;
      return this;
   }

}
