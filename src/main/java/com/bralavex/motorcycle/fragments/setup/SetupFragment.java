/*
 * Base screen for setup pages. Subclasses supply a title, config rows, optional help text and an
 * optional list of request/response pairs, and this class shows the visible rows in a list with
 * back, help and home buttons. Incoming messages are moved to the main thread. While a request
 * sequence runs, they drive it, sending the next request after each matched reply; otherwise every
 * row gets the message. A VHV reply of R brings up a read-only prompt that leaves setup.
 * onCreateView must run before reload() or repopulate(), since both use the adapter it creates.
 */
package com.bralavex.motorcycle.fragments.setup;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import com.bralavex.motorcycle.MainActivity;
import com.bralavex.motorcycle.R;
import com.bralavex.motorcycle.comm.Dakota;
import com.bralavex.motorcycle.config.BaseConfig;
import com.bralavex.motorcycle.fragments.BaseFragment;
import com.bralavex.motorcycle.fragments.HelpFragment;

import fr.arnaudguyon.smartfontslib.FontTextView;

import java.util.ArrayList;

public class SetupFragment extends BaseFragment {

    /**
     * Adapter positions index the visible rows from filteredConfigs, not configItems.
     */
    public class SetupAdapter extends ArrayAdapter<BaseConfig> {
        public SetupAdapter(Context context, ArrayList<BaseConfig> configItems) {
            super(context, 0, configItems);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Get the data item for this position
            BaseConfig cfg = getItem(position);

            // A new view is inflated on every call and convertView is never reused, so each row's
            // look comes entirely from its config through bindView and update.
            View view = cfg.inflate(parent);
            cfg.bindView(view);
            cfg.setHandler(mainThreadHandler);
            cfg.setContext(getActivity());
            // The fragment is asked for the enabled state at each position, so a changed isEnabled
            // result shows only after reload().
            cfg.setEnabled(SetupFragment.this.isEnabled(position));
            cfg.update();

            return view;
        }
    }

    /**
     * One step of a request sequence: request is sent as it is, response is the prefix a reply
     * must start with, and handler gets the full reply and the text after that prefix.
     */
    public class ReqItem {

        public String request;
        public String response;
        public RespHandler handler;

        public ReqItem(String request, String response, RespHandler handler) {
            this.request = request;
            this.response = response;
            this.handler = handler;
        }
    }

    public interface RespHandler {
        public void handle(String response, String value);
    }

    private SetupAdapter mAdapter;
    private ListView mListView;

    /**
     * Null means there is no request sequence; set in onCreateView from requestItems().
     */
    protected ArrayList<ReqItem> reqItems;
    /**
     * Holds every row, hidden ones included. Messages go to all of them, while the list shows only
     * the visible ones.
     */
    protected ArrayList<BaseConfig> configItems;

