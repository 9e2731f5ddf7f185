/*
 * Base for commands that set one custom attribute: a key and a typed value are sent as a single
 * pair, written to the device by apply, and compared with the stored value to tell whether the
 * command is already applied. Four nested subclasses fix the value type to String, Number, Date or
 * Boolean and give each its own command name.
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
	public Device apply(Device currentState) {
		currentState.setAttribute(key, value);
		return currentState;
	}

	@Override
	public Map getKeyValuePairs() {
		// The value keeps its own type in the map, e.g. a NumericAttribute of 3 maps its key to
		// the Number 3, not the string "3".
		Map<String, T> keyValuePair = new HashMap<>();
		keyValuePair.put(key, value);

		return keyValuePair;
	}

	@Override
	public boolean alreadyAppliedToState(Device currentState) {
		// Comparison is by text: a Number or Date counts as applied only if its toString equals
		// the stored string, e.g. Integer 3 matches "3" but not "3.0".
		String currentValueString = currentState.getAttributeStringValue(key);

		if (value != null) {
			return TextUtils.equals(currentValueString, value.toString());
		} else
			return true;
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
