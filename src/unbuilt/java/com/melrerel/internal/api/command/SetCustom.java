/*
 * Generic custom-attribute command holding one key and one typed value. It sends them as a
 * single-entry map and, on apply, stores the value as a device attribute. The check for whether
 * the change is already done compares string forms. Nested subclasses fix the value type to
 * String, Number, Date or Boolean and give each its own command type name.
 */
package com.melrerel.internal.api.command;

import android.text.TextUtils;

import com.melrerel.internal.model.Device;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public abstract class SetCustom<T> extends SetAttributes {

	private final String key;
	private final T value;
	
	public SetCustom(String key, T value) {
		this.key = key;
		this.value = value;
	}
	
	@Override
	public Device apply(Device state) {
		state.setAttribute(key, value);
		return state;
	}

	@Override
	public Map getKeyValuePairs() {
		HashMap fields = new HashMap();
		
		// The value goes in as its typed object, not converted to a string.
		fields.put(key, value);
		
		return fields;
	}

	@Override
	public boolean alreadyAppliedToState(Device state) {
		// Compares by string form, and a null value throws on toString(). For example,
		// NumericAttribute("age", 30) counts as applied when getAttributeStringValue("age")
		// returns "30".
		return TextUtils.equals(state.getAttributeStringValue(key), value.toString());
	}

	
	public static class StringAttribute extends SetCustom<String> {

		public static final String NAME = "SetCustomStringAttribute";
		
		@Override
		protected String getCommandType() {
			return NAME;
		}

		public StringAttribute(String key, String value) {
			super(key, value);
		}
		
	}
	
	public static class NumericAttribute extends SetCustom<Number> {

		public static final String NAME = "SetCustomNumericAttribute";
		
		@Override
		protected String getCommandType() {
			return NAME;
		}

		public NumericAttribute(String key, Number value) {
			super(key, value);
		}
		
	}
	
	public static class DateAttribute extends SetCustom<Date> {

		public static final String NAME = "SetCustomDateAttribute";
		
		@Override
		protected String getCommandType() {
			return NAME;
		}

		public DateAttribute(String key, Date value) {
			super(key, value);
		}
		
	}
	
	public static class BooleanAttribute extends SetCustom<Boolean> {

		public static final String NAME = "SetCustomBooleanAttribute";
		
		@Override
		protected String getCommandType() {
			return NAME;
		}

		public BooleanAttribute(String key, Boolean value) {
			super(key, value);
		}
		
	}
}
