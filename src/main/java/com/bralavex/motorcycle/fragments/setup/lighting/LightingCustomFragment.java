/*
 * Lets the user pick a colour for each of five instrument lighting zones (bar gauge, bar warning,
 * display gauge, display label, display message) from snapping scroll lists. Each choice is
 * previewed on tinted images and sent to the instrument as a demo message through Dakota. On first
 * start it reads the five current values with a chain of R requests, where each V reply selects
 * its list and asks for the next zone. Saving runs the same kind of chain with S commands until
 * the VLM reply ends it. The populating and applyingChanges flags decide how messageReceived reads
 * a reply, and colorChanges tracks edits not yet saved for the back button.
 */
package com.bralavex.motorcycle.fragments.setup.lighting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.bralavex.motorcycle.MainActivity;
import com.bralavex.motorcycle.R;
import com.bralavex.motorcycle.comm.Dakota;
import com.bralavex.motorcycle.fragments.BaseFragment;
import com.bralavex.motorcycle.util;

import fr.arnaudguyon.smartfontslib.FontButton;
import fr.arnaudguyon.smartfontslib.FontTextView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LightingCustomFragment extends BaseFragment {
    private final Logger logger = LoggerFactory.getLogger(this.getClass().getSimpleName());
    /**
     * True from the RLB request in start until the VLM reply; while set, V replies are read as the
     * instrument's current values and select list rows.
     */
    private boolean populating;
    /**
     * True from the SLB command until the VLM reply; messageReceived checks it before populating,
     * so replies during a save are never shown as read values.
     */
    private boolean applyingChanges;
    /**
     * Added to a list index to form the instrument value and subtracted when reading one back:
     * list index 0 travels as 1.
     */
    private static int PROTOCOL_OFFSET = 1;
    /**
     * Inflated once and returned by every later onCreateView call, so the wired lists and their
     * positions are kept rather than rebuilt.
     */
    private View root;
    /**
     * One selector per zone; each owns its list, adapter, gesture state and selected index.
     */
    colorSelector barGauge = new colorSelector();
    colorSelector barWarn = new colorSelector();
    colorSelector displayGauge = new colorSelector();
    colorSelector displayLabel = new colorSelector();
    colorSelector displayMessage = new colorSelector();
    /**
     * A display zone whose selected index equals its value here gets the inverted drawable in
     * updatePreview instead of the normal one.
     */
    private int displayGaugeInvertIndex = 32, displayLabelInvertIndex = 32, displayMessageInvertIndex = 32;
    /**
     * Row height in pixels that HandleScrolling snaps to; set from 40 dp in onCreateView and 0
     * before that.
     */
    private int itemHeight = 0;
    private enum selectorType{barGauge, barWarn, displayGauge, displayLabel, displayMessage}
    /**
     * loadSave marks a trip to the user themes screen so the next start skips the instrument read;
     * firstLoad limits that read to the first start.
     */
    private boolean loadSave = false, firstLoad = true;
    /**
     * delayedBackButton makes a finished save pop the screen instead of showing Saved;
     * colorChanges marks selections not yet written to the instrument.
     */
    private boolean delayedBackButton = false, colorChanges = false;

    ImageView barGaugeImg, barWarnImg, displayGaugeImg, displayLabelImg, displayMessageImg;

    /**
     * Converts density-independent pixels to pixels for the current screen, truncating any
     * fraction through the int cast.
     */
    private int dp2px(int dp)
    {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A later call returns the cached root unchanged, so the listeners below are attached only
        // once.
        if(this.root != null){
            return this.root;
        }else{
            logger.debug("onCreateView");
            this.root = inflater.inflate(R.layout.lighting_custom_fragment, container, false);
            itemHeight = dp2px(40);
            barGaugeImg = this.root.findViewById(R.id.barGauge);
            barWarnImg = this.root.findViewById(R.id.barWarn);
            displayGaugeImg = this.root.findViewById(R.id.displayGauge);
            displayLabelImg = this.root.findViewById(R.id.displayLabel);
            displayMessageImg = this.root.findViewById(R.id.displayMessages);

            // All five selectors are wired the same way: the list gets an adapter over the zone's
            // colour names, plus a touch listener and a scroll listener that pass this selector to
            // the shared handlers.
            barGauge.type = selectorType.barGauge;
            barGauge.listView = this.root.findViewById(R.id.list_view_bar_gauge);
            barGauge.adapter = new ListAdapter(barGaugeColors);
            barGauge.listView.setAdapter(barGauge.adapter);
            barGauge.listView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    onTouchHandler(barGauge, event.getAction());
                    // Returning false leaves the event to the list so it still scrolls; the
                    // handler only watches the gesture.
                    return false;
                }
            });
            barGauge.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    onScrollHandler(barGauge, view, scrollState);
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }
            });

            barWarn.type = selectorType.barWarn;
            barWarn.listView = this.root.findViewById(R.id.list_view_bar_warn);
            barWarn.adapter = new ListAdapter(barWarnColors);
            barWarn.listView.setAdapter(barWarn.adapter);
            barWarn.listView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    onTouchHandler(barWarn, event.getAction());
                    return false;
                }
            });
            barWarn.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    onScrollHandler(barWarn, view, scrollState);
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }
            });

            displayGauge.type = selectorType.displayGauge;
            displayGauge.listView = this.root.findViewById(R.id.list_view_display_gauge);
            displayGauge.adapter = new ListAdapter(displayGaugeColors);
            displayGauge.listView.setAdapter(displayGauge.adapter);
            displayGauge.listView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    onTouchHandler(displayGauge, event.getAction());
                    return false;
                }
            });
            displayGauge.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    onScrollHandler(displayGauge, view, scrollState);
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }
            });

            displayLabel.type = selectorType.displayLabel;
            displayLabel.listView = this.root.findViewById(R.id.list_view_display_label);
            displayLabel.adapter = new ListAdapter(displayLabelColors);
            displayLabel.listView.setAdapter(displayLabel.adapter);
            displayLabel.listView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    onTouchHandler(displayLabel, event.getAction());
                    return false;
                }
            });

            displayLabel.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    onScrollHandler(displayLabel, view, scrollState);
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }
            });

            displayMessage.type = selectorType.displayMessage;
            displayMessage.listView = this.root.findViewById(R.id.list_view_display_message);
            displayMessage.adapter = new ListAdapter(displayMessageColors);
            displayMessage.listView.setAdapter(displayMessage.adapter);
            displayMessage.listView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    onTouchHandler(displayMessage, event.getAction());
                    return false;
                }
            });

            displayMessage.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    onScrollHandler(displayMessage, view, scrollState);
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }
            });

            FontButton applyChanges = this.root.findViewById(R.id.applyChangesToInstrument);
            applyChanges.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only starts the save; it finishes when the VLM reply reaches
                    // messageReceived.
                    applySettingsToInstrument();
                }
            });

            FontButton custom = this.root.findViewById(R.id.custom_user_themes);
            custom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before the push so the start call on return skips the instrument read
                    // and keeps the current or loaded selections.
                    loadSave = true;
                    LightingCustomerUserThemesFragment frag = new LightingCustomerUserThemesFragment();
                    // The themes screen receives list indices, not instrument values.
                    frag.barGauge = barGauge.selColor;
                    frag.barWarn = barWarn.selColor;
                    frag.displayGauge = displayGauge.selColor;
                    frag.displayLabel = displayLabel.selColor;
                    frag.displayMessage = displayMessage.selColor;
                    frag.listener = new LightingCustomerUserThemesFragment.Listener() {
                        @Override
                        public void loaded(final int barGauge, final int barWarn, final int displayGauge, final int displayLabel, final int displayMessage) {
                            // Runs 600 ms after the themes screen reports. It moves all five
                            // lists, refreshes the preview, sends all five demos, and marks the
                            // result as unsaved.
                            mainThreadHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setBarGauge(barGauge);
                                    setBarWarn(barWarn);
                                    setDisplayGauge(displayGauge);
                                    setDisplayLabel(displayLabel);
                                    setDisplayMessage(displayMessage);
                                    updatePreview();
                                    sendBarGaugeDemo(barGauge);
                                    sendBarWarnDemo(barWarn);
                                    sendDisplayGaugeDemo(displayGauge);
                                    sendDisplayLabelDemo(displayLabel);
                                    sendDisplayMessageDemo(displayMessage);
                                    colorChanges = true;
                                }
                            }, 600L);
                        }
                    };
                    push(frag);
                }
            });

            ImageButton back = this.root.findViewById(R.id.back);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(colorChanges){
                        // Yes saves and lets the VLM reply pop the screen; No pops without saving;
                        // Cancel only closes the prompt.
                        showYesNoCancelPrompt("Unsaved color changes. Save to instrument?", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                delayedBackButton = true;
                                applySettingsToInstrument();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                MainActivity.instance.pop();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });
                    }else{
                        MainActivity.instance.pop();
                    }
                }
            });

            // Reloads each zone's colour names into its adapter before the view is returned.
            updateAdapters();
            return this.root;
        }
    }

    /**
     * Snaps the list so a whole row sits at the top and returns that row's position as the colour
     * index. The adapter pads two blank rows before the names, so when position p is at the top,
     * the row two below it shows colors[p].
     */
    private int HandleScrolling(ListView lv){
        int first = lv.getFirstVisiblePosition();
        View v = lv.getChildAt(0);
        // With no child laid out there is nothing to snap, and the first visible position is
        // returned unchanged.
        if (v == null){
            return first;
        }
        int top = v.getTop();
        // A top of zero is already aligned and needs no scroll.
        if(top < 0) {
            //within half itemHeight range we'll scroll back
            if ((top > ((-itemHeight) / 2))) {
                // top is negative, so this scrolls back by the hidden part. With itemHeight 100
                // and top -30, -30 > -50, so the list scrolls by -30 and first is unchanged.
                lv.scrollBy(0, top);
            } else {
                // Past half a row the list moves on to the next row. With itemHeight 100 and top
                // -70 it scrolls by 30, and first becomes first + 1 unless first is already the
                // last colour index.
                lv.scrollBy(0, itemHeight + top);
                ListAdapter adpt = (ListAdapter) lv.getAdapter();
                if (first < (adpt.colors.length - 1)) {
                    ++first;
                }
            }
        }
        return first;
    }

    /**
     * Routes the chosen index to the demo sender of the selector's zone.
     */
    private void sendDemo(colorSelector selector, int index){
        if (selector.type == selectorType.barGauge) {
            sendBarGaugeDemo(index);
        } else if (selector.type == selectorType.barWarn) {
            sendBarWarnDemo(index);
        } else if (selector.type == selectorType.displayGauge) {
            sendDisplayGaugeDemo(index);
        } else if (selector.type == selectorType.displayLabel) {
            sendDisplayLabelDemo(index);
        } else if (selector.type == selectorType.displayMessage) {
            sendDisplayMessageDemo(index);
        }
    }

    /**
     * Shared by touch and scroll handling: touchOn and scrollOn arm a selector, and only the
     * matching end event commits its choice.
     */
    public enum scrollTouchState{touchOn, touchOff, scrollOn, scrollOff};

    /**
     * ACTION_DOWN arms touchOn and ACTION_UP commits a plain tap. A drag makes the scroll listener
     * replace touchOn with scrollOn, so ACTION_UP after a drag does nothing and the commit waits
     * for the list to go idle. Other actions are ignored.
     */
    private void onTouchHandler(colorSelector selector, int eventAction){
        if(eventAction == MotionEvent.ACTION_UP){
            logger.debug("onTouch = ACTION_UP");
            if(selector.state == scrollTouchState.touchOn){
                int first = HandleScrolling(selector.listView);
                // The snapped top position becomes the selected index; the name at that index is
                // colors[first], the same value getItem(first + 2) logs.
                selector.selColor = first;
                updatePreview();
                logger.debug("selector setOnTouchListener: {} - {}", first, selector.adapter.getItem(first+2));
                sendDemo(selector, first);
                // Disarming stops a later ACTION_UP without a new ACTION_DOWN from committing
                // again.
                selector.state = scrollTouchState.touchOff;
                colorChanges = true;
            }
        }else if(eventAction == MotionEvent.ACTION_DOWN){
            selector.state = scrollTouchState.touchOn;
        }
    }

    /**
     * Any scroll state other than idle, touch scroll or fling, arms scrollOn. The next idle state
     * snaps, commits and disarms, so one gesture yields one selection and one demo message. An
     * idle state that was not armed changes nothing.
     */
    private void onScrollHandler(colorSelector selector, AbsListView view, int scrollState){
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if(selector.state == scrollTouchState.scrollOn) {
                logger.debug("onScrollStateChanged selector == SCROLL_STATE_IDLE");
                int first = HandleScrolling(selector.listView);
                selector.selColor = first;
                updatePreview();
                logger.debug("selector:onScrollStateChanged {} - {}", first, selector.adapter.getItem(first+2));
                sendDemo(selector, first);
                selector.state = scrollTouchState.scrollOff;
                colorChanges = true;
            }
        }else{
            logger.debug("onScrollStateChanged == SCROLL_STATE_TOUCH_SCROLL");
            selector.state = scrollTouchState.scrollOn;
        }
    }

    @Override
    public boolean sendDemoOffOnBack() {
        return true;
    }

    @Override
    protected void start() {
        logger.debug("start");
        if(loadSave) {
            loadSave = false;
        } else if(firstLoad) {
            firstLoad = false;
            populating = true;
            Dakota.getInstance().sendMessage("RLB");
        }
    }

    /**
     * Starts the save chain with the bar gauge. Each V reply in messageReceived sends the next
     * zone, in the order bar warn, display gauge, display label, display message. For a bar gauge
     * selColor of 4, zeroPad receives 5.
     */
    private void applySettingsToInstrument(){
        showMessage("Saving to instrument");
        applyingChanges = true;
        Dakota.getInstance().sendMessage("SLB" + zeroPad(barGauge.selColor+PROTOCOL_OFFSET, 2));
    }

    /**
     * Feeds one colour list, with two blank rows before and after the names, so each name sits two
     * rows below the position HandleScrolling returns.
     */
    public class ListAdapter extends BaseAdapter {
        private String[] colors;
        private LayoutInflater inflater;

        public ListAdapter(String[] colors) {
            this.colors = colors;
            // Needs the fragment attached to an activity, since the inflater comes from
            // getActivity().
            this.inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Swaps the names and redraws the list; selected indices held by the selector are left as
         * they are.
         */
        public void setColors(String[] colors){
            this.colors = colors;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Colour names plus two padding rows at each end: three names give 7 rows.
            return 4 + colors.length;
        }

        @Override
        public String getItem(int position) {
            // Positions 0 and 1 and the last two return an empty name; with three names, positions
            // 2 to 4 map to colors[0] to colors[2].
            if (position < 2 || (position > (colors.length+1)))
                return "";
            return colors[position - 2];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused and fully restyled below, so nothing from an earlier
            // position is kept.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.lighting_custom_item, parent, false);
            }

            // Background and text colours are looked up by the row's name, padding rows included,
            // and parsed with Color.parseColor.
            convertView.setBackgroundColor(Color.parseColor(backgroundColors.get(getItem(position))));
            FontTextView name = convertView.findViewById(R.id.currentSavedTheme);
            name.setText(getItem(position));
            name.setTextColor(Color.parseColor(foregroundColors.get(getItem(position))));

            return convertView;
        }
    }

    /**
     * Per-zone state: type picks the demo sender, state tracks the gesture in progress, and
     * selColor holds the selected list index, which starts at 0.
     */
    private class colorSelector {
        selectorType type;
        private ListAdapter adapter;
        scrollTouchState state = scrollTouchState.touchOff;
        private ListView listView;
        private int selColor;
    }

    /**
     * Each demo sender shows one zone on the instrument with a D command carrying the list index
     * plus PROTOCOL_OFFSET, so index 0 passes 1 to zeroPad.
     */
    private void sendBarGaugeDemo(int index){
        Dakota.getInstance().sendMessage("DLB" + zeroPad(PROTOCOL_OFFSET+index, 2));
    }

    private void sendBarWarnDemo(int index){
        Dakota.getInstance().sendMessage("DLW" + zeroPad(PROTOCOL_OFFSET+index, 2));
    }

    private void sendDisplayGaugeDemo(int index){
        Dakota.getInstance().sendMessage("DLG" + zeroPad(PROTOCOL_OFFSET+index, 2));
    }

    private void sendDisplayLabelDemo(int index){
        Dakota.getInstance().sendMessage("DLL" + zeroPad(PROTOCOL_OFFSET+index, 2));
    }

    private void sendDisplayMessageDemo(int index){
        Dakota.getInstance().sendMessage("DLM" + zeroPad(PROTOCOL_OFFSET+index, 2));
    }

    /**
     * Refreshes the five preview images. The three display images switch to inverted drawables
     * when their index equals the matching invert index, then every image is tinted with the
     * background colour of its selected name. Nothing happens while the display gauge adapter is
     * unset, as before onCreateView.
     */
    private void updatePreview()
    {
        if(displayGauge.adapter != null){
            if(displayGauge.selColor == displayGaugeInvertIndex){
                displayGaugeImg.setImageResource(R.drawable.cycle_display_gauge_inverted);
            }else{
                displayGaugeImg.setImageResource(R.drawable.cycle_display_gauge);
            }
            if(displayLabel.selColor == displayLabelInvertIndex){
                displayLabelImg.setImageResource(R.drawable.cycle_display_label_inverted);
            }else{
                displayLabelImg.setImageResource(R.drawable.cycle_display_label);
            }
            if(displayMessage.selColor == displayMessageInvertIndex){
                displayMessageImg.setImageResource(R.drawable.cycle_display_message_inverted);
            }else{
                displayMessageImg.setImageResource(R.drawable.cycle_display_message);
            }
            // selColor indexes the adapter's colour array directly, without the two padding rows.
            barGaugeImg.setColorFilter(Color.parseColor(backgroundColors.get(barGauge.adapter.colors[barGauge.selColor])));
            barWarnImg.setColorFilter(Color.parseColor(backgroundColors.get(barWarn.adapter.colors[barWarn.selColor])));
            displayGaugeImg.setColorFilter(Color.parseColor(backgroundColors.get(displayGauge.adapter.colors[displayGauge.selColor])));
            displayLabelImg.setColorFilter(Color.parseColor(backgroundColors.get(displayLabel.adapter.colors[displayLabel.selColor])));
            displayMessageImg.setColorFilter(Color.parseColor(backgroundColors.get(displayMessage.adapter.colors[displayMessage.selColor])));
        }
    }

    private void updateAdapters(){
        barGauge.adapter.setColors(barGaugeColors);
        barWarn.adapter.setColors(barWarnColors);
        displayGauge.adapter.setColors(displayGaugeColors);
        displayLabel.adapter.setColors(displayLabelColors);
        displayMessage.adapter.setColors(displayMessageColors);
    }

    /**
     * Does nothing when the index is already selected. Otherwise scrollTo(0, 0) clears the pixel
     * offset left by HandleScrolling's scrollBy, and setSelectionFromTop puts the row at the top.
     * The same call repeats after 200 ms and reads selColor again then, so a later selection wins.
     */
    private void setBarGauge(final int id){
        if(barGauge.selColor != id){
            logger.debug("setBarGauge {}", id);
            barGauge.selColor = id;
            barGauge.listView.scrollTo(0, 0);
            barGauge.listView.setSelectionFromTop(barGauge.selColor, 0);
            mainThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    barGauge.listView.setSelectionFromTop(barGauge.selColor, 0);
                }
            }, 200L);
        }
    }

    /**
     * Same steps as setBarGauge, for the bar warn list.
     */
    private void setBarWarn(final int id){
        if(barWarn.selColor != id){
            logger.debug("setBarWarn {}", id);
            barWarn.selColor = id;
            barWarn.listView.scrollTo(0, 0);
            barWarn.listView.setSelectionFromTop(barWarn.selColor, 0);
            mainThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    barWarn.listView.setSelectionFromTop(barWarn.selColor, 0);
                }
            }, 200L);
        }
    }

    /**
     * Same steps as setBarGauge, for the display gauge list.
     */
    private void setDisplayGauge(final int id){
        if(displayGauge.selColor != id){
            logger.debug("setDisplayGauge {}", id);
            displayGauge.selColor = id;
            displayGauge.listView.scrollTo(0, 0);
            displayGauge.listView.setSelectionFromTop(displayGauge.selColor, 0);
            mainThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    displayGauge.listView.setSelectionFromTop(displayGauge.selColor, 0);
                }
            }, 200L);
        }
    }

    /**
     * Same steps as setBarGauge, for the display label list.
     */
    private void setDisplayLabel(final int id){
        if(displayLabel.selColor != id){
            logger.debug("setDisplayLabel {}", id);
            displayLabel.selColor = id;
            displayLabel.listView.scrollTo(0, 0);
            displayLabel.listView.setSelectionFromTop(displayLabel.selColor, 0);
            mainThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    displayLabel.listView.setSelectionFromTop(displayLabel.selColor, 0);
                }
            }, 200L);
        }
    }

    /**
     * Same steps as setBarGauge, for the display message list.
     */
    private void setDisplayMessage(final int id){
        if(displayMessage.selColor != id){
            logger.debug("setDisplayMessage {}", id);
            displayMessage.selColor = id;
            displayMessage.listView.scrollTo(0, 0);
            displayMessage.listView.setSelectionFromTop(displayMessage.selColor, 0);
            mainThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    displayMessage.listView.setSelectionFromTop(displayMessage.selColor, 0);
                }
            }, 200L);
        }
    }

    @Override
    public void messageReceived(final String message, final String code, final String value) {
        super.messageReceived(message, code, value);

        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if(applyingChanges){
                    // Each reply to a set command sends the next zone: VLB leads to SLW, VLW to
                    // SLG, VLG to SLL and VLL to SLM.
                    if(code.equals("VLB")){
                        Dakota.getInstance().sendMessage("SLW" + zeroPad(barWarn.selColor+PROTOCOL_OFFSET, 2));
                    }else if(code.equals("VLW")){
                        Dakota.getInstance().sendMessage("SLG" + zeroPad(displayGauge.selColor+PROTOCOL_OFFSET, 2));
                    }else if(code.equals("VLG")){
                        Dakota.getInstance().sendMessage("SLL" + zeroPad(displayLabel.selColor+PROTOCOL_OFFSET, 2));
                    }else if(code.equals("VLL")){
                        Dakota.getInstance().sendMessage("SLM" + zeroPad(displayMessage.selColor+PROTOCOL_OFFSET, 2));
                    }else if(code.equals("VLM")) {
                        // VLM ends the save: both flags clear, then the screen pops after 400 ms
                        // if the save came from the back prompt, and Saved is shown otherwise.
                        applyingChanges = false;
                        colorChanges = false;
                        if(delayedBackButton){
                            mainThreadHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    MainActivity.instance.pop();
                                }
                            }, 400L);
                        } else {
                            showMessage("Saved");
                        }
                    }
                } else if(populating){
                    // An unparsable value leaves val at 0, which fails the range check below and
                    // changes no selection.
                    int val = 0;

                    try {
                        val = util.parseInt(value);
                    }
                    catch(Exception ignored) {}

                    ListView lv = null;
                    String[] colors = null;

                    // Each reply picks its list and colour names and requests the next zone, so
                    // reads go VLB, VLW, VLG, VLL, VLM in turn. VLM ends the read and refreshes
                    // the preview again after 200 ms.
                    if(code.equals("VLB")){
                        lv = barGauge.listView;
                        colors = barGaugeColors;
                        Dakota.getInstance().sendMessage("RLW");
                    }else if(code.equals("VLW")){
                        lv = barWarn.listView;
                        colors = barWarnColors;
                        Dakota.getInstance().sendMessage("RLG");
                    }else if(code.equals("VLG")) {
                        lv = displayGauge.listView;
                        colors = displayGaugeColors;
                        Dakota.getInstance().sendMessage("RLL");
                    }else if(code.equals("VLL")) {
                        lv = displayLabel.listView;
                        colors = displayLabelColors;
                        Dakota.getInstance().sendMessage("RLM");
                    }else if(code.equals("VLM")) {
                        lv = displayMessage.listView;
                        colors = displayMessageColors;
                        populating = false;
                        mainThreadHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                updatePreview();
                            }
                        }, 200L);
                    }

                    // Only the five known codes set lv; other codes fall through without changing
                    // any selection, and so does a value that names no colour of the list.
                    if((lv != null) && (colors != null) && val >= PROTOCOL_OFFSET && val - PROTOCOL_OFFSET < colors.length) {
                        //instrument values are offset from list indices by PROTOCOL_OFFSET
                        val -= PROTOCOL_OFFSET;
                        // val is a list index here: an instrument value of 5 selects index 4 of
                        // the matching list.
                        if(lv == barGauge.listView){
                            setBarGauge(val);
                        }else if(lv == barWarn.listView){
                            setBarWarn(val);
                        }else if(lv == displayGauge.listView){
                            setDisplayGauge(val);
                        }else if(lv == displayLabel.listView){
                            setDisplayLabel(val);
                        }else if(lv == displayMessage.listView){
                            setDisplayMessage(val);
                        }
                        updatePreview();
                    }
                }else if(code.equals("VHV")){
                    mainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            if(value.equals("R")){
                                showPrompt("READ ONLY MODE: TO MODIFY SETTINGS, ENTER SYSTEM SETUP BEFORE ACCESSING SETUP THROUGH THE APP.",
                                        "OK", null, new DialogInterface.OnClickListener() {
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
        });
    }
}
