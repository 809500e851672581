/*
 * Lets the user pick one of a fixed set of labels. Each label pairs with the value at the same
 * position, and that value is what is sent and matched against replies. The current selection is
 * kept as an index into both arrays. A pick sends the value and then tells the optional listener.
 * take and setCurrentIndex move the index without sending.
 */
package com.bralavex.motorcycle.config;

/**
 * Picks one of a set of labels; the value at the same position is what is sent and replied.
 */
public class StringPickerConfig extends PickerConfig {

    public interface ChangeListener {
        void onChanged(StringPickerConfig config, int index, String value);
    }

    /**
     * Parallel arrays: values[i] is sent for labels[i]. picked reads values at each label's
     * position, so values needs at least as many entries as labels.
     */
    private final String[] values;
    private final String[] labels;
    /**
     * Passed straight to the dialog as the checked position, so -1 means no choice is checked.
     */
    private int index;
    private final ChangeListener changeListener;

    /**
     * Sends under code and has no listeners.
     */
    public StringPickerConfig(String name, String label, String[] values, String[] labels, int index, String code) {
        this(name, label, values, labels, index, code, null, null);
    }

    public StringPickerConfig(String name, String label, String[] values, String[] labels, int index,
                              ChangeListener changeListener, MessageListener<StringPickerConfig> messageListener) {
        this(name, label, values, labels, index, null, changeListener, messageListener);
    }

    public StringPickerConfig(String name, String label, String[] values, String[] labels, int index, String code,
                              ChangeListener changeListener, MessageListener<StringPickerConfig> messageListener) {
        super(name, label, code, messageListener);
        this.values = values;
        this.labels = labels;
        this.index = index;
        this.changeListener = changeListener;
    }

    public void setCurrentIndex(int index) {
        this.index = index;
    }

    @Override
    protected String[] choices() {
        return labels;
    }

    @Override
    protected int index() {
        return index;
    }

    @Override
    protected String shown() {
        // An index outside the labels, such as -1 before any reply, shows as an empty value.
        return index >= 0 && index < labels.length ? labels[index] : "";
    }

    @Override
    protected void picked(int index) {
        this.index = index;
        send(values[index]);
        if (changeListener != null) changeListener.onChanged(this, index, values[index]);
    }

    @Override
    protected void take(String value) {
        // The loop does not stop at the first match, so with duplicate values the last one wins. A
        // reply matching no value leaves the index as it was.
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(value)) index = i;
        }
    }
}
