/*
 * Tag commands. The abstract base copies the given set into a list. The nested Add and Remove
 * subclasses apply that list to the device's tags in place, report their action type, and decide
 * whether the device already reflects the change.
 */
package com.melrerel.internal.api.command;

import com.melrerel.internal.command.Command;
import com.melrerel.internal.model.Device;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public abstract class Tags extends Command<Device> {

	public static enum ActionType {ADD, REMOVE};
	
	protected final List<String> tags;
	
	public Tags(Set<String> tags) {
		// Copied into a new ArrayList, so later changes to the caller's set don't reach the
		// command; a null set throws here.
		this.tags = new ArrayList<String>(tags);
	}
	
	public List<String> getTags() {
		// Returns the internal list itself, so changes made through it alter what apply uses.
		return tags;
	}
	
	public abstract ActionType getAction();
	
	public static class Add extends Tags {

		public Add(Set<String> tags) {
			super(tags);
		}

		public static final String NAME = "AddTags";

		@Override
		protected String getCommandType() {
			return NAME;
		}

		@Override
		public Device apply(Device state) {
			state.addTags(tags);
			return state;
		}

		@Override
		public ActionType getAction() {
			return ActionType.ADD;
		}
		
		@Override
		public boolean alreadyAppliedToState(Device state) {
			// Applied only when every tag is already present; an empty list always counts as
			// applied.
			return state.getTags().containsAll(tags);
		}
	}
	
	public static class Remove extends Tags {

		public Remove(Set<String> tags) {
			super(tags);
		}

		public static final String NAME = "DeleteTags";
		
		@Override
		protected String getCommandType() {
			return NAME;
		}

		@Override
		public Device apply(Device state) {
			state.removeTags(tags);
			return state;
		}

		@Override
		public ActionType getAction() {
			return ActionType.REMOVE;
		}
		
		/**
		 * Counts as applied only when none of the tags is still present, so a partly removed set
		 * is not treated as done.
		 */
		@Override
		public boolean alreadyAppliedToState(Device state) {
			// An empty tag list is always disjoint, so it too counts as applied.
			return Collections.disjoint(state.getTags(), tags);
		}
	}

}
