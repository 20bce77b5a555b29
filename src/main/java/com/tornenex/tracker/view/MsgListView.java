package com.tornenex.tracker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tornenex.c01tracker.R;

/**
 * Message list with a pull-down header: pulling the top of the list down past the header's
 * height and letting go asks the listener for older messages (onRefresh); the header stays shown
 * until refreshComplete(). A touch scroll of the list is reported through onScroll.
 */
public class MsgListView extends ListView implements AbsListView.OnScrollListener {

	public interface IRefreshListener {
		public void onRefresh();

		public void onScroll();
	}

	/**
	 * A pull goes NONE -> PULL -> RELEASE -> REFRESHING. Lifting the finger in PULL, moving back
	 * above the start, or refreshComplete() returns to NONE.
	 */
	private static final int NONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;

	/** Extra pull, in pixels, beyond the header's height before a release refreshes. */
	private static final int RELEASE_SPACE = 30;

	private View header;
	private ImageView arrowIv;
	private TextView tipTv;
	private int headerHeight;
	private int firstVisibleItem;
	private boolean isRemark;
	private int startY;
	private int state = NONE;
	private IRefreshListener refreshListener;

	public MsgListView(Context context) {
		super(context);
		initView(context);
	}

	public MsgListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public MsgListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		header = LayoutInflater.from(context).inflate(R.layout.head, null);
		arrowIv = (ImageView) header.findViewById(R.id.head_iv);
		tipTv = (TextView) header.findViewById(R.id.tv_head_title);
		// The header has no parent yet, so an UNSPECIFIED measure gives its natural height.
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = header.getMeasuredHeight();
		// The header sits above the first row, hidden by a negative top padding of its own height.
		topPadding(-headerHeight);
		// The header is not selectable. Adding it in the constructor puts it before any setAdapter
		// call.
		addHeaderView(header, null, false);
		// The list listens to its own scrolling. Another setOnScrollListener would replace this
		// one, and firstVisibleItem would stop updating.
		setOnScrollListener(this);
	}

	public void setInterface(IRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * Ends a refresh: the header is hidden again.
	 */
	public void refreshComplete() {
		state = NONE;
		isRemark = false;
		refreshViewByState();
	}

	private void topPadding(int topPadding) {
		header.setPadding(header.getPaddingLeft(), topPadding, header.getPaddingRight(), header.getPaddingBottom());
		header.invalidate();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_TOUCH_SCROLL && refreshListener != null) {
			// Called once, when a touch-driven scroll starts.
			refreshListener.onScroll();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The header is position 0, so 0 means the top of the list is reached.
		this.firstVisibleItem = firstVisibleItem;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// getAction() is not masked, so secondary-pointer events match no case.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull can only start while the top of the list is shown.
			if (firstVisibleItem == 0) {
				isRemark = true;
				// Distances are measured from the Y where the finger went down.
				startY = (int) ev.getY();
			} else {
				// Without isRemark, moves in this gesture are ignored.
				isRemark = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			onMove(ev);
			break;
		case MotionEvent.ACTION_UP:
			if (state == RELEASE) {
				// onRefresh is called once per release. The header stays open until
				// refreshComplete().
				state = REFRESHING;
				refreshViewByState();
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (state == PULL) {
				state = NONE;
				isRemark = false;
				refreshViewByState();
			}
			break;
		}
		// Events always reach ListView as well, so normal scrolling goes on during a pull.
		return super.onTouchEvent(ev);
	}

	private void onMove(MotionEvent ev) {
		// While refreshing, moves are ignored and the header keeps a top padding of 0.
		if (!isRemark || state == REFRESHING) {
			return;
		}
		int space = (int) ev.getY() - startY;
		// For example, with headerHeight 60, a 50px pull gives padding -10, so 50px of the header
		// shows; a pull of more than 90px makes a release refresh.
		int topPadding = space - headerHeight;
		switch (state) {
		case NONE:
			// The first downward move only changes state; the padding follows from the next move.
			if (space > 0) {
				state = PULL;
				refreshViewByState();
			}
			break;
		case PULL:
			topPadding(topPadding);
			if (space > headerHeight + RELEASE_SPACE) {
				state = RELEASE;
				refreshViewByState();
			} else if (space <= 0) {
				state = NONE;
				isRemark = false;
				refreshViewByState();
			}
			break;
		case RELEASE:
			topPadding(topPadding);
			// The threshold is the same both ways; exactly 90px (in the example) keeps the current
			// state.
			if (space < headerHeight + RELEASE_SPACE) {
				state = PULL;
				refreshViewByState();
			}
			break;
		}
	}

	private void refreshViewByState() {
		switch (state) {
		case NONE:
			topPadding(-headerHeight);
			// The arrow is shown again, since REFRESHING hid it.
			arrowIv.setVisibility(View.VISIBLE);
			tipTv.setText(R.string.header_hint_refresh_normal);
			break;
		case PULL:
			// PULL and RELEASE only swap the arrow; onMove sets the padding.
			arrowIv.setImageResource(R.drawable.arraw_down);
			break;
		case RELEASE:
			arrowIv.setImageResource(R.drawable.arraw_up);
			break;
		case REFRESHING:
			topPadding(0);
			arrowIv.setVisibility(View.GONE);
			tipTv.setText(R.string.loading_data_prompt_string);
			break;
		}
	}
}
