package com.tornenex.tracker.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tornenex.c01tracker.R;
import com.tornenex.tracker.config.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat input area with its emoji chooser (ll_facechoose): one grid page of emojis per entry of
 * Constants.chatEmojis in a pager, with a row of page dots. Tapping an emoji reports its index in
 * the whole emoji set (Constants.emojiCodes / ChatEmoji.emojis order); tapping the text field
 * closes the chooser.
 */
public class FaceRelativeLayout extends RelativeLayout {

	public interface OnCorpusSelectedListener {
		public void onCorpusSelected(int emojiIndex);

		public void onCorpusDeleted();
	}

	/** Emojis on a page, as TorneNexApplication.initEmojis splits them, in two rows. */
	private static final int PAGE_SIZE = 16;
	private static final int PAGE_COLUMNS = 8;

	private OnCorpusSelectedListener mListener;
	private View faceChooseView;
	private ViewPager facePager;
	private LinearLayout dotLayout;
	private List<ImageView> dotViews = new ArrayList<ImageView>();

	public FaceRelativeLayout(Context context) {
		super(context);
	}

	public FaceRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FaceRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnCorpusSelectedListener(OnCorpusSelectedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The child views exist only once inflation has finished. findViewById returns null for an
		// id missing from the layout, and the calls below would then throw.
		faceChooseView = findViewById(R.id.ll_facechoose);
		facePager = (ViewPager) findViewById(R.id.pager);
		dotLayout = (LinearLayout) findViewById(R.id.ll_dot);
		findViewById(R.id.et_content).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				faceChooseView.setVisibility(View.GONE);
			}
		});
		// Pages and dots are built once, so Constants.chatEmojis must be filled before this layout
		// is inflated.
		initPages();
	}

	private void initPages() {
		final List<View> pages = new ArrayList<View>();
		for (int page = 0; page < Constants.chatEmojis.size(); page++) {
			// For example, the 4th emoji on the second page reports 16 + 3 = 19.
			final int firstIndex = page * PAGE_SIZE;
			GridView grid = new GridView(getContext());
			grid.setNumColumns(PAGE_COLUMNS);
			grid.setAdapter(new FaceAdapter(Constants.chatEmojis.get(page)));
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// With no listener set, taps are ignored.
					if (mListener != null) {
						mListener.onCorpusSelected(firstIndex + position);
					}
				}
			});
			pages.add(grid);

			ImageView dot = new ImageView(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// These margins are raw pixels, not dp.
			params.leftMargin = 10;
			params.rightMargin = 10;
			dotLayout.addView(dot, params);
			dotViews.add(dot);
		}
		facePager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page view is its own key object, as instantiateItem returns it.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// A view can have only one parent. destroyItem removes the page so that it can be
				// added again when the pager comes back to it.
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		facePager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				selectDot(position);
			}
		});
		// The pager starts on page 0, and its listener does not fire for that first page.
		selectDot(0);
	}

	private void selectDot(int page) {
		for (int i = 0; i < dotViews.size(); i++) {
			dotViews.get(i).setImageResource(i == page ? R.drawable.page_dot_selected : R.drawable.page_dot);
		}
	}

	private class FaceAdapter extends BaseAdapter {
		private List<Integer> emojis;

		FaceAdapter(List<Integer> emojis) {
			this.emojis = emojis;
		}

		@Override
		public int getCount() {
			return emojis.size();
		}

		@Override
		public Object getItem(int position) {
			return emojis.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Reused rows still show their old emoji, so the image is set every time.
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_face, parent, false);
			}
			((ImageView) convertView.findViewById(R.id.item_iv_face)).setImageResource(emojis.get(position));
			return convertView;
		}
	}
}
