/*
 * Guards one model with a lock: set stores a copy and getCopy returns a copy, but get returns the
 * stored instance itself.
 */
package com.melrerel.internal.commandstore;

public class SynchronizedModelWrapper<T extends Model>
{
    private T modelReference;

    public synchronized T get()
    {
        return modelReference;
    }

    public synchronized T getCopy()
    {
        return modelReference == null ? null : (T)modelReference.copy();
    }

    public synchronized void set(T t)
    {
        modelReference = t == null ? null : (T)t.copy();
    }
}
