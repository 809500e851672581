/*
 * Base scrolling menu whose subclasses supply the items, an optional title and a title icon.
 * onCreateView sizes a square masked frame from the usable screen height and fills a ListView
 * through MenuAdapter. On every scroll it shifts each visible row sideways along a sine curve, so
 * the rows follow an arc. When a title is given, adapter row 0 is a header and the back button
 * pops the activity's stack. Tapping an item row instantiates the fragment class named by that
 * item and pushes it.
 */
package com.bralavex.motorcycle.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.christophesmet.android.views.maskableframelayout.MaskableFrameLayout;
import com.bralavex.motorcycle.MainActivity;
import com.bralavex.motorcycle.R;
import com.bralavex.motorcycle.comm.BluetoothClassicManager;

import fr.arnaudguyon.smartfontslib.FontTextView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MenuFragment extends BaseFragment {

	private final Logger logger = LoggerFactory.getLogger(getClass().getSimpleName());
	private ListView mListView;
	/**
	 * Subclasses override these. A null menuTitle hides the back button and drops the header row.
	 */
	protected MenuItem[] menuItems(){ return null; }
	protected String menuTitle(){ return null; }
	protected int menuIconResourceId(){ return 0; }

	/**
	 * Pixel sizes set in onCreateView and read by updateItemPositions to place the arc.
	 */
	private float screenWidth;
	private float screenHeight;
	private int yScroll = 0;
	private int leftMargin = 0;
	private FontTextView deviceName, userDefName;
	private int topItemPos = 0;

	protected enum MenuItemType { Screen, Menu };

	/**
	 * Converts dp to pixels using the display density and truncates, e.g. 2 dp at density 3.0
	 * gives 6.
	 */
	private int dp2px(int dp) {
		Resources r = getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
		return (int)px;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.menu, container, false);

		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		screenWidth = size.x;
		// The usable height is the screen height minus 40 px and, when the system defines one,
		// minus the navigation bar height. For example, 1920 with a 126 px bar gives 1754.
		screenHeight = size.y-40;

		Resources resources = getContext().getResources();
		int resourceId = resources.getIdentifier("navigation_bar_height","dimen", "android");
		if (resourceId > 0) {
			screenHeight -= resources.getDimensionPixelSize(resourceId);
		}

		MaskableFrameLayout maskFrame = rootView.findViewById(R.id.mask_frame);
		FrameLayout.LayoutParams frameLayout = (FrameLayout.LayoutParams) maskFrame.getLayoutParams();
		// Both sides use the usable height, so the masked frame is a square as tall as the usable
		// area.
		frameLayout.width = (int) screenHeight;
		frameLayout.height = (int) screenHeight;
		leftMargin = frameLayout.getMarginStart();
		maskFrame.setLayoutParams(frameLayout);

		logger.debug("screen size: {},{} leftMargin: {}", screenWidth, screenHeight, leftMargin);

		mListView = rootView.findViewById(R.id.list_view);

		// spacer above first item
		View footerSpacer = new View(getContext());
		// The 150 px header and 200 px footer spacers let the first and last items scroll away
		// from the list edges. These spacers also count as list positions.
		ViewGroup.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 150);
		footerSpacer.setLayoutParams(params);
		mListView.addHeaderView(footerSpacer);

		// spacer below last item
		footerSpacer = new View(getContext());
		params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200);
		footerSpacer.setLayoutParams(params);
		mListView.addFooterView(footerSpacer);

		// specify an adapter
		mAdapter = new MenuAdapter(getActivity(), menuItems());
		mListView.setAdapter(mAdapter);

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// Offsets are recomputed on every scroll callback so the rows move with the list.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {

						updateItemPositions();
					}
				});
			}
		});

		ImageButton backButton = rootView.findViewById(R.id.back);

		// A menu without a title is a root menu. The back button is made invisible, so it still
		// takes up its space in the layout.
		if( menuTitle() == null )
		{
			backButton.setVisibility(View.INVISIBLE);
		}
		else
		{
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MainActivity.instance.pop();
				}
			});
		}

		deviceName = rootView.findViewById(R.id.ddm_name);
		userDefName = rootView.findViewById(R.id.userDefName);

		// Labels are filled only while connected to a known device. The second label shows the
		// model that MainMenuFragment saved under the device name, or an empty string if none was
		// saved.
		if( BluetoothClassicManager.getInstance().isConnected() )
		{
			if (BluetoothClassicManager.getInstance().currentDevice != null) {
				deviceName.setText(BluetoothClassicManager.getInstance().currentDevice.getName());
				String prefName = BluetoothClassicManager.getInstance().currentDevice.getName();
				SharedPreferences sharedPref = MainActivity.instance.getPreferences(Context.MODE_PRIVATE);
				String modelNumber = sharedPref.getString(prefName, "");

				userDefName.setText(modelNumber);
			}
		}

		return rootView;
	}

	// shifts each visible item horizontally along a sine curve based on its vertical position
	protected void updateItemPositions()
	{
		// These positions include the header and footer spacers, so the child index is taken
		// relative to the first visible position.
		int firstItemPos = mListView.getFirstVisiblePosition();
		int lastItemPos = mListView.getLastVisiblePosition();
		if( firstItemPos > -1 && lastItemPos > -1)
		{
			for( int pos = firstItemPos; pos <= lastItemPos; pos++) {
				View view = mListView.getChildAt(pos-firstItemPos);
				if( view == null ) continue;
				View container = view.findViewById(R.id.container);
				// Spacer views have no container, so they are skipped.
				if( container == null ) continue;
				// Worked example with screenWidth 1080 and screenHeight 1754: a row centred at y 0
				// gives sin 0 and shifts by 540, while one centred at y 877 gives sin 1 and shifts
				// by 0. Each shift then gets 2 dp added.
				float middleY = view.getY() + view.getHeight() / 2;
				float percentFilled = middleY / screenHeight; // percentFilled will be 1.0 when middleY is near screenHeight
				float rads = (float) (percentFilled * Math.PI);  // back to in 0..3.14 range
				float dx = (float) (screenWidth / 2 - Math.sin(rads) * (screenWidth / 2));
				int dxInt = (int) dx + dp2px(2);
				container.setTranslationX(dxInt);
			}
		}
	}

	/**
	 * Updates only the device-name label. currentDevice must be set before this is called.
	 */
	@Override
	public void conntected()
	{
		deviceName.setText(BluetoothClassicManager.getInstance().currentDevice.getName());
	}

	/**
	 * className is appended to this fragments package when the row is tapped, so
	 * "setup.SetupMenuFragment" resolves inside the setup subpackage.
	 */
	protected class MenuItem
	{
		public MenuItem( String name, MenuItemType type, String className, int iconResourceId )
		{
			this.type = type;
			this.name = name;
			this.className = className;
			this.iconResourceId = iconResourceId;
		}

		public MenuItemType type;
		public String name;
		public String className;
		public int iconResourceId;
	}

	private MenuAdapter mAdapter;
	public class MenuAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context mContext;
		private MenuItem[] mDataSource;

		public MenuAdapter(Context context, MenuItem [] items) {
			mContext = context;
			mDataSource = items;
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// One extra row is counted for the title header.
			return mDataSource.length + (menuTitle() != null ? 1 : 0);
		}

		@Override
		public Object getItem(int position) {
			return mDataSource[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call, so each row gets its own listener bound to
			// its own data index.
			View rowView = mInflater.inflate(R.layout.menu_item, parent, false);
			TextView nameView = rowView.findViewById(R.id.currentSavedTheme);
			ImageView iconView = rowView.findViewById(R.id.icon);

			boolean setListener = false;
			int dataPosition = position;

			// With a title, adapter position 0 is the header and later positions shift back by
			// one, e.g. position 3 shows mDataSource[2].
			if( menuTitle() != null && position == 0 )
			{
				rowView.setBackgroundColor(ContextCompat.getColor(MenuFragment.this.getContext(), R.color.colorMenuTopBackground));
				nameView.setTextColor(ContextCompat.getColor(MenuFragment.this.getContext(), R.color.colorMenuTopForeground));
				nameView.setText(menuTitle());
				if (menuIconResourceId() > 0) {
					iconView.setVisibility(View.VISIBLE);
					iconView.setImageResource(menuIconResourceId());
				} else {
					iconView.setVisibility(View.GONE);
				}
			}
			else
			{
				setListener = true;
				if( menuTitle() != null )
					dataPosition--;
				nameView.setText(mDataSource[dataPosition].name);
				if (mDataSource[dataPosition].iconResourceId > 0) {
					iconView.setVisibility(View.VISIBLE);
					iconView.setImageResource(mDataSource[dataPosition].iconResourceId);
				} else {
					iconView.setVisibility(View.GONE);
				}
			}

			if( setListener )
			{
				final int dataPos = dataPosition;
				rowView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.d("x", "onclick " + nameView.getText());
						MenuItem item = mDataSource[dataPos];
						// The class must extend BaseFragment or the cast fails.
						BaseFragment fragment = (BaseFragment) BaseFragment.instantiate(MenuFragment.this.getActivity(), "com.bralavex.motorcycle.fragments." + item.className);
						MenuFragment.this.push(fragment);
					}
				});
			}

			return rowView;
		}
	}
}
