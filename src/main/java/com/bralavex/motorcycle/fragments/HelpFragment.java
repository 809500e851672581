/*
 * Shows HTML help text on its own screen, with a back button that pops it.
 */
package com.bralavex.motorcycle.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bralavex.motorcycle.R;

/**
 * Shows a setup screen's help text, given as HTML, in a scrolling view.
 */
public class HelpFragment extends BaseFragment {

    /**
     * Must be set before the view is created, because onCreateView reads it once to fill the text.
     */
    public String helpText;

    @Override
    public String getScreenTitle() {
        return "help";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.help_fragment, container, false);

        TextView text = root.findViewById(R.id.help_text);
        // Links in the HTML render but do not open, because no movement method is set.
        text.setText(Html.fromHtml(helpText));

        ImageButton back = root.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // pop leaves this screen and returns to the screen that opened it.
                pop();
            }
        });
        return root;
    }
}
