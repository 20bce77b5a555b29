/*
 * Stand-in for the ultra-ptr pull-to-refresh library (in.srain.cube:ultra-ptr, served as an AAR
 * whose scroller posts itself until its time is up, so it never ends under Robolectric's paused
 * clock): a ViewGroup holding one content child and a header view set with setHeaderView. Pulling
 * the content down (when PtrHandler.checkCanDoRefresh allows) moves it and shows the header above
 * it; released past the header's height it starts a refresh (PtrHandler.onRefreshBegin), otherwise
 * it springs back. autoRefresh starts one too. The header stays shown until refreshComplete.
 */
package in.srain.cube.views.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class PtrFrameLayout extends ViewGroup {
	/** The content moves half as far as the finger. */
	private static final float RESISTANCE = 2f;

	private final List<PtrUIHandler> uiHandlers = new ArrayList<PtrUIHandler>();
	private final int touchSlop;
	private PtrHandler ptrHandler;
	private View headerView;
	private boolean refreshing;
	private boolean dragging;
	private float downY;
	private int offset; // how far the content is pulled down while dragging, in px

	public PtrFrameLayout(Context context) {
		this(context, null);
	}

	public PtrFrameLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setHeaderView(View header) {
		if (headerView != null) {
			removeView(headerView);
		}
		headerView = header;
		LayoutParams lp = header.getLayoutParams();
		if (lp == null) {
			lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
		addView(header, 0, lp);
	}

	public void addPtrUIHandler(PtrUIHandler handler) {
		uiHandlers.add(handler);
	}

	public void setPtrHandler(PtrHandler handler) {
		ptrHandler = handler;
	}

	public void autoRefresh() {
		if (!refreshing && !dragging) {
			for (PtrUIHandler h : uiHandlers) {
				h.onUIRefreshPrepare(this);
			}
			// The header is laid out in full at once; ultra-ptr scrolls it into view.
			startRefresh();
		}
	}

	public void refreshComplete() {
		if (refreshing) {
			refreshing = false;
			// The header drops out of sight at once, where ultra-ptr scrolls it away.
			offset = 0;
			requestLayout();
			for (PtrUIHandler h : uiHandlers) {
				h.onUIRefreshComplete(this);
			}
			for (PtrUIHandler h : uiHandlers) {
				h.onUIReset(this);
			}
		}
	}

	private void startRefresh() {
		refreshing = true;
		requestLayout();
		for (PtrUIHandler h : uiHandlers) {
			h.onUIRefreshBegin(this);
		}
		if (ptrHandler != null) {
			ptrHandler.onRefreshBegin(this);
		}
	}

	private View getContent() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) != headerView) {
				return getChildAt(i);
			}
		}
		return null;
	}

	private int headerHeight() {
		return headerView == null ? 0 : headerView.getMeasuredHeight();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
			if (child == headerView) {
				// The header keeps the height it asks for; wrap_content measures it unbounded.
				int h = child.getLayoutParams().height;
				childHeightSpec = h >= 0 ? MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY)
						: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			}
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), childHeightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int top = refreshing ? headerHeight() : offset;
		int width = r - l;
		if (headerView != null) {
			headerView.layout(0, top - headerHeight(), width, top);
		}
		View content = getContent();
		if (content != null) {
			content.layout(0, top, width, top + content.getMeasuredHeight());
		}
	}

	/** Starts a drag when the finger has moved down past the touch slop and the handler allows it. */
	private boolean checkStartDrag(MotionEvent ev) {
		if (!dragging && !refreshing && ptrHandler != null && ev.getY() - downY > touchSlop
				&& ptrHandler.checkCanDoRefresh(this, getContent(), headerView)) {
			dragging = true;
			downY = ev.getY();
			for (PtrUIHandler h : uiHandlers) {
				h.onUIRefreshPrepare(this);
			}
		}
		return dragging;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			dragging = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			return checkStartDrag(ev);
		default:
			return dragging;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (checkStartDrag(ev)) {
				offset = (int) Math.max(0, (ev.getY() - downY) / RESISTANCE);
				requestLayout();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				if (offset > 0 && offset >= headerHeight() && ev.getActionMasked() == MotionEvent.ACTION_UP) {
					startRefresh();
				} else {
					// This snaps back in one layout pass, while ultra-ptr scrolls the content back
					// over time.
					offset = 0;
					requestLayout();
					for (PtrUIHandler h : uiHandlers) {
						h.onUIReset(this);
					}
				}
			}
			return true;
		default:
			return true;
		}
	}
}
