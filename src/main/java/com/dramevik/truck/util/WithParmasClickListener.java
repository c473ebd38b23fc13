/*
 * Click listener that keeps an int given at construction and passes it to onClick(int) on every
 * click.
 */
package com.dramevik.truck.util;

import android.view.View;

public abstract class WithParmasClickListener implements View.OnClickListener{
	private int number;

	public WithParmasClickListener(int number) {
		this.number = number;
	}

	@Override
	public void onClick(View v) {
		// Forwards the stored number, so one subclass can serve several views told apart by index.
		onClick(number);
	}

	public abstract void onClick(int number);
}
