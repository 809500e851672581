package com.bralavex.motorcycle.config;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralavex.motorcycle.R;
import com.bralavex.motorcycle.comm.Dakota;

/**
 * One row of a setup screen. Holds what every row type shares: its name and label, the gauge code
 * it is set and read under, the screen's handler and context, whether it is enabled, and the view
 * it is bound to. Setters change state only; update() shows that state in the bound view, on the
 * handler's thread.
 */
public abstract class BaseConfig {

    /**
     * Hears every message the screen hands to the row, after the row has taken its own reply.
     */
    public interface MessageListener<T> {
        void onMessage(T config, String code, String value, String message);
    }

    private static final float DISABLED_ALPHA = 0.4f;

    protected final String name;
    protected String label;
    /**
     * The row is set with "S" + code + value and takes a "V" + code reply; null for neither.
     */
    protected final String code;
    protected Handler handler;
    protected Context context;
    protected boolean enabled = true;
    protected boolean visible = true;
    /**
     * The newest view bound. The list inflates a fresh view each time it shows the row, so only
     * the last one is kept up to date.
     */
    protected View view;

    private final int layout;
    @SuppressWarnings("rawtypes")
    private final MessageListener messageListener;

    protected BaseConfig(String name, String label, String code, int layout, MessageListener<?> messageListener) {
        this.name = name;
        this.label = label;
        this.code = code;
        this.layout = layout;
        this.messageListener = messageListener;
    }

    public String getName() {
        return name;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Inflates this row type's layout, not yet attached to the parent.
     */
    public View inflate(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    }

    /**
     * Binds the row to a newly inflated view: it is the one update() refreshes from now on.
     */
    public void bindView(View view) {
        this.view = view;
        bind(view);
    }

    /**
     * Shows the current state in the bound view: at once on the handler's thread, else posted to
     * it. Without a handler or a view the state is only kept until the row is shown.
     */
    public void update() {
        if (handler == null || view == null) return;
        if (Looper.myLooper() == handler.getLooper()) {
            refresh();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }
    }

    /**
     * Takes a "V" + code reply as the row's value, then hands every message to the listener.
     */
    @SuppressWarnings("unchecked")
    public void processMessagae(String message, String code, String value) {
        if (this.code != null && code.equals("V" + this.code)) {
            // trim also drops the NUL padding of an empty reply
            take(value.trim());
            update();
        }
        if (messageListener != null) {
            messageListener.onMessage(this, code, value, message);
        }
    }

    /**
     * Wires the row's controls to this config; called for each newly inflated view.
     */
    protected void bind(View view) {
    }

    /**
     * Shows what is this row type's own in the view; the label and enabled state are already set.
     */
    protected void show(View view) {
    }

    /**
     * Sets the row's value from its "V" + code reply.
     */
    protected void take(String value) {
    }

    /**
     * Sends the user's new value to the gauge when the row has a code.
     */
    protected void send(String value) {
        if (code != null) {
            Dakota.getInstance().sendMessage("S" + code + value);
        }
    }

    /**
     * The screen's context for dialogs, or the view's before the screen has set one.
     */
    protected Context dialogContext() {
        return context != null ? context : view.getContext();
    }

    private void refresh() {
        if (view == null) return;
        view.setAlpha(enabled ? 1f : DISABLED_ALPHA);
        setEnabled(view, enabled);
        TextView labelView = view.findViewById(R.id.config_label);
        if (labelView != null) labelView.setText(label);
        show(view);
    }

    private static void setEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setEnabled(group.getChildAt(i), enabled);
            }
        }
    }
}
