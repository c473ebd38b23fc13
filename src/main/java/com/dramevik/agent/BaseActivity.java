/*
 * Gives every screen the same scaffolding: a title and back button found by fixed ids in whatever
 * layout the subclass set, one progress dialog per screen, and a two-button confirm dialog.
 * Subclasses set their layout in setRootView and can use their bound fields only after
 * super.onCreate returns. They pair showProgressDialog with cancelProgressDialog in their network
 * callbacks.
 */
package com.dramevik.agent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dramevik.truck.util.AnnotateUtil;
import com.dramevik.truck.view.MyCustomProgressDlg;

/**
 * Base of the screens: onCreate runs setRootView(), then binds the @BindView fields; clicks on
 * views bound with click = true (and on views given this as listener) arrive in
 * onClickListener(id).
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {
	/**
	 * Null until setTitle runs; each call looks the view up again.
	 */
	protected TextView mGlobleTitle;
	private MyCustomProgressDlg progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setRootView must run first so the views named by the @BindView ids already exist when
		// AnnotateUtil.initBindView runs.
		setRootView();
		AnnotateUtil.initBindView(this);
	}

	/**
	 * Sets the content view; screens override it.
	 */
	public void setRootView() {
	}

	public abstract void onClickListener(int id);

	@Override
	public void onClick(View v) {
		// Every click is reduced to the view id, so subclasses switch on R.id values and never see
		// the View itself.
		onClickListener(v.getId());
	}

	/**
	 * Writes the title into R.id.title of the current content view.
	 */
	public void setTitle(String title) {
		// The current layout must contain R.id.title; otherwise findViewById returns null and
		// setText throws a NullPointerException.
		mGlobleTitle = (TextView) findViewById(R.id.title);
		mGlobleTitle.setText(title);
	}

	/**
	 * Shows R.id.back_view, which then goes back.
	 */
	public void ShowBackView() {
		// Same rule as setTitle: the layout must contain R.id.back_view or the next line throws a
		// NullPointerException.
		View back = findViewById(R.id.back_view);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	public void showProgressDialog() {
		// Dismissing an earlier dialog first keeps at most one on screen, so two calls in a row
		// replace the dialog rather than stack it.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = MyCustomProgressDlg.createDialog(this);
		progressDialog.setMessage("正在加载数据，请稍候...");
		progressDialog.show();
	}

	/**
	 * Closes the progress dialog if one is showing.
	 */
	public void cancelProgressDialog() {
		// The dialog is cancelled only while it shows; a dialog already closed stays in the field
		// until the next showProgressDialog dismisses it.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
			progressDialog = null;
		}
	}

	/**
	 * Asks to confirm: 确定 runs onConfirm, 取消 only closes.
	 */
	public void alertDialog(String message, DialogInterface.OnClickListener onConfirm, boolean cancelable) {
		// cancelable decides whether the back key can close the dialog without either button being
		// pressed.
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton("确定", onConfirm)
				.setNegativeButton("取消", null).setCancelable(cancelable).show();
	}
}
