/*
 * Creates the styled loading dialog only through createDialog, because the constructor is private;
 * setMessage returns the same dialog so calls can chain, as in
 * createDialog(ctx).setMessage(text).show().
 */
package com.dramevik.truck.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.dramevik.agent.R;

/**
 * The loading dialog: an image and a message.
 */
public class MyCustomProgressDlg extends Dialog {

	private MyCustomProgressDlg(Context context) {
		super(context, R.style.mycustomprogressdlg);
		setContentView(R.layout.custom_truck_progressbar);
	}

	public static MyCustomProgressDlg createDialog(Context context) {
		return new MyCustomProgressDlg(context);
	}

	public MyCustomProgressDlg setMessage(String message) {
		((TextView) findViewById(R.id.id_tv_loadingmsg)).setText(message);
		return this;
	}
}
