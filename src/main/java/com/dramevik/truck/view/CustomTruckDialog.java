/*
 * Full-screen loading dialog that plays a frame animation. createDialog builds the dialog from the
 * custom_truck_progressbar layout, keeps it in a static field and finds its image view. show then
 * puts the animation1 drawable into that view and starts it, so the animation runs only while a
 * shown dialog exists.
 */
package com.dramevik.truck.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.dramevik.agent.R;

public class CustomTruckDialog extends Dialog{
	/**
	 * Holds the most recent dialog from createDialog; onWindowFocusChanged checks it for null.
	 */
	private static CustomTruckDialog progressDialog = null;
	private ImageView animationIV = null;
	private Context context = null;
	private AnimationDrawable animationDrawable;

	private CustomTruckDialog(Context context) {
		super(context);
		this.context = context;
	}

	private CustomTruckDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Each call replaces the shared static dialog; the image view is the new dialog's own. Returns
	 * null for a null context.
	 */
	public static CustomTruckDialog createDialog(Context context){
		if(context == null){
			return null;
		}

		progressDialog = new CustomTruckDialog(context,R.style.Dialog_Fullscreen);
		progressDialog.setContentView(R.layout.custom_truck_progressbar);
		progressDialog.animationIV = (ImageView)progressDialog.findViewById(R.id.progressBar);

		return progressDialog;
	}

	/**
	 * Ignores the text and returns this dialog.
	 */
	public CustomTruckDialog setTitile(String strTitle){

		return this;
	}

	public CustomTruckDialog setMessage(String strMessage){
		return this;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (null == progressDialog) {
			return;
		}
	}


	@Override
	public void show()
	{
		// Constructors are private, so every instance comes from createDialog, which sets
		// animationIV before show can run. The drawable is loaded and started after super.show().
		super.show();
		animationIV.setImageResource(R.drawable.animation1);
		animationDrawable = (AnimationDrawable) animationIV.getDrawable();
		animationDrawable.start();
	}

}
