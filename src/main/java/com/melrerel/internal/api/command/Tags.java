/*
 * Commands that add or remove a set of tags on a Device. The shared base copies the given tag set
 * into a list once, at construction. Each subclass reports its command type name and its action
 * kind. It applies itself by changing the passed Device in place and returning that same instance,
 * and it can report whether the Device's current tags already reflect the change.
 */
package com.melrerel.internal.api.command;

import com.melrerel.internal.command.Command;
import com.melrerel.internal.model.Device;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public abstract class Tags extends Command<Device> {
    protected final List<String> tags;

    public Tags(Set<String> tags){
        // The list holds each tag once, because it is built from a Set, and keeps that set's
        // iteration order; later changes to the caller's set do not reach it.
        List<String> tagsList = new ArrayList<>(tags);
        this.tags = tagsList;
    }

    public List<String> getTags() {
        return tags;
    }

    public abstract ActionType getAction();

    public enum ActionType{
        ADD,
        REMOVE
    }

    public static class Add extends Tags{
        public static final String NAME= "AddTags";

        public Add(Set<String> tags) {
            super(tags);
        }

        @Override
        protected String getCommandType() {
            return Add.NAME;
        }

        @Override
        public Device apply(Device currentState) {
            // No copy is made: the caller's Device is mutated and then returned as the new state.
            currentState.addTags(tags);
            return currentState;
        }

        @Override
        public ActionType getAction() {
            return ActionType.ADD;
        }

        @Override
        public boolean alreadyAppliedToState(Device currentState) {
            Set<String> currentTags = currentState.getTags();
            // Applied when every new tag is already in the current set
            return currentTags.containsAll(tags);
        }
    }

    public static class Remove extends Tags{
        public static final String NAME= "DeleteTags";

        public Remove(Set<String> tags) {
            super(tags);
        }

        @Override
        protected String getCommandType() {
            return Remove.NAME;
        }

        @Override
        public Device apply(Device currentState) {
            currentState.removeTags(tags);
            return currentState;
        }

        @Override
        public ActionType getAction() {
            return ActionType.REMOVE;
        }

        @Override
        public boolean alreadyAppliedToState(Device currentState) {
            Set<String> currentTags = currentState.getTags();
            // True when none of the requested tags is present, so an empty tag set counts as
            // already applied here, as it also does for Add.
            return Collections.disjoint(currentTags, tags);
        }
    }
}
