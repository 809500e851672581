/*
 * Makes a two-choice SegmentConfig in which position 0 is on and position 1 is off. SegmentConfig
 * handles clicks, sending and replies. After a user click has been sent, this class turns the
 * selected position back into a boolean for its listener.
 */
package com.bralavex.motorcycle.config;

/**
 * An on/off row showing onLabel and offLabel; onCode or offCode is what is sent and replied.
 */
public class SwitchConfig extends SegmentConfig {

    public interface ChangeListener {
        void onChanged(SwitchConfig config, boolean on);
    }

    /**
     * May be null; changed then does nothing.
     */
    private final ChangeListener changeListener;

    /**
     * Sends under code and has no listeners.
     */
    public SwitchConfig(String name, String label, String onLabel, String onCode, String offLabel, String offCode,
                        boolean on, String code) {
        this(name, label, onLabel, onCode, offLabel, offCode, on, code, null, null);
    }

    /**
     * No code; the listeners carry the change instead.
     */
    public SwitchConfig(String name, String label, String onLabel, String onCode, String offLabel, String offCode,
                        boolean on, ChangeListener changeListener, MessageListener<SwitchConfig> messageListener) {
        this(name, label, onLabel, onCode, offLabel, offCode, on, null, changeListener, messageListener);
    }

    public SwitchConfig(String name, String label, String onLabel, String onCode, String offLabel, String offCode,
                        boolean on, String code, ChangeListener changeListener,
                        MessageListener<SwitchConfig> messageListener) {
        // The labels and codes are ordered on then off, so on maps to index 0 and off to index 1.
        super(name, label, new String[]{onLabel, offLabel}, new String[]{onCode, offCode}, on ? 0 : 1, code,
                messageListener);
        this.changeListener = changeListener;
    }

    public void setOn(boolean on) {
        // Only moves the selection. It does not send, tell the listener or redraw.
        selected = on ? 0 : 1;
    }

    @Override
    protected void changed() {
        // Runs only after a user click on the other choice, once its code has been sent. A reply
        // taken from the gauge does not reach here.
        if (changeListener != null) changeListener.onChanged(this, selected == 0);
    }
}
