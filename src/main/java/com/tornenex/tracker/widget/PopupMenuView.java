package com.tornenex.tracker.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tornenex.c01tracker.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup menu across the width of the screen: a header title over a list of items, each added
 * with an id. Picking an item reports it to the OnItemSelectedListener and closes the menu;
 * Back or a touch outside closes it too. Every close is reported to the setOnDismissListener
 * given to the constructor. The context must be an Activity, whose window the menu is shown on.
 */
public class PopupMenuView {

	/**
	 * Told when the menu closes, whether or not an item was picked.
	 */
	public interface setOnDismissListener {
		/**
		 * Also called after an item is picked, because the pick dismisses the window first.
		 */
		void OnDismiss();
	}

	public interface OnItemSelectedListener {
		void onItemSelected(PopupMenuItem item);
	}

	private Context mContext;
	private setOnDismissListener mDismissListener;
	private OnItemSelectedListener mItemSelectedListener;
	private String mHeaderTitle;
	private List<PopupMenuItem> mItems = new ArrayList<PopupMenuItem>();
	private PopupWindow mWindow;

	public PopupMenuView(Context context, setOnDismissListener listener) {
		mContext = context;
		mDismissListener = listener;
	}

	public void setHeaderTitle(String title) {
		mHeaderTitle = title;
	}

	/**
	 * Adds an item at the end of the list; itemId is what PopupMenuItem.getItemId returns.
	 */
	public void add(int itemId, String title) {
		mItems.add(new PopupMenuItem(itemId, title));
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		mItemSelectedListener = listener;
	}

	/**
	 * Shows the menu at the top of the screen when atTop is true, otherwise at the bottom.
	 */
	public void show(boolean atTop) {
		// The views are built anew on every show. The header and items are read now, so later add
		// calls appear only at the next show.
		View view = LayoutInflater.from(mContext).inflate(R.layout.popup_menu_layout, null);
		TextView headerTv = (TextView) view.findViewById(R.id.header_title);
		headerTv.setText(mHeaderTitle);
		ListView listView = (ListView) view.findViewById(R.id.items);
		listView.setAdapter(new MenuAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Dismissing first means OnDismiss runs before onItemSelected.
				mWindow.dismiss();
				// setOnItemSelectedListener must have been called before an item can be tapped.
				mItemSelectedListener.onItemSelected(mItems.get(position));
			}
		});

		// focusable true lets the window take Back and key events from the Activity.
		mWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background is needed for Back and outside touches to close the window.
		mWindow.setBackgroundDrawable(new ColorDrawable(0));
		mWindow.setOutsideTouchable(true);
		mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// The listener passed to the constructor must not be null, or closing throws.
				mDismissListener.OnDismiss();
			}
		});
		// mContext must be an Activity, or this cast throws.
		View parent = ((Activity) mContext).getWindow().getDecorView();
		mWindow.showAtLocation(parent, atTop ? Gravity.TOP : Gravity.BOTTOM, 0, 0);
	}

	private class MenuAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// This returns the id given to add, not the position.
			return mItems.get(position).getItemId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; only the title is reset.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.menu_list_item_layout, parent, false);
			}
			TextView titleTv = (TextView) convertView.findViewById(R.id.title);
			titleTv.setText(mItems.get(position).getTitle());
			return convertView;
		}
	}
}
