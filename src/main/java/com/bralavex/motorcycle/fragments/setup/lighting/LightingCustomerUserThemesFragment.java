/*
 * Keeps up to three named lighting themes in the activity's private SharedPreferences. Each slot
 * is stored as a name string plus five color integers, under keys formed by joining the slot
 * prefix and a field suffix. Storing writes the five public int fields and the typed name into the
 * first slot whose name key is absent. Loading reads a slot's integers back and hands them to the
 * Listener before pop(). After each store or delete, update() re-reads the name keys to set the
 * row labels and enable or disable each slot's buttons. A "VHV" message with value "R" shows a
 * read-only prompt whose OK calls popAll().
 */
package com.bralavex.motorcycle.fragments.setup.lighting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bralavex.motorcycle.MainActivity;
import com.bralavex.motorcycle.R;
import com.bralavex.motorcycle.fragments.BaseFragment;

import fr.arnaudguyon.smartfontslib.FontButton;
import fr.arnaudguyon.smartfontslib.FontEditText;
import fr.arnaudguyon.smartfontslib.FontTextView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LightingCustomerUserThemesFragment extends BaseFragment {
    private final Logger logger = LoggerFactory.getLogger(getClass().getSimpleName());

    /**
     * Color values that saveTheme writes into a slot; nothing in this class assigns them, so they
     * hold whatever a caller set, or 0 by default.
     */
    public int barGauge;
    public int barWarn;
    public int displayGauge;
    public int displayLabel;
    public int displayMessage;
    /**
     * Receives a loaded slot's values; when it is null, pressing a load button reads nothing and
     * only pop() runs.
     */
    public Listener listener;

    private FontEditText name;
    private FontTextView themeName1;
    private FontTextView themeName2;
    private FontTextView themeName3;
    private FontButton load1;
    private FontButton delete1;
    private FontButton load2;
    private FontButton delete2;
    private FontButton load3;
    private FontButton delete3;

    /**
     * Slot prefixes. The presence of prefix + NAME is the only test for whether a slot is in use.
     */
    final String THEME1 = "theme1";
    final String THEME2 = "theme2";
    final String THEME3 = "theme3";

    /**
     * Field suffixes joined with no separator, e.g. THEME2 + BAR_WARN gives the key "theme2bar
     * warn". Changing any of these strings orphans values already saved under the old keys.
     */
    final String NAME = "name";
    final String BAR_GAUGE = "bar gauge";
    final String BAR_WARN = "bar warn";
    final String DISPLAY_GAUGE = "displayGauge";
    final String DISPLAY_LABEL = "displayLabel";
    final String DISPLAY_MESSAGE = "displayMessage";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layoutView = inflater.inflate(R.layout.lighting_custom_user_themes_fragment, container, false);

        name = layoutView.findViewById(R.id.name);
        themeName1 = layoutView.findViewById(R.id.theme_name_1);
        themeName2 = layoutView.findViewById(R.id.theme_name_2);
        themeName3 = layoutView.findViewById(R.id.theme_name_3);

        // This looks up the same view id as the name field, so input and name refer to one widget;
        // the final local is what the anonymous listeners below capture.
        final FontEditText input = layoutView.findViewById(R.id.name);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                v.clearFocus();
                MainActivity.instance.hideKeyboard(v);
                // Returning false leaves the editor action unconsumed, so the widget's default
                // handling still runs after the focus is cleared and the keyboard hidden.
                return false;
            }
        });

        FontButton store = layoutView.findViewById(R.id.store);
        store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty string is rejected; a name of spaces passes and is stored as
                // typed.
                if (name.getText().toString().length() <= 0) {
                    showMessage("You must enter a name.");
                } else {
                    input.clearFocus();
                    MainActivity.instance.hideKeyboard(input);

                    SharedPreferences preferences = MainActivity.instance.getPreferences(Context.MODE_PRIVATE);
                    String key = null;
                    // Picks the first free slot in order 1, 2, 3. For example, with all three
                    // full, deleting slot 1 makes the next store go to slot 1 even though slots 2
                    // and 3 are newer.
                    if (!preferences.contains(THEME1 + NAME)) {
                        key = THEME1;
                    } else if (!preferences.contains(THEME2 + NAME)) {
                        key = THEME2;
                    } else if (!preferences.contains(THEME3 + NAME)) {
                        key = THEME3;
                    }

                    if (key != null) {
                        // saveTheme commits before update() runs, so update() sees the new name
                        // key and enables that row's buttons.
                        saveTheme(key, preferences.edit());
                        update();
                    } else {
                        showMessage("You must delete an existing theme first.");
                    }
                }
            }
        });

        load1 = layoutView.findViewById(R.id.load_1);
        load1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener gets the values before pop() is called, so the receiving screen has
                // them when this one is left.
                loadTheme(THEME1);
                pop();
            }
        });

        delete1 = layoutView.findViewById(R.id.delete_1);
        delete1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete buttons reach this only for a filled slot, because update() disables
                // them otherwise; update() afterwards disables the row again and shows "<empty>".
                deleteTheme(THEME1, MainActivity.instance.getPreferences(Context.MODE_PRIVATE).edit());
                update();
            }
        });

        load2 = layoutView.findViewById(R.id.load_2);
        load2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTheme(THEME2);
                pop();
            }
        });

        delete2 = layoutView.findViewById(R.id.delete_2);
        delete2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteTheme(THEME2, MainActivity.instance.getPreferences(Context.MODE_PRIVATE).edit());
                update();
            }
        });

        load3 = layoutView.findViewById(R.id.load_3);
        load3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTheme(THEME3);
                pop();
            }
        });

        delete3 = layoutView.findViewById(R.id.delete_3);
        delete3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteTheme(THEME3, MainActivity.instance.getPreferences(Context.MODE_PRIVATE).edit());
                update();
            }
        });

        final ImageButton backButton = layoutView.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.instance.pop();
            }
        });

        // Sets the rows from stored slots before the view is returned. Every button field must
        // already be assigned above, since update() calls setEnabled on all six.
        update();

        return layoutView;
    }

    /**
     * Each of the three rows follows the same rule: the name key's presence decides both the label
     * text and whether load and delete are enabled.
     */
    private void update() {
        SharedPreferences preferences = MainActivity.instance.getPreferences(Context.MODE_PRIVATE);

        if (preferences.contains(THEME1 + NAME)) {
            themeName1.setText(preferences.getString(THEME1 + NAME, "<empty>"));
            load1.setEnabled(true);
            delete1.setEnabled(true);
        } else {
            themeName1.setText("<empty>");
            load1.setEnabled(false);
            delete1.setEnabled(false);
        }

        if (preferences.contains(THEME2 + NAME)) {
            themeName2.setText(preferences.getString(THEME2 + NAME, "<empty>"));
            load2.setEnabled(true);
            delete2.setEnabled(true);
        } else {
            themeName2.setText("<empty>");
            load2.setEnabled(false);
            delete2.setEnabled(false);
        }

        if (preferences.contains(THEME3 + NAME)) {
            themeName3.setText(preferences.getString(THEME3 + NAME, "<empty>"));
            load3.setEnabled(true);
            delete3.setEnabled(true);
        } else {
            themeName3.setText("<empty>");
            load3.setEnabled(false);
            delete3.setEnabled(false);
        }
    }

    /**
     * Keys that are missing read as 0, so a slot holding only a name loads as five zeros.
     */
    private void loadTheme(String key) {
        SharedPreferences preferences = MainActivity.instance.getPreferences(Context.MODE_PRIVATE);

        if (listener != null) {
            listener.loaded(preferences.getInt(key + BAR_GAUGE, 0), preferences.getInt(key + BAR_WARN, 0),
                    preferences.getInt(key + DISPLAY_GAUGE, 0), preferences.getInt(key + DISPLAY_LABEL, 0),
                    preferences.getInt(key + DISPLAY_MESSAGE, 0));
        }
    }

    /**
     * All six keys go in one editor and commit() writes them synchronously, so update()
     * immediately after sees the slot as used. The name field is then cleared, so a second press
     * of store needs a new name.
     */
    private void saveTheme(String key, SharedPreferences.Editor edit) {
        edit.putString(key + NAME, name.getText().toString());
        edit.putInt(key + BAR_GAUGE, barGauge);
        edit.putInt(key + BAR_WARN, barWarn);
        edit.putInt(key + DISPLAY_GAUGE, displayGauge);
        edit.putInt(key + DISPLAY_LABEL, displayLabel);
        edit.putInt(key + DISPLAY_MESSAGE, displayMessage);
        edit.commit();

        name.setText("");
    }

    /**
     * Removing the name key is what frees the slot for store and update(); the other five are
     * removed in the same commit so a later save starts clean.
     */
    private void deleteTheme(String key, SharedPreferences.Editor edit) {
        edit.remove(key + BAR_GAUGE);
        edit.remove(key + BAR_WARN);
        edit.remove(key + NAME);
        edit.remove(key + DISPLAY_GAUGE);
        edit.remove(key + DISPLAY_LABEL);
        edit.remove(key + DISPLAY_MESSAGE);
        edit.commit();
    }

    @Override
    public void messageReceived(final String message, final String code, final String value) {
        // The base class handles the message first; only the "VHV" code is acted on here.
        super.messageReceived(message, code, value);

        if (code.equals("VHV")) {
            // UI calls are posted to mainThreadHandler because this callback may arrive off the
            // main thread.
            mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The progress indicator is hidden for any "VHV" value; the prompt appears
                    // only for "R".
                    hideProgress();
                    if (value.equals("R")) {
                        showPrompt("READ ONLY MODE: TO MODIFY SETTINGS, ENTER SYSTEM SETUP BEFORE ACCESSING SETUP THROUGH THE APP.", "OK", null, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MainActivity.instance.popAll();
                            }
                        }, null);
                    }
                }
            });
        }
    }

    /**
     * loaded() receives the five integers in the same order as the saved keys: bar gauge, bar
     * warn, display gauge, display label, display message.
     */
    public interface Listener {
        void loaded(int barGauge, int barWarn, int displayGauge, int displayLabel, int displayMessage);
    }
}
