/*
 * Shows two lists of instrument lighting themes, multi-color presets and single-color solids, and
 * talks to the instrument through Dakota's sendMessage. Tapping a row sends a DLP or DLA preview
 * command. Apply, or Yes on the back prompt, sends an SLP or SLA save command and sets saving.
 * messageReceived clears that state when a VLPOK or VLAOK reply arrives, then refreshes the list
 * or leaves the screen. The mode field picks which adapter the single ListView shows and which
 * prefix each command uses, and selectedTheme holds the chosen row, with 0 meaning the placeholder
 * row. On open it reads the saved model number, which hides the bar previews for two models, and
 * sends RHV, whose VHV reply can raise a read-only prompt.
 */
package com.bralavex.motorcycle.fragments.setup.lighting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.bralavex.motorcycle.MainActivity;
import com.bralavex.motorcycle.R;
import com.bralavex.motorcycle.comm.Dakota;
import com.bralavex.motorcycle.fragments.BaseFragment;

import fr.arnaudguyon.smartfontslib.FontButton;
import fr.arnaudguyon.smartfontslib.FontTextView;

public class LightingThemeFragment extends BaseFragment {

    /**
     * Colors are "#rrggbb" strings; each is turned into an int by Color.parseColor in getView at
     * the moment a row is drawn.
     */
    final String OFF =           "#000000";
    final String KEYLIME =       "#c0ff00";
    final String KRYPTONITE =    "#18ff18";
    final String COOLANT =       "#00e000";
    final String SAGE =          "#a0ffa0";
    final String GREENFLAG =     "#00ff78";
    final String MINTYFRESH =    "#00ffd0";
    final String TURQUOISE =     "#00ffe0";
    final String CLEARVIEW =     "#88ffff";
    final String ROADTRIP =      "#00a0ff";
    final String QUENCHED =      "#005cff";
    final String DENIMJACKET =   "#0000ff";
    final String NIGHTFALL =     "#c0c0ff";
    final String AMETHYST =      "#787cff";
    final String GARNETPINK =    "#a000ff";
    final String CANDYSTORE =    "#ff20ff";
    final String PINKSLIP =      "#ffa4ff";
    final String SALMON =        "#ffa0a0";
    final String GRENADINE =     "#ff8ca0";
    final String FADEDRED =      "#ff5c58";
    final String REDANODIZE =    "#ff0068";
    final String REDLIGHTED =    "#ff0000";
    final String GRAPEFRUIT =    "#ff3c00";
    final String TROPHYGOLD =    "#ff7800";
    final String TRAFFICCONE =   "#ffa400";
    final String STAGED =        "#ffe400";
    final String SHIFT =         "#ffff00";
    final String LOGBOOK =       "#ffff78";
    final String CANDLELIGHT =   "#f0dca8";
    final String BARNFIND =      "#f0cc78";
    final String COOLWHITE =     "#f0f0ff";
    final String WARMWHITE =     "#ffd0b0";
    final String WHITE =         "#ffffff";
    final String BRIGHT =        "#f3f3f3";

    /**
     * Row of "bright" in solidColorThemes; getView draws the inverted display images for that row.
     */
    private int brightIndex = 33;
    /**
     * Starts as presetColors to match presetsAdapter, which onCreateView attaches first.
     */
    private Mode mode = Mode.presetColors;
    /**
     * Replaced in onCreateView by the stored modelNum, or "DEFAULT" when none is stored; getView
     * compares it against two model numbers.
     */
    private String model = "MLX-XXXX";
    private FontButton solidsButton;
    private FontButton presetsButton;
    /**
     * Row in whichever list is showing; 0 is the placeholder row and means no pending choice, so
     * Apply and the back prompt both skip saving.
     */
    private int selectedTheme = 0;
    /**
     * Set when a save command goes out; only while it is true does a VLPOK or VLAOK reply show
     * "Saved" and reset the screen.
     */
    protected boolean saving = false;
    /**
     * Set only by the Yes branch of the back prompt, so the save reply pops the fragment instead
     * of calling resetView.
     */
    protected boolean saveBeforeExit = false;

    /**
     * Both adapters are built once in onCreateView and swapped on the one ListView by resetView.
     */
    private ListAdapter solidsAdapter;

    private ListAdapter presetsAdapter;

    private ListView listView;

