/*
 * ListView with a header whose tap triggers refresh and a footer that triggers load more. The
 * footer fires when tapped, or when scrolling goes idle with the last row visible. Both are off
 * after construction. setPullRefreshEnable and setPullLoadEnable show or hide the part and reset
 * its busy flag, which is also how a caller ends a refresh or load. While a busy flag is set,
 * further triggers are ignored, so the listener gets one call until the caller resets it.
 */
package com.galrito.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrito.R;

/** 带“刷新”头部与“加载更多”底部的 ListView */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** 刷新与加载更多的回调 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener mListener;
	private View mHeaderContent, mHeaderProgress, mFooterContent, mFooterProgress;
	private TextView mHeaderHint, mFooterHint;
	/**
	 * The Enable flags gate the triggers. The Refreshing and Loading flags are busy markers, set
	 * on trigger and cleared only by the setPull*Enable methods.
	 */
	private boolean mEnablePullRefresh, mEnablePullLoad, mPullRefreshing, mPullLoading;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderProgress = header.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startRefresh();
			}
		});
		View footer = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Added as non-selectable, so item clicks are not reported for them. Both still count in
		// getCount, which atEnd relies on.
		addHeaderView(header, null, false);
		addFooterView(footer, null, false);
		setPullRefreshEnable(false);
		setPullLoadEnable(false);
		// The list is its own scroll listener, and that is what drives load more.
		super.setOnScrollListener(this);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// Clearing the busy flag here re-arms the header once the caller has finished refreshing.
		mPullRefreshing = false;
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderHint.setText(R.string.xlistview_header_hint_normal);
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mPullLoading = false;
		mFooterProgress.setVisibility(View.GONE);
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	private void startRefresh() {
		if (!mEnablePullRefresh || mPullRefreshing)
			return;
		mPullRefreshing = true;
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		if (mListener != null)
			mListener.onRefresh();
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading)
			return;
		mPullLoading = true;
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterHint.setText(R.string.xlistview_header_hint_loading);
		if (mListener != null)
			mListener.onLoadMore();
	}

	private boolean atEnd() {
		// The footer is the last counted row. E.g. 10 items plus header and footer give a count of
		// 12, so position 11 must be visible.
		return getCount() > 0 && getLastVisiblePosition() == getCount() - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (!mEnablePullLoad || mPullLoading)
			return;
		// Dragging at the end shows the ready hint. Going idle at the end starts loading; going
		// idle elsewhere restores the normal hint. Fling does nothing.
		if (scrollState == SCROLL_STATE_TOUCH_SCROLL && atEnd()) {
			mFooterHint.setText(R.string.xlistview_footer_hint_ready);
		} else if (scrollState == SCROLL_STATE_IDLE) {
			if (atEnd())
				startLoadMore();
			else
				mFooterHint.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	/**
	 * Required by OnScrollListener; load more is driven only by scroll state changes.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
