// Stand-in for the snail commons library's CheckableItem (not served by any registry): a value
// with a checked state, for choice lists.
package com.snail.commons.entity;

public class CheckableItem<T> {
    private T data;
    private boolean checked;

    public CheckableItem(T data) {
        this(data, false);
    }

    public CheckableItem(T data, boolean checked) {
        this.data = data;
        this.checked = checked;
    }

    public T getData() {
        return data;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
