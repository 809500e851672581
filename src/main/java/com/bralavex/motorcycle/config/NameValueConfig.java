/*
 * Shows a fixed or gauge-replied string next to a label. It renders the string either as plain
 * text or as HTML with tappable links, depending on a flag fixed at construction.
 */
package com.bralavex.motorcycle.config;

import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.bralavex.motorcycle.R;

/**
 * A label and a value beside it. An html value is rendered as HTML whose links open.
 */
public class NameValueConfig extends BaseConfig {

    private String value;
    private final boolean html;

    /**
     * A plain-text row with no code, so it neither sends nor takes replies.
     */
    public NameValueConfig(String name, String label, String value) {
        this(name, label, value, null, null, false);
    }

    public NameValueConfig(String name, String label, String value, String code, MessageListener<NameValueConfig> messageListener) {
        this(name, label, value, code, messageListener, false);
    }

    /**
     * With html set, the value is rendered as HTML with tappable links.
     */
    public NameValueConfig(String name, String label, String value, boolean html) {
        this(name, label, value, null, null, html);
    }

    private NameValueConfig(String name, String label, String value, String code, MessageListener<NameValueConfig> messageListener, boolean html) {
        super(name, label, code, R.layout.config_name_value, messageListener);
        this.value = value;
        this.html = html;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    protected void take(String value) {
        // A reply replaces the whole value as received, and is not parsed.
        this.value = value;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void show(View view) {
        TextView valueView = view.findViewById(R.id.config_value);
        if (html) {
            // The one-argument fromHtml is the deprecated form that the suppression above covers.
            // Without LinkMovementMethod, links would render but ignore taps.
            valueView.setText(Html.fromHtml(value));
            valueView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            valueView.setText(value);
        }
    }
}
