/*
 * Mutable holder for one value that may be null, where null means empty. orElse gives a fallback
 * for the empty case, and toString returns null instead of the text "null".
 */
package com.taltarel.voicelockscreeensmartvoicechanger.model;

public class TALTAREL_ObjContainer<T> {

    private T value;

    public TALTAREL_ObjContainer(T value) {
        this.value = value;
    }

    public void assign(T value) {
        this.value = value;
    }
    public T get() {
        return value;
    }

    public T orElse(T item) {
        return value != null ? value : item;
    }

    public boolean isEmpty() {
        return value == null;
    }

    @Override
    public String toString() {
        return value == null ? null : value.toString();
    }
}
