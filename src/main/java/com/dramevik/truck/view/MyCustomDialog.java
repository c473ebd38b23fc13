/*
 * Wraps a fixed layout in a styled Dialog and exposes its title, message and two buttons. The
 * constructor must call setContentView before it looks up the views, and setTitle makes the title
 * view visible whenever a title is set. Each setButton call reveals one button and wraps the
 * caller's listener so that the dialog closes first.
 */
package com.dramevik.truck.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dramevik.agent.R;

/**
 * A message dialog with up to two buttons; each button dismisses the dialog and then runs its
 * listener. Links (ClickableSpan) in the message are clickable.
 */
public class MyCustomDialog extends Dialog {
	private TextView mTitle;
	private TextView mMessage;

	public MyCustomDialog(Context context) {
		this(context, false);
	}

	/**
	 * @param cancelOnTouchOutside whether a touch outside the dialog closes it
	 */
	public MyCustomDialog(Context context, boolean cancelOnTouchOutside) {
		super(context, R.style.CustomDialog);
		setContentView(R.layout.custom_dialog_view);
		setCanceledOnTouchOutside(cancelOnTouchOutside);
		mTitle = (TextView) findViewById(R.id.title);
		mMessage = (TextView) findViewById(R.id.message);
		// Without LinkMovementMethod, ClickableSpans in the message are drawn but do not respond
		// to taps.
		mMessage.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	public void setTitle(CharSequence title) {
		mTitle.setText(title);
		mTitle.setVisibility(View.VISIBLE);
	}

	public void setMessage(CharSequence message) {
		mMessage.setText(message);
	}

	/**
	 * @param which DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE
	 */
	public void setButton(int which, String text, final View.OnClickListener listener) {
		// Any value other than BUTTON_POSITIVE selects the cancel button.
		Button button = (Button) findViewById(which == DialogInterface.BUTTON_POSITIVE ? R.id.confirm_btn : R.id.cancel_btn);
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dismiss runs before the listener, so anything the listener opens appears after
				// this dialog has begun closing.
				dismiss();
				listener.onClick(v);
			}
		});
	}
}