    /**
     * True from start() until the last reply, reqRespDone() or stop(); handleResponse consumes
     * replies only while it is true.
     */
    protected boolean reqRespRunning;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.setup_fragment, container, false);

        FontTextView titlePanel = root.findViewById(R.id.title);
        titlePanel.setText(getScreenTitle());
        // requestItems() and configItems() run here, before anything is shown, so a subclass's row
        // fields exist once the view is created.
        reqItems = requestItems();
        configItems = configItems();
        mAdapter = new SetupAdapter(getActivity(), filteredConfigs());

        mListView = root.findViewById(R.id.list_view);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                selected(position);
            }
        });

        ImageButton back = root.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                MainActivity.instance.pop();
            }
        });

        ImageButton help = root.findViewById(R.id.help);
        // Read once. A null help text hides the button, and INVISIBLE keeps the button's space in
        // the layout.
        final String helpText = helpText();
        if (helpText != null) {
            help.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    HelpFragment fragment = new HelpFragment();
                    fragment.helpText = helpText;
                    push(fragment);
                }
            });
        } else {
            help.setVisibility(View.INVISIBLE);
        }


        ImageButton home = root.findViewById(R.id.home);
        home.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                MainActivity.instance.popAll();
            }
        });
        // A long press on home opens the log instead; returning true stops the press from also
        // being handled as a click.
        home.setOnLongClickListener(new View.OnLongClickListener() {

            public boolean onLongClick(View view) {
                MainActivity.instance.openLog();
                return true;
            }
        });

        return root;
    }

    public String getScreenTitle() {
        return "OVERRIDE!";
    }

    /**
     * Null by default: no sequence runs and every message goes straight to the rows.
     */
    protected ArrayList<ReqItem> requestItems() {
        return null;
    }

    /**
     * filteredConfigs iterates whatever this returns, so a subclass that is shown on screen must
     * return a list.
     */
    protected ArrayList<BaseConfig> configItems() {
        return null;
    }

    /**
     * Sends only the first request; handleResponse sends each later one as replies match.
     */
    protected void start() {

        if (reqItems != null) {

            reqRespRunning = true;
            sendRequestAtIndex(0);
        }
    }

    protected void stop() {

        reqRespRunning = false;
    }

    protected String helpText() {
        return null;
    }

    protected void selected(int index) {

    }

    /**
     * Keeps only the visible rows, in their original order. These positions are what the adapter,
     * isEnabled and selected use.
     */
    protected ArrayList<BaseConfig> filteredConfigs() {

        ArrayList<BaseConfig> result = new ArrayList<BaseConfig>();
        for (BaseConfig cfg : configItems) {
            if (cfg.isVisible()) {
                result.add(cfg);
            }
        }
        return result;
    }

    /**
     * Builds new row objects in place of the old ones, then shows them; for changes that alter
     * which rows exist.
     */
    protected void repopulate() {

        configItems = configItems();
        reload();
    }

    /**
     * Replaces the adapter's contents and redraws every row, which also reapplies visibility and
     * isEnabled.
     */
    protected void reload() {

        mAdapter.clear();
        mAdapter.addAll(filteredConfigs());
        mAdapter.notifyDataSetChanged();
    }

    public void messageReceived(final String message, final String code, final String value) {

        mainThreadHandler.post(new Runnable() {

            @Override
            public void run() {

                boolean processMessage = false;

                // Rows see a message unless a running sequence takes it.
                if (reqItems != null) {
                    // An empty list is treated the same as no sequence.
                    if (reqItems.size() > 0) {
                        boolean done = handleResponse(message);
                        if (!done) processMessage = true;
                    } else {
                        processMessage = true;
                    }
                } else {
                    processMessage = true;
                }

                if (processMessage) {

                    // Every row, hidden ones too, sees each message; what happens with it is up to
                    // each config.
                    for (int i = 0; i < configItems.size(); ++i) {

                        configItems.get(i).processMessagae(message, code, value);
                    }

                    // VHV with R means the system is read only, and the prompt's OK leaves all
                    // setup screens through popAll.
                    if (code.equals("VHV")) {
                        if (value.equals("R")) {
                            showPrompt("READ ONLY MODE: TO MODIFY SETTINGS, ENTER SYSTEM SETUP BEFORE ACCESSING SETUP THROUGH THE APP.", "OK", null, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    MainActivity.instance.popAll();
                                }
                            }, null);


                        }
                    } else if (message.contains("ERROR")) {
                        Dakota.getInstance().sendMessage("RHV");
                    }
                }
            }
        });
    }

    public boolean isEnabled(int index) {

        return true;
    }

    /**
     * Linear search over all rows, hidden ones included; returns the first row with that name, or
     * null.
     */
    public BaseConfig getConfigByName(String name) {

        for (int i = 0; i < configItems.size(); ++i) {

            if (configItems.get(i).getName().equals(name)) return configItems.get(i);
        }
        return null;
    }

    /**
     * An index at or past the end sends nothing, for example index 0 on an empty list. reqItems
     * must not be null.
     */
    public void sendRequestAtIndex(int index) {

        if (index < reqItems.size()) {

            Dakota.getInstance().sendMessage(reqItems.get(index).request);
        }
    }

    private boolean handleResponse(String message) {

        if (reqRespRunning) {

            int index = -1;
            // Matching is by prefix and takes the first item that fits. A reply to any step
            // therefore moves on to the step after it, not only a reply to the step being awaited.
            for (int i = 0; i < reqItems.size(); ++i) {

                if (message.startsWith(reqItems.get(i).response)) {
                    index = i;
                    break;
                }
            }

            // An exact "ERROR" names no request, so it restarts the sequence from the first
            // request, as an unmatched reply does.
            if (message.equals("ERROR")) {

                sendRequestAtIndex(0);
                return true;
            }

            if (index > -1) {

                // The handler gets the reply and the text after the prefix. For example, with
                // responses VA and VB, the reply VB12 calls VB's handler with VB12 and 12, and
                // since VB is last the sequence ends.
                reqItems.get(index).handler.handle(message, message.substring(reqItems.get(index).response.length()));

                // Every branch returns true while a sequence runs, so the rows never see replies
                // during a sequence.
                if (index < reqItems.size() - 1) {
                    sendRequestAtIndex(index + 1);
                    return true;
                } else {
                    reqRespDone();
                    return true;
                }
            } else {
                sendRequestAtIndex(0);
                return true;
            }
        }
        // With no sequence running, messages go on to the rows while the screen is shown. A
        // stopped screen still drops them: start() reads again, and Diagnostics' poll sends once
        // more after it stops, whose VHV must not bring up the read-only prompt.
        return !isResumed();
    }

    /**
     * Hook for the end of a sequence. An override still needs to clear reqRespRunning, or later
     * replies go on being consumed and restart the sequence.
     */
    protected void reqRespDone() {
        reqRespRunning = false;
    }
}