    private enum Mode {
        presetColors, solidsColors
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // The model read here is fixed for the adapters' lifetime, so getView's bar visibility
        // choice is the same for every row.
        SharedPreferences pref = MainActivity.instance.getPreferences(Context.MODE_PRIVATE);
        model = pref.getString("modelNum", "DEFAULT");
        // The reply arrives in messageReceived with code VHV, where a value of "R" puts up the
        // read-only prompt.
        Dakota.getInstance().sendMessage("RHV");
        try {
            // Blocks whichever thread runs onCreateView for 100 ms before the layout is inflated;
            // an interruption is only logged and the view is still built.
            Thread.sleep(100,0);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        final View root = inflater.inflate(R.layout.lighting_theme_fragment, container, false);

        presetsButton = root.findViewById(R.id.presets);
        presetsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching lists drops any pending row, so the row numbering of one list is never
                // applied to the other.
                mode = Mode.presetColors;
                selectedTheme = 0;
                resetView();
                clearButtons();
                // Runs after clearButtons so that only the pressed button keeps a background.
                presetsButton.setBackgroundResource(R.drawable.button_background);
            }
        });

        solidsButton = root.findViewById(R.id.solids);
        solidsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mode = Mode.solidsColors;
                selectedTheme = 0;
                resetView();
                clearButtons();
                solidsButton.setBackgroundResource(R.drawable.button_background);
            }
        });

        FontButton applyChangesButton = root.findViewById(R.id.applyChanges);
        applyChangesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Row 0 is the placeholder, so pressing Apply with nothing chosen sends nothing.
                if (selectedTheme > 0) {
                    showMessage("Saving to instrument");
                    saving = true;
                    if (mode == Mode.presetColors) {
                        // Preset rows are shifted down by one: row 1, "factory", is sent as
                        // zeroPad(0, 2) after the SLP prefix.
                        Dakota.getInstance().sendMessage("SLP" + zeroPad(selectedTheme-1,2));
                    } else if (mode == Mode.solidsColors) {
                        // Solid rows are sent unshifted: row 1, "key lime", is sent as zeroPad(1,
                        // 2) after the SLA prefix.
                        Dakota.getInstance().sendMessage("SLA" + zeroPad(selectedTheme,2));
                    }
                }
            }
        });

        listView = root.findViewById(R.id.list_view);

        // Both arrays start with a placeholder theme, so list position and selectedTheme line up
        // with the array index.
        presetsAdapter = new ListAdapter(getContext(), themes);
        solidsAdapter = new ListAdapter(getContext(), solidColorThemes);
        listView.setAdapter(presetsAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // notifyDataSetChanged below makes getView redraw, which moves the green
                // background onto this row.
                selectedTheme = position;
                if (mode == Mode.presetColors) {
                    presetsAdapter.notifyDataSetChanged();
                    if (selectedTheme == 0) {
                        // Tapping the placeholder row sends "99" after the prefix in place of a
                        // theme index.
                        Dakota.getInstance().sendMessage("DLP" + "99");
                    } else {
                        // Same shift as the save command, so a preview and a save of one row carry
                        // the same index.
                        Dakota.getInstance().sendMessage("DLP" + zeroPad(selectedTheme-1, 2));
                    }
                } else if (mode == Mode.solidsColors) {
                    solidsAdapter.notifyDataSetChanged();
                    if (selectedTheme == 0) {
                        Dakota.getInstance().sendMessage("DLA" + "99");
                    } else {
                        Dakota.getInstance().sendMessage("DLA" + zeroPad(selectedTheme, 2));
                    }
                }
            }
        });

        ImageButton backButton = root.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a pending row triggers the prompt; with none chosen, back leaves at once.
                if (selectedTheme > 0) {
                    showYesNoCancelPrompt("Unsaved theme changes. Save to instrument?", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (mode == Mode.presetColors) {
                                Dakota.getInstance().sendMessage("SLP" + zeroPad(selectedTheme - 1, 2));
                            } else if (mode == Mode.solidsColors) {
                                Dakota.getInstance().sendMessage("SLA" + zeroPad(selectedTheme, 2));
                            }
                            // The screen stays open until the save reply arrives; messageReceived
                            // then pops because saveBeforeExit is set.
                            saving = true;
                            saveBeforeExit = true;

                        }
                    }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The No choice leaves without sending anything, so the pending
                                // row is dropped.
                                MainActivity.instance.pop();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                /* Cancel. */}
                        });
                } else {
                         MainActivity.instance.pop();
                }
            }
        });
        return root;
    }

    /**
     * Attaches the adapter for the current mode and scrolls to selectedTheme. It is called when
     * the list is switched and after a confirmed save, both times with selectedTheme already 0.
     */
    private void resetView() {
        switch (mode) {
            case presetColors:
                listView.setAdapter(presetsAdapter);
                presetsAdapter.notifyDataSetChanged();
                // With no row chosen, the "99" command goes out with the other list's prefix: DLA
                // while presets are showing and DLP while solids are showing.
                if (selectedTheme == 0) {
                    Dakota.getInstance().sendMessage("DLA" + "99");
                }
                break;
            case solidsColors:
                listView.setAdapter(solidsAdapter);
                solidsAdapter.notifyDataSetChanged();
                if (selectedTheme == 0) {
                    Dakota.getInstance().sendMessage("DLP" + "99");
                }
                break;
        }
        // Scrolls so the row at selectedTheme is at the top; after a switch or a save this is row
        // 0.
        listView.setSelection(selectedTheme);
    }

    private void clearButtons() {
        // Both buttons are cleared so the caller can highlight exactly one.
        presetsButton.setBackground(null);
        solidsButton.setBackground(null);
    }

    /**
     * The constructor arguments are name, barGauge, barWarn, displayGauge, displayLabel and
     * displayMessege. Row 0 is all null and is drawn with the current-theme layout, so its nulls
     * never reach Color.parseColor. There are 14 rows, and row n is sent to the instrument as n-1.
     */
    private final Theme[] themes = {
            new Theme(null, null, null, null, null, null),
            new Theme("factory", TRAFFICCONE, REDLIGHTED, WHITE, CANDLELIGHT, REDLIGHTED),
            new Theme("white hot", WHITE, SHIFT, REDLIGHTED, GRAPEFRUIT,WHITE),
            new Theme("ice white", COOLWHITE, REDLIGHTED, DENIMJACKET, ROADTRIP,COOLWHITE),
            new Theme("incandescent", CANDLELIGHT, WHITE, GRAPEFRUIT, TRAFFICCONE, CANDLELIGHT),
            new Theme("yellow flare", SHIFT, DENIMJACKET, REDLIGHTED, GRAPEFRUIT, SHIFT),
            new Theme("mint green", SAGE, REDLIGHTED, GRAPEFRUIT, TRAFFICCONE, SAGE),
            new Theme("emerald", COOLANT, SHIFT, GRAPEFRUIT, TROPHYGOLD, COOLANT),
            new Theme("wild aqua", TURQUOISE, WHITE, TRAFFICCONE, TRAFFICCONE, TURQUOISE),
            new Theme("ice & fire", DENIMJACKET, TURQUOISE, REDLIGHTED, COOLWHITE, DENIMJACKET),
            new Theme("steel blue", DENIMJACKET, TURQUOISE, CLEARVIEW, COOLWHITE, DENIMJACKET),
            new Theme("vivid orchid", GARNETPINK, WHITE, DENIMJACKET, CANDYSTORE, NIGHTFALL),
            new Theme("wild rose", SALMON, CANDYSTORE, COOLWHITE, COOLWHITE, SALMON),
            new Theme("fire & ice", REDLIGHTED, SHIFT, COOLWHITE, COOLWHITE, REDLIGHTED)
    };

    /**
     * There are 34 rows: the placeholder, then 33 single-color themes sent under their own row
     * number. The last one, "bright", sits at row 33, which is brightIndex.
     */
    private final Theme[] solidColorThemes = {
            new Theme(null, null, null, null, null, null),
            new Theme("key lime", KEYLIME, KEYLIME, KEYLIME, KEYLIME, KEYLIME),
            new Theme("kryptonite",KRYPTONITE, KRYPTONITE, KRYPTONITE, KRYPTONITE, KRYPTONITE),
            new Theme("coolant", COOLANT, COOLANT, COOLANT, COOLANT, COOLANT),
            new Theme("sage", SAGE, SAGE, SAGE, SAGE, SAGE),
            new Theme("green flag", GREENFLAG, GREENFLAG, GREENFLAG, GREENFLAG, GREENFLAG),
            new Theme("minty fresh", MINTYFRESH, MINTYFRESH, MINTYFRESH, MINTYFRESH, MINTYFRESH),
            new Theme("turquoise", TURQUOISE, TURQUOISE, TURQUOISE, TURQUOISE, TURQUOISE),
            new Theme("clear view", CLEARVIEW, CLEARVIEW, CLEARVIEW, CLEARVIEW, CLEARVIEW),
            new Theme("road trip", ROADTRIP, ROADTRIP, ROADTRIP, ROADTRIP,ROADTRIP),
            new Theme("quenched", QUENCHED, QUENCHED, QUENCHED, QUENCHED, QUENCHED),
            new Theme("denim jacket", DENIMJACKET, DENIMJACKET, DENIMJACKET, DENIMJACKET, DENIMJACKET),
            new Theme("night fall", NIGHTFALL, NIGHTFALL, NIGHTFALL, NIGHTFALL, NIGHTFALL),
            new Theme("amethyst", AMETHYST, AMETHYST, AMETHYST, AMETHYST,AMETHYST),
            new Theme("garnet pink", GARNETPINK, GARNETPINK, GARNETPINK, GARNETPINK,GARNETPINK),
            new Theme("candy store", CANDYSTORE, CANDYSTORE, CANDYSTORE, CANDYSTORE, CANDYSTORE),
            new Theme("pink slip", PINKSLIP, PINKSLIP, PINKSLIP, PINKSLIP, PINKSLIP),
            new Theme("salmon", SALMON, SALMON, SALMON, SALMON, SALMON),
            new Theme("grenadine", GRENADINE, GRENADINE, GRENADINE, GRENADINE, GRENADINE),
            new Theme("faded red", FADEDRED, FADEDRED, FADEDRED, FADEDRED, FADEDRED),
            new Theme("red anodize", REDANODIZE, REDANODIZE, REDANODIZE, REDANODIZE,REDANODIZE),
            new Theme("red lighted", REDLIGHTED, REDLIGHTED, REDLIGHTED, REDLIGHTED,REDLIGHTED),
            new Theme("grapefruit", GRAPEFRUIT, GRAPEFRUIT, GRAPEFRUIT, GRAPEFRUIT, GRAPEFRUIT),
            new Theme("trophy gold", TROPHYGOLD, TROPHYGOLD, TROPHYGOLD, TROPHYGOLD, TROPHYGOLD),
            new Theme("traffic cone", TRAFFICCONE, TRAFFICCONE, TRAFFICCONE, TRAFFICCONE, TRAFFICCONE),
            new Theme("staged", STAGED, STAGED, STAGED, STAGED, STAGED),
            new Theme("shift", SHIFT, SHIFT, SHIFT, SHIFT, SHIFT),
            new Theme("log book", LOGBOOK, LOGBOOK, LOGBOOK, LOGBOOK, LOGBOOK),
            new Theme("candle light", CANDLELIGHT, CANDLELIGHT, CANDLELIGHT, CANDLELIGHT, CANDLELIGHT),
            new Theme("barn find", BARNFIND, BARNFIND, BARNFIND, BARNFIND, BARNFIND),
            new Theme("cool white", COOLWHITE, COOLWHITE, COOLWHITE, COOLWHITE, COOLWHITE),
            new Theme("warm white", WARMWHITE, WARMWHITE, WARMWHITE, WARMWHITE, WARMWHITE),
            new Theme("white", WHITE, WHITE, WHITE, WHITE, WHITE),
            new Theme("bright", BRIGHT, BRIGHT, BRIGHT, BRIGHT, BRIGHT)
    };

    /**
     * One theme's colors as hex strings, one for each preview image in a row.
     */
    private class Theme {
        public String name;
        public String barGauge;
        public String barWarn;
        public String displayGauge;
        public String displayLabel;
        public String displayMessege;

        public Theme(
                String name,
                String barGauge,
                String barWarn,
                String displayGauge,
                String displayLabel,
                String displayMessege) {
            this.name = name;
            this.barGauge = barGauge;
            this.barWarn = barWarn;
            this.displayGauge = displayGauge;
            this.displayLabel = displayLabel;
            this.displayMessege = displayMessege;
        }
    }

    /**
     * Passes 0 as the layout resource because getView inflates its own layouts.
     */
    public class ListAdapter extends ArrayAdapter<Theme> {
        public ListAdapter(Context context, Theme[] themes) {
            super(context, 0, themes);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

            // The adapter does not declare separate view types, so a recycled view may be the
            // other layout. A view that has barWarn is taken to be a theme row and is replaced
            // with the current-theme layout.
            if (position == 0) {
                if (convertView != null) {
                    if (convertView.findViewById(R.id.barWarn) != null) {
                        convertView = LayoutInflater.from(getContext()).inflate(R.layout.lighting_theme_item_current, parent, false);
                    }
                } else {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.lighting_theme_item_current, parent, false);
                }
            } else {
                // Rows from 1 up always hold a theme with all six colors set, so the parseColor
                // calls below get real strings.
                Theme theme = getItem(position);

                if (convertView != null) {
                    // The reverse check: a recycled current-theme view has no barWarn, so a theme
                    // row layout is inflated in its place.
                    if (convertView.findViewById(R.id.barWarn) == null) {
                        convertView = LayoutInflater.from(getContext()).inflate(R.layout.lighting_theme_item, parent, false);
                    }
                } else {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.lighting_theme_item, parent, false);
                }

                FontTextView name = convertView.findViewById(R.id.currentSavedTheme);
                name.setText(theme.name);
                // The theme name is tinted with the same color as the message preview.
                name.setTextColor(Color.parseColor(theme.displayMessege));

                ImageView barGauge = convertView.findViewById(R.id.barGauge);
                ImageView barWarn = convertView.findViewById(R.id.barWarn);
                ImageView displayGauge = convertView.findViewById(R.id.displayGauge);
                ImageView displayLabel = convertView.findViewById(R.id.displayLabel);
                ImageView displayMessage = convertView.findViewById(R.id.displayMessages);

                // The same brightIndex is used by both adapters. The preset list has only 14 rows,
                // so only "bright" in the solid list gets the inverted images, and every other row
                // resets them.
                if (position == brightIndex) {
                    displayGauge.setImageResource(R.drawable.cycle_display_gauge_inverted);
                    displayLabel.setImageResource(R.drawable.cycle_display_label_inverted);
                    displayMessage.setImageResource(R.drawable.cycle_display_message_inverted);
                } else {
                    displayGauge.setImageResource(R.drawable.cycle_display_gauge);
                    displayLabel.setImageResource(R.drawable.cycle_display_label);
                    displayMessage.setImageResource(R.drawable.cycle_display_message);
                }

                // For these two model numbers the bar previews are hidden and their colors are
                // never parsed; every other model, including "DEFAULT", shows them tinted.
                if (model.equals("MLX-8604") || model.equals("MLX-8696")) {
                    barGauge.setVisibility(View.INVISIBLE);
                    barWarn.setVisibility(View.INVISIBLE);
                } else {
                    barGauge.setColorFilter(Color.parseColor(theme.barGauge));
                    barWarn.setColorFilter(Color.parseColor(theme.barWarn));
                }
                displayGauge.setColorFilter(Color.parseColor(theme.displayGauge));
                displayLabel.setColorFilter(Color.parseColor(theme.displayLabel));
                displayMessage.setColorFilter(Color.parseColor(theme.displayMessege));
            }
            // Row 0 also gets this background, so the placeholder turns green while it is the
            // selected row, as after a switch or a save.
            convertView.setBackgroundColor(Color.parseColor(position == selectedTheme ? "#44FD46" : "#000000"));
            return convertView;
        }
    }


    @Override
    public boolean sendDemoOffOnBack() {
        // Returns true on every call, whatever state the screen is in.
        return true;
    }

    @Override
    public void messageReceived(final String message, final String code, final String value) {
        super.messageReceived(message, code, value);

        // Replies are handled on the main thread, because the branches below touch views, dialogs
        // and the shared fields.
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {

                if (code.equals("VHV")) {
                    // A second post queues this work behind anything already waiting on the main
                    // thread before the progress indicator is hidden.
                    mainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            // Any value other than "R" only hides the progress indicator.
                            if (value.equals("R")) {
                                showPrompt("READ ONLY MODE: TO MODIFY SETTINGS, ENTER SYSTEM SETUP BEFORE ACCESSING SETUP THROUGH THE APP.", "OK", null, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // OK leaves the whole setup stack, not just this screen.
                                        MainActivity.instance.popAll();
                                    }
                                }, null);
                            }
                        }
                    });
                } else if (message.equals("VLPOK")||message.equals("VLAOK")) {
                    // A reply that arrives when no save is pending is ignored.
                    if (saving) {
                        showMessage("Saved");
                        saving = false;
                        // The row is cleared right away, so a second Apply during the 500 ms wait
                        // sends nothing.
                        selectedTheme = 0;
                        // Waits 500 ms before leaving or redrawing, the same delay in both cases.
                        mainThreadHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (saveBeforeExit) {
                                    MainActivity.instance.pop();
                                } else {
                                    // With selectedTheme now 0, resetView redraws without the
                                    // highlight and sends the "99" command for the list that is
                                    // not showing.
                                    resetView();
                                }
                            }
                        },500);
                    }
                }
            }
        });
    }

}
