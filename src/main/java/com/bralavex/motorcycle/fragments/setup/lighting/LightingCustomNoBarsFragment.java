/*
 * Shows a screen with three scrolling colour lists, one each for the display gauge, label and
 * message. The row a list snaps to becomes that area's colour index, which tints a preview image
 * and is sent to the instrument through Dakota as a live demo command. On the first start it reads
 * the three stored colours with a chain of requests (RLG, RLL, RLM), sending each one when
 * messageReceived gets the reply to the one before. Saving runs a similar SLG, SLL, SLM chain, and
 * applyingChanges routes the replies to the save path instead of the read path. Every index is
 * sent plus PROTOCOL_OFFSET and read back minus it, and a pushed user-themes screen can load a
 * saved set of colours.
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

public class LightingCustomNoBarsFragment extends BaseFragment {

    private final Logger logger = LoggerFactory.getLogger(getClass().getSimpleName());

    /**
     * Tags each colorSelector so that sendDemo can choose the demo command for its own area.
     */
    private enum selectorType
    {
        displayGauge,
        displayLabel,
        displayMessage
    }

    /**
     * The touch and scroll handlers of one list share this state. ACTION_DOWN sets touchOn, and
     * any non-idle scroll state overwrites it with scrollOn. A drag therefore finishes in
     * onScrollHandler, and a plain tap finishes in onTouchHandler.
     */
    public enum scrollTouchState
    {
        touchOn,
        touchOff,
        scrollOn,
        scrollOff
    }

    /**
     * Holds one list's state. selColor is an index into the adapter's colors array, counted
     * without the padding rows and without PROTOCOL_OFFSET.
     */
    private class colorSelector
    {
        selectorType type;
        scrollTouchState state = scrollTouchState.touchOff;
        private ListAdapter adapter;
        private ListView listView;
        private int selColor;
    }

    colorSelector displayGauge = new colorSelector();
    colorSelector displayLabel = new colorSelector();
    colorSelector displayMessage = new colorSelector();

    /**
     * Added to every colour index sent to the instrument and subtracted from every value read
     * back, so index 0 travels as 1.
     */
    private static int PROTOCOL_OFFSET = 1;
    /**
     * When a selector's selColor equals its invert index, updatePreview uses the inverted drawable
     * for that area instead of the normal one.
     */
    private int displayGaugeInvertIndex = 32;
    private int displayLabelInvertIndex = 32;
    private int displayMessageInvertIndex = 32;

    /**
     * Row height in pixels, set from 40dp in onCreateView. HandleScrolling assumes every list row
     * is exactly this tall when it snaps.
     */
    private int itemHeight = 0;

    /**
     * Converts dp to pixels for the current display and truncates the result; at density 2.0, an
     * input of 40 returns 80.
     */
    private int dp2px(int dp)
    {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Set from applySettingsToInstrument until the VLM reply arrives. While it is set,
     * messageReceived treats VLG, VLL and VLM as save confirmations.
     */
    private boolean applyingChanges = false;

    private View root;

    // Views
    ImageView displayGaugeImg;
    ImageView displayLabelImg;
    ImageView displayMessageImg;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The inflated view is kept, so coming back from a pushed fragment reuses the same lists,
        // adapters and listeners instead of rebuilding them.
        if (root != null) {
            return root;
        }
        logger.debug("onCreateView");

        root = inflater.inflate(R.layout.lighting_custom_no_bars_fragment, container, false);

        // work out adapter view list item height
        this.itemHeight = dp2px(40);

        displayGaugeImg = root.findViewById(R.id.displayGauge);
        displayLabelImg = root.findViewById(R.id.displayLabel);
        displayMessageImg = root.findViewById(R.id.displayMessages);

        displayGauge.type = selectorType.displayGauge;
        displayGauge.listView = root.findViewById(R.id.list_view_no_bars_display_gauge);
        displayGauge.adapter = new ListAdapter(displayGaugeColors);
        displayGauge.listView.setAdapter(displayGauge.adapter);
        // Returning false leaves the event to the ListView so it still scrolls; the handler only
        // records the gesture state.
        displayGauge.listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onTouchHandler(displayGauge, event.getAction());
                return false;
            }
        });

        // Only state changes are used: the move to idle is where a drag or fling becomes a
        // selection, and onScroll stays empty.
        displayGauge.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                onScrollHandler(displayGauge, view, scrollState);
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {

            }
        });


        displayLabel.type = selectorType.displayLabel;
        displayLabel.listView = root.findViewById(R.id.list_view_no_bars_display_label);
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
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                onScrollHandler(displayLabel, view, scrollState);
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {

            }
        });


        displayMessage.type = selectorType.displayMessage;
        displayMessage.listView = root.findViewById(R.id.list_view_no_bars_display_message);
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
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                onScrollHandler(displayMessage, view, scrollState);
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {

            }
        });

        FontButton applyChangesToInstrumentBtn = root.findViewById(R.id.applyChangesToInstrument);
        applyChangesToInstrumentBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                applySettingsToInstrument();
            }
        });

        FontButton customUserThemes = root.findViewById(R.id.custom_user_themes);
        customUserThemes.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // start() clears this flag on the next call and skips the RLG read for that call.
                loadSave = true;
                LightingCustomerUserThemesFragment frag = new LightingCustomerUserThemesFragment();
                // Bar colours are passed as 0 because this screen has only the three display
                // selectors.
                frag.barGauge = 0;
                frag.barWarn = 0;
                frag.displayGauge = displayGauge.selColor;
                frag.displayLabel = displayLabel.selColor;
                frag.displayMessage = displayMessage.selColor;
                frag.listener = new LightingCustomerUserThemesFragment.Listener() {
                    @Override
                    public void loaded(final int barGauge, final int barWarn, final int displayGauge, final int displayLabel, final int displayMessage)
                    {
                        // wait before selecting the loaded colors in the lists
                        mainThreadHandler.postDelayed(new Runnable() {
                            @Override
                            public void run()
                            {
                                // The setters move each list to its loaded index. The demos then
                                // show those colours on the instrument, and colorChanges makes the
                                // back button offer to save them.
                                setDisplayGauge(displayGauge);
                                setDisplayLabel(displayLabel);
                                setDisplayMessage(displayMessage);
                                updatePreview();

                                sendDisplayGaugeDemo(displayGauge);
                                sendDisplayLabelDemo(displayLabel);
                                sendDisplayMessageDemo(displayMessage);

                                colorChanges = true;

                            }
                        }, 600);
                    }

                };
                push(frag);
            }
        });

        ImageButton backButton = root.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Yes saves and pops after the last save reply, No pops without saving, and Cancel
                // stays on the screen.
                if (colorChanges) {
                    showYesNoCancelPrompt("Unsaved color changes. Save to instrument?",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i)
                                {
                                    delayedBackButton = true;
                                    applySettingsToInstrument();
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i)
                                {
                                    MainActivity.instance.pop();
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i)
                                {
                                }
                            });
                } else {
                    MainActivity.instance.pop();
                }
            }
        });

        // Reassigns each adapter's array and notifies it, so the lists redraw from the current
        // colour arrays.
        updateAdapters();

        return root;
    }


    /**
     * Snaps the list to a whole row and returns the colour index at the selection. If the first
     * child is cut off by less than half a row, the list shifts back by top pixels and first is
     * kept. Otherwise it shifts forward by itemHeight + top and the next row is taken. With
     * itemHeight 80, top -30 keeps first, while top -50 shifts by 30 and returns first + 1.
     * Because of the two padding rows above, row first + 2 shows colors[first].
     */
    private int HandleScrolling(ListView lv)
    {
        int first = lv.getFirstVisiblePosition();
        View v = lv.getChildAt(0);
        if ( v != null)
        {
            int top = v.getTop();
            if (top < 0) {
                if (top > -(this.itemHeight/2)) {
                    lv.scrollBy(0, top);
                } else {
                    lv.scrollBy(0, this.itemHeight + top);
                    ListAdapter adpt = (ListAdapter) lv.getAdapter();
                    // The cap keeps the returned value a valid index into colors.
                    if (first < adpt.colors.length-1) first++;
                }
            }
        }
        return first;
    }

    /**
     * Routes an index to the demo command that matches the selector's type.
     */
    private void sendDemo(colorSelector selector,int index)
    {
        if (selector.type == selectorType.displayGauge) {
            sendDisplayGaugeDemo(index);
        }
        else if (selector.type == selectorType.displayLabel) {
            sendDisplayLabelDemo(index);
        }
        else if (selector.type == selectorType.displayMessage) {
            sendDisplayMessageDemo(index);
        }
    }


    /**
     * Finishes a tap: a DOWN and then an UP with no scrolling in between snaps, selects, previews
     * and demos the colour. If scrolling started, the state is scrollOn and this UP is ignored,
     * leaving onScrollHandler to act once the list is idle.
     */
    private void onTouchHandler(colorSelector selector,int eventAction)
    {
        if (eventAction == MotionEvent.ACTION_UP) {
            logger.debug("onTouch = ACTION_UP");
            if (selector.state == scrollTouchState.touchOn) {
                int first = HandleScrolling(selector.listView);
                selector.selColor = first;
                updatePreview();
                // getItem(first + 2) is the colour name at index first, since the adapter places
                // two padding rows ahead of the colours.
                logger.debug("selector setOnTouchListener: {} - {}", first, selector.adapter.getItem(first + 2));
                sendDemo(selector, first);
                // Resetting the state stops a later UP without a new DOWN from selecting and
                // demoing again.
                selector.state = scrollTouchState.touchOff;
                colorChanges = true;
            }
        }
        else if (eventAction == MotionEvent.ACTION_DOWN) {
            selector.state = scrollTouchState.touchOn;
        }
    }

    /**
     * Any non-idle state marks the selector scrollOn, and the first idle state after that snaps
     * and selects. A fling therefore selects only once it has stopped.
     */
    private void onScrollHandler(colorSelector selector,AbsListView view, int scrollState)
    {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (selector.state == scrollTouchState.scrollOn) {
                logger.debug("onScrollStateChanged selector == SCROLL_STATE_IDLE");
                int first = HandleScrolling(selector.listView);
                selector.selColor = first;
                updatePreview();
                logger.debug("selector:onScrollStateChanged {} - {}", first, selector.adapter.getItem(first + 2));
                sendDemo(selector, first);
                selector.state = scrollTouchState.scrollOff;
                colorChanges = true;
            }
        }
        else
        {
            logger.debug("onScrollStateChanged == SCROLL_STATE_TOUCH_SCROLL");
            selector.state = scrollTouchState.scrollOn;
        }
    }


    @Override
    public boolean sendDemoOffOnBack()
    {
        return true;
    }


    private boolean loadSave = false;
    private boolean firstLoad = true;
    private boolean delayedBackButton = false;
    private boolean colorChanges = false;

    /**
     * The stored colours are read only on the first start, and populating routes the replies. A
     * start that follows the themes screen only clears loadSave.
     */
    @Override
    protected void start()
    {
        logger.debug("start");

        if (loadSave) {
            loadSave = false;
        } else if (firstLoad) {
            firstLoad = false;
            populating = true;
            Dakota.getInstance().sendMessage("RLG");
        }
    }

    /**
     * Starts the save chain with the gauge colour; messageReceived sends SLL on VLG and SLM on
     * VLL. applyingChanges is set before the send so the first reply already goes to the save
     * branch. Example: gauge index 4 is sent as "SLG" + zeroPad(5, 2).
     */
    private void applySettingsToInstrument()
    {
        showMessage("Saving to instrument");
        applyingChanges = true;
        Dakota.getInstance().sendMessage("SLG" + zeroPad((displayGauge.selColor + PROTOCOL_OFFSET), 2));
    }

    /**
     * Sends the demo command for the gauge area. Like the label and message versions below it, it
     * adds PROTOCOL_OFFSET, so index 0 goes out as zeroPad(1, 2).
     */
    private void sendDisplayGaugeDemo( int index)
    {
        Dakota.getInstance().sendMessage("DLG" + zeroPad((index + PROTOCOL_OFFSET), 2));
    }

    private void sendDisplayLabelDemo( int index)
    {
        Dakota.getInstance().sendMessage("DLL" + zeroPad((index + PROTOCOL_OFFSET), 2));
    }

    private void sendDisplayMessageDemo( int index)
    {
        Dakota.getInstance().sendMessage("DLM" + zeroPad((index + PROTOCOL_OFFSET), 2));
    }

    /**
     * Chooses the normal or inverted drawable for each area, then tints it with the background
     * colour of the selected name from backgroundColors. The adapter check skips everything until
     * onCreateView has built the selectors. selColor indexes adapter.colors directly, so it must
     * lie within that array.
     */
    private void updatePreview() {
        if (displayGauge.adapter != null){
            if (displayGauge.selColor == displayGaugeInvertIndex) {
                displayGaugeImg.setImageResource(R.drawable.cycle_display_gauge_inverted);
            } else {
                displayGaugeImg.setImageResource(R.drawable.cycle_display_gauge);
            }
            if (displayLabel.selColor == displayLabelInvertIndex) {
                displayLabelImg.setImageResource(R.drawable.cycle_display_label_inverted);
            } else {
                displayLabelImg.setImageResource(R.drawable.cycle_display_label);
            }
            if (displayMessage.selColor == displayMessageInvertIndex) {
                displayMessageImg.setImageResource(R.drawable.cycle_display_message_inverted);
            } else {
                displayMessageImg.setImageResource(R.drawable.cycle_display_message);
            }

            displayGaugeImg.setColorFilter(Color.parseColor(backgroundColors.get(displayGauge.adapter.colors[displayGauge.selColor])));
            displayLabelImg.setColorFilter(Color.parseColor(backgroundColors.get(displayLabel.adapter.colors[displayLabel.selColor])));
            displayMessageImg.setColorFilter(Color.parseColor(backgroundColors.get(displayMessage.adapter.colors[displayMessage.selColor])));
        }
    }

    private void updateAdapters()
    {
        displayGauge.adapter.setColors(displayGaugeColors);
        displayLabel.adapter.setColors(displayLabelColors);
        displayMessage.adapter.setColors(displayMessageColors);
    }
    /**
     * Makes index id the first visible row of the gauge list, which is the row HandleScrolling
     * reads as the selection. Nothing happens when id is already selected. scrollTo(0,0) removes
     * any pixel offset left by snapping with scrollBy before the list is positioned. The delayed
     * repeat reads selColor when it runs, so a later call wins.
     */
    private void setDisplayGauge(int id){
        if (displayGauge.selColor != id) {
            logger.debug("setDisplayGauge {}", id);
            displayGauge.selColor = id;
            displayGauge.listView.scrollTo(0,0);
            displayGauge.listView.setSelectionFromTop(displayGauge.selColor, 0);

            // select again after a short delay so the list settles on the item
            mainThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    displayGauge.listView.setSelectionFromTop(displayGauge.selColor, 0);
                }
            }, 200);
        }
    }

    /**
     * Same steps as setDisplayGauge, applied to the label list.
     */
    private void setDisplayLabel(int id){
        if (displayLabel.selColor != id) {
            logger.debug("setDisplayLabel {}", id);
            displayLabel.selColor = id;
            displayLabel.listView.scrollTo(0,0);
            displayLabel.listView.setSelectionFromTop(displayLabel.selColor, 0);

            // select again after a short delay so the list settles on the item
            mainThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    displayLabel.listView.setSelectionFromTop(displayLabel.selColor, 0);
                }
            }, 200);
        }
    }

    /**
     * Same steps as setDisplayGauge, applied to the message list.
     */
    private void setDisplayMessage(int id){
        if (displayMessage.selColor != id) {
            logger.debug("setDisplayMessage {}", id);
            displayMessage.selColor = id;
            displayMessage.listView.scrollTo(0,0);
            displayMessage.listView.setSelectionFromTop(displayMessage.selColor, 0);

            // select again after a short delay so the list settles on the item
            mainThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    displayMessage.listView.setSelectionFromTop(displayMessage.selColor, 0);
                }
            }, 200);
        }
    }

    /**
     * Set while the RLG, RLL, RLM read chain runs; start() sets it and the VLM reply clears it.
     */
    private boolean populating = false;

    /**
     * All handling is posted to mainThreadHandler because it touches views. The branch order
     * decides who gets a reply: a save in progress first, then a read in progress, and only
     * otherwise the VHV check.
     */
    @Override
    public void messageReceived(String message, final String code, final String value)
    {
        super.messageReceived(message, code, value);
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run()
            {
                // Each reply confirms one save step and starts the next: VLG sends SLL, VLL sends
                // SLM, and VLM ends the chain.
                if (applyingChanges) {
                    if (code.equals("VLG")) {
                        Dakota.getInstance().sendMessage("SLL" + zeroPad((displayLabel.selColor + PROTOCOL_OFFSET), 2));
                    }
                    else if (code.equals("VLL")) {
                        Dakota.getInstance().sendMessage("SLM" + zeroPad((displayMessage.selColor + PROTOCOL_OFFSET), 2));
                    }
                    else if (code.equals("VLM")) {
                        // With colorChanges cleared, the back button pops without prompting.
                        applyingChanges = false;
                        colorChanges = false;

                        if (delayedBackButton){
                            // add a delay before returning
                            mainThreadHandler.postDelayed(new Runnable() {
                                @Override
                                public void run()
                                {
                                    MainActivity.instance.pop();
                                }
                            }, 400);
                        }
                        else
                            showMessage("Saved");
                    }

                }
                else if (populating) {

                    // A value that util.parseInt cannot read leaves val at 0, which fails the
                    // range check below.
                    int val = 0;
                    try {
                        val = util.parseInt(value);
                    } catch (Exception e) {
                    }

                    ListView lv = null;
                    String[] colors = null;

                    if (code.equals("VLG")) {
                        lv = displayGauge.listView;
                        colors = displayGaugeColors;

                        // The next colour is requested as soon as this one arrives, so the reads
                        // go one at a time.
                        Dakota.getInstance().sendMessage("RLL");
                    }
                    else if (code.equals("VLL")) {
                        lv = displayLabel.listView;
                        colors = displayLabelColors;
                        Dakota.getInstance().sendMessage("RLM");

                    }
                    else if (code.equals("VLM")) {
                        lv = displayMessage.listView;
                        colors = displayMessageColors;
                        // This is the last reply of the chain. The preview is refreshed again
                        // after 200 ms, the same delay the setters use for their second selection.
                        populating = false;
                        mainThreadHandler.postDelayed(new Runnable() {
                            @Override
                            public void run()
                            {
                                updatePreview();
                            }
                        }, 200);
                    }


                    // A value that names no colour of the list changes no selection.
                    if ((lv != null) && (colors != null) && val >= PROTOCOL_OFFSET && val - PROTOCOL_OFFSET < colors.length)
                    {
                        // Example with ten colours: values 1 to 10 pass and become indices 0 to 9,
                        // while 0 or 11 are dropped.
                        val = val - PROTOCOL_OFFSET;

                        // The list reference identifies which area the reply belongs to.
                        if ( lv == displayGauge.listView){
                            setDisplayGauge(val);
                        }
                        else if ( lv == displayLabel.listView){
                            setDisplayLabel(val);
                        }
                        else if ( lv == displayMessage.listView){
                            setDisplayMessage(val);
                        }

                        updatePreview();
                    }
                }
                else if (code.equals("VHV")) {
                    // A value of R shows a read-only prompt whose OK closes every setup screen
                    // through popAll.
                    mainThreadHandler.post(new Runnable() {
                        @Override
                        public void run()
                        {
                            hideProgress();
                            if (value.equals("R"))
                            {
                                showPrompt("READ ONLY MODE: TO MODIFY SETTINGS, ENTER SYSTEM SETUP BEFORE " +
                                        "ACCESSING SETUP THROUGH THE APP.", "OK", null, new DialogInterface.OnClickListener()
                                {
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



    /**
     * Pads the colours with two blank rows before and after, so a snapped list can bring the first
     * and last colours to the selection row. With ten colours, getCount returns 14. Positions 0,
     * 1, 12 and 13 return "", and positions 2 to 11 map to colors[0] to colors[9].
     */
    public class ListAdapter extends BaseAdapter
    {
        private String[] colors;
        private LayoutInflater inflater;

        public ListAdapter(String[] colors)
        {
            this.colors = colors;
            // getActivity() is used here, so an adapter can only be built while the fragment is
            // attached.
            this.inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setColors(String[] colors)
        {
            this.colors = colors;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount()
        {
            return (colors.length + 4); // two empty rows above and two below
        }

        @Override
        public String getItem(int position)
        {
            if ((position < 2) || (position > (colors.length + 1))) {
                return "";
            }
            return colors[position - 2];
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent)
        {
            // A recycled view is reused, and every call resets its background, text and text
            // colour so the row shows nothing stale.
            if (view == null) {
                view = inflater.inflate(R.layout.lighting_custom_item, parent, false);
            }

            // Each row is painted in the colour it names, with backgroundColors and
            // foregroundColors looked up by that name.
            view.setBackgroundColor(Color.parseColor(backgroundColors.get(this.getItem(position))));

            FontTextView name = view.findViewById(R.id.currentSavedTheme);
            name.setText(this.getItem(position));
            name.setTextColor(Color.parseColor(foregroundColors.get(this.getItem(position))));

            return view;
        }
    }
}
