/*
 * Wraps a ListView whose header row turns a downward drag at the top of the list, or a tap, into
 * onRefresh, and whose footer row turns a tap, or an idle scroll near the end, into onMore.
 * dispatchTouchEvent watches every touch before the list gets it: it stretches the header's top
 * padding with the drag and fires on release past a density-scaled threshold. The refreshing and
 * loadingMore flags block repeat callbacks until the caller clears them with finishRefresh or
 * finishLoadMore. Hiding the header also turns off both pulling and tap-to-refresh.
 */
package com.app.rrzclient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.rrzclient.R;

/**
 * 带下拉刷新头和"加载更多"脚的 ListView 容器。
 * 头和脚是 ListView 的 header/footer (所以列表项的 position 从 1 开始)。
 * 下拉 (列表在顶部时往下拖过一段距离后松手) 或点击头 → onRefresh; 点击脚或开启自动加载后滑到底 → onMore。
 * 数据回来后调用 finishRefresh() / finishLoadMore() 恢复。
 */
public class PullDownView extends LinearLayout implements AbsListView.OnScrollListener {

	public interface OnPullDownListener {
		void onRefresh();

		void onMore();
	}

	private static final String TEXT_PULL = "下拉刷新";
	private static final String TEXT_RELEASE = "松开刷新";
	private static final String TEXT_REFRESHING = "正在刷新...";
	private static final String TEXT_MORE = "加载更多";
	private static final String TEXT_LOADING = "正在加载...";

	private ListView listView;
	private TextView header;
	private TextView footer;
	private OnPullDownListener listener;

	private boolean refreshing = false;
	private boolean loadingMore = false;
	private boolean autoLoadMore = false;
	/** 自动加载: 最后可见项离列表末尾不超过这个数时加载 */
	private int autoLoadIndex = 1;

	private int headerPadding;
	private int pullThreshold;
	/**
	 * -1 means no pull is being tracked for the current gesture.
	 */
	private float downY = -1;
	private boolean pulledEnough = false;

	public PullDownView(Context context) {
		this(context, null);
	}

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		float d = context.getResources().getDisplayMetrics().density;
		// Both values are converted from dp: at density 3, the padding of 12 becomes 36 px and the
		// threshold of 60 becomes 180 px.
		headerPadding = (int) (12 * d);
		pullThreshold = (int) (60 * d);

		listView = new ListView(context);
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

		// 外面包一层, 隐藏时里面的 TextView 设 GONE, 这一行高度就变成 0
		header = newBar(R.id.pulldown_header, TEXT_PULL);
		header.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh();
			}
		});
		LinearLayout headerBox = new LinearLayout(context);
		headerBox.addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// The rows are added as not selectable, so the list's own item click skips them; taps
		// reach the TextView listeners set above.
		listView.addHeaderView(headerBox, null, false);

		footer = newBar(R.id.pulldown_footer, TEXT_MORE);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		LinearLayout footerBox = new LinearLayout(context);
		footerBox.addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		listView.addFooterView(footerBox, null, false);

		listView.setOnScrollListener(this);
	}

	private TextView newBar(int id, String text) {
		TextView tv = new TextView(getContext());
		tv.setId(id);
		tv.setText(text);
		tv.setTextSize(14);
		tv.setTextColor(getResources().getColor(R.color.text_grey));
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(0, headerPadding, 0, headerPadding);
		return tv;
	}

	public ListView getListView() {
		return listView;
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		this.listener = listener;
	}

	/** 开启/关闭滑到底自动加载更多; index: 最后可见项离末尾多近时开始加载 */
	public void setAutoLoadMore(boolean enable, int index) {
		autoLoadMore = enable;
		autoLoadIndex = index;
	}

	/** 显示下拉刷新头 */
	public void initHeader() {
		header.setVisibility(View.VISIBLE);
	}

	public void hideHeader() {
		header.setVisibility(View.GONE);
	}

	/** 显示"加载更多" */
	public void showFooter() {
		footer.setVisibility(View.VISIBLE);
	}

	public void hideFooter() {
		footer.setVisibility(View.GONE);
	}

	/** 刷新完成 */
	public void finishRefresh() {
		refreshing = false;
		header.setText(TEXT_PULL);
		header.setPadding(0, headerPadding, 0, headerPadding);
	}

	/** 加载更多完成 */
	public void finishLoadMore() {
		loadingMore = false;
		footer.setText(TEXT_MORE);
	}

	private void refresh() {
		// While a refresh is running, a second tap or pull does not call onRefresh again.
		if (refreshing || header.getVisibility() != View.VISIBLE) {
			return;
		}
		refreshing = true;
		header.setText(TEXT_REFRESHING);
		header.setPadding(0, headerPadding, 0, headerPadding);
		if (listener != null) {
			listener.onRefresh();
		}
	}

	private void loadMore() {
		// The flag stays true until finishLoadMore, so repeated idle scrolls near the end do not
		// repeat onMore.
		if (loadingMore) {
			return;
		}
		loadingMore = true;
		footer.setText(TEXT_LOADING);
		if (listener != null) {
			listener.onMore();
		}
	}

	private boolean atTop() {
		// The list counts as at the top when its first position, the header row, is shown with its
		// top not above the list's top padding; a list with no children also counts.
		return listView.getFirstVisiblePosition() == 0
				&& (listView.getChildCount() == 0 || listView.getChildAt(0).getTop() >= listView.getPaddingTop());
	}

	/** 先看一遍所有触摸事件 (列表在顶部时往下拖 = 下拉刷新), 再照常分发给列表 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (!refreshing && header.getVisibility() == View.VISIBLE) {
			trackPull(event);
		}
		// The event always goes on to the list; pulling only changes the header's text and
		// padding.
		return super.dispatchTouchEvent(event);
	}

	private void trackPull(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = atTop() ? event.getY() : -1;
				pulledEnough = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// If the gesture started mid-list, tracking begins at the first move where the
				// list has reached the top.
				if (downY < 0 && atTop()) {
					downY = event.getY();
				}
				if (downY >= 0) {
					// Half the finger distance becomes extra padding. At density 3 the threshold
					// is 180 px, so the finger must travel 360 px below the start point before the
					// header shows the release text.
					int pull = (int) (event.getY() - downY) / 2;
					// Moving back above the start point leaves the header as it was.
					if (pull > 0) {
						pulledEnough = pull >= pullThreshold;
						header.setText(pulledEnough ? TEXT_RELEASE : TEXT_PULL);
						header.setPadding(0, headerPadding + pull, 0, headerPadding);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				header.setPadding(0, headerPadding, 0, headerPadding);
				// CANCEL never refreshes, even past the threshold; it only resets the header to
				// the pull text.
				if (downY >= 0 && pulledEnough && event.getAction() == MotionEvent.ACTION_UP) {
					refresh();
				} else {
					header.setText(TEXT_PULL);
				}
				downY = -1;
				pulledEnough = false;
				break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 只在用户滑动停下后判断, 列表没有数据时不加载
		if (scrollState == SCROLL_STATE_IDLE && autoLoadMore
				&& listView.getCount() > listView.getHeaderViewsCount() + listView.getFooterViewsCount()
				&& listView.getLastVisiblePosition() >= listView.getCount() - autoLoadIndex) {
			loadMore();
		}
	}

	/**
	 * Only the scroll-state callback is used.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
