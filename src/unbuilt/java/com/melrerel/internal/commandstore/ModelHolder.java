/*
 * Keeps one model under the instance lock, storing a copy on each set and returning either that
 * stored instance or a fresh copy of it.
 */
package com.melrerel.internal.commandstore;

public class ModelHolder<T extends Model> {

  private T model;

  public synchronized T getModel() {
    return model;
  }

  @SuppressWarnings("unchecked")
  public synchronized T getModelCopy() {
    return model == null ? null : (T) model.copy();
  }

  @SuppressWarnings("unchecked")
  public synchronized void setModel(T model) {
    this.model = model == null ? null : (T) model.copy();
  }
}
