/*
 * Builds a full-width popup with three share rows and a cancel button, and passes their clicks to
 * the caller's listener. Touching above the inner panel and then lifting the finger closes it.
 */
package com.dramevik.truck.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dramevik.agent.R;

/**
 * 分享弹出框
 *
 */
public class PopWinShare extends PopupWindow {

    private View mMenuView;
    private LinearLayout haoYouLL,friendLL,weiBoLL;
    private Button  btn_cancel;

    @SuppressWarnings("deprecation")
	public PopWinShare(Activity context, View.OnClickListener itemsOnClick) {
	super(context);

	LayoutInflater inflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	// The view is inflated with no parent, so the root's layout width and height are not applied;
	// the window size is set below instead.
	mMenuView = inflater.inflate(R.layout.pop_share, null);

	haoYouLL = (LinearLayout) mMenuView.findViewById(R.id.share_haoyou_ll);
	friendLL = (LinearLayout) mMenuView.findViewById(R.id.share_freind_ll);
	weiBoLL = (LinearLayout) mMenuView.findViewById(R.id.share_weibo_ll);
	btn_cancel = (Button) mMenuView.findViewById(R.id.cancle_share_bt);
	btn_cancel.setOnClickListener(new View.OnClickListener() {

		public void onClick(View v) {
			dismiss();
		}
	});

	// 设置按钮监听
	haoYouLL.setOnClickListener(itemsOnClick);
	friendLL.setOnClickListener(itemsOnClick);
	weiBoLL.setOnClickListener(itemsOnClick);
	// The caller's listener is told of clicks on all four views and can tell them apart by view
	// id.
	btn_cancel.setOnClickListener(itemsOnClick);

	// 设置弹出窗体的View
	this.setContentView(mMenuView);
	// 设置弹出窗体的宽
	this.setWidth(LayoutParams.MATCH_PARENT);
	// 设置弹出窗体的高
	this.setHeight(LayoutParams.WRAP_CONTENT);
	// 设置弹出窗体可点击
	this.setFocusable(true);
	// 设置弹出窗体动画效果
	this.setAnimationStyle(R.style.AnimBottom);
	// 实例化一个ColorDrawable颜色为半透明
	ColorDrawable dw = new ColorDrawable(0xb0000002);
	// 设置弹出窗体的背景
	this.setBackgroundDrawable(dw);
	// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
	mMenuView.setOnTouchListener(new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {

		    // getTop is relative to mMenuView, the same frame as event.getY. With the panel top at
		    // 400, a lift at y 150 dismisses the popup and a lift at y 500 does not.
		    int height = mMenuView.findViewById(R.id.pop_layout).getTop();
		    int y = (int) event.getY();
		    if (event.getAction() == MotionEvent.ACTION_UP) {
			if (y < height) {
			    dismiss();
			}
		    }
		    // Returning true claims the whole gesture, so the up event reaches this listener after
		    // the down.
		    return true;
		}
	});

    }

}
