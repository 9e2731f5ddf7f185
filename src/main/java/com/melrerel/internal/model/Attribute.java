package com.melrerel.internal.model;

/**
 * One custom attribute of a device. The field names are part of the persisted Device form.
 */
class Attribute<T> {
    final String key;
    final T value;

    Attribute(String key, T value) {
        this.key = key;
        this.value = value;
    }
}
