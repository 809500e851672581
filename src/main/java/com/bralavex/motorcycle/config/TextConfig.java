package com.bralavex.motorcycle.config;

import android.view.View;

import com.bralavex.motorcycle.R;

/**
 * A row of text. It has no control, so a tap on it reaches the list's item click.
 */
public class TextConfig extends BaseConfig {

    /**
     * Selected highlights the row; Down adds a down-arrow marker after the text.
     */
    public enum Decorator {
        None, Selected, Down
    }

    private Decorator decorator = Decorator.None;

    public TextConfig(String name, String text) {
        super(name, text, null, R.layout.config_text, null);
    }

    public String getText() {
        return label;
    }

    public void setText(String text) {
        label = text;
    }

    public void setDecorator(Decorator decorator) {
        this.decorator = decorator;
    }

    @Override
    protected void show(View view) {
        view.setBackgroundResource(decorator == Decorator.Selected ? R.color.config_selected : 0);
        view.findViewById(R.id.config_marker).setVisibility(decorator == Decorator.Down ? View.VISIBLE : View.GONE);
    }
}
