/*
 * Lays out an XListView and a SideBar side by side in a horizontal row and passes list settings
 * and the adapter on to the inner XListView.
 */
package com.galrito.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.galrito.adapter.FoodsAdapter;

public class PingyinIndexView extends  LinearLayout{

	private XListView xListView;
	private SideBar sideBar;
	
	public PingyinIndexView(Context context) {
		super(context);
		init(context);

	}
	
	/**
	 * Every constructor calls this, so both children exist however the view is created or
	 * inflated.
	 */
	private void init(Context context) {
		xListView = new XListView(context);
		sideBar = new SideBar(context);
		
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		
		// A width of zero with weight 1 makes the list fill whatever horizontal space is left by
		// the SideBar, which is added next at its default size.
		addView(xListView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		addView(sideBar);
	}
	
	public PingyinIndexView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PingyinIndexView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public void setPullRefreshEnable(boolean b) {
		xListView.setPullRefreshEnable(b);
		
	}

	public void setPullLoadEnable(boolean b) {
		xListView.setPullLoadEnable(b);
	}

	/**
	 * Accepts only a FoodsAdapter, so this view cannot take any other adapter type.
	 */
	public void setAdapter(FoodsAdapter foodsAdapter) {
		xListView.setAdapter(foodsAdapter);
		
	}

	public void setXListViewListener(XListView.IXListViewListener iXListViewListener) {
		xListView.setXListViewListener(iXListViewListener);
		
	}

	public void setSelection(int animPosition) {
		xListView.setSelection(animPosition);
	}

}
