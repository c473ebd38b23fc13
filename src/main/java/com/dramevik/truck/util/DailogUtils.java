/*
 * Builds and shows the withdrawal confirmation dialog. The message is either a notice that the
 * request falls outside working hours or a fee quote of days × rate × price. A styled, clickable
 * tail opens the withdrawal-rules web page. Confirming sends the order id and a mode value of 1 or
 * 2 to NetWorkUtils.getTiKuan, which reports back through NetWorkResponse.
 */
package com.dramevik.truck.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;

import com.dramevik.agent.R;
import com.dramevik.agent.activity.RuleWebViewAct;
import com.dramevik.truck.entity.ConfigEntity;
import com.dramevik.truck.tools.DateTool;
import com.dramevik.truck.view.MyCustomDialog;

import java.math.BigDecimal;

public class DailogUtils {

	public static void showJiRongDialog(final Context context, String time,
			String price, final String order_id, final NetWorkResponse response) {
		ConfigEntity mConfigEntity = SharePerUtils.getConfigData(context);
		String msg = "";
		final int postion;
		// The notice applies only when isWorkTime is false and the config's everydayWork is "0";
		// every other case quotes a fee and uses mode 2.
		if (DateTool.isWorkTime() == false
				&& mConfigEntity.data.everydayWork.equals("0")) {// 判断当前时间是否为工作时间

			msg = "当前申请时间不在财务工作时间，您的申请将于下一个工作日内进行处理。手续费以财务到账日期开始计算。是否提款？";
			postion = 1;
		} else {
			postion = 2;
			String timeSnap = TimeUtils.changStringToTimeSnap(time);
			// Stays 0 if the converted time string is not numeric; countNumOfDay reads it as
			// seconds.
			long larrivales = 0;
			try {

				larrivales = Long.parseLong(timeSnap);
			} catch (Exception e) {
			}
			// The default rate of 0.0005 is used when the config leaves withdraw_rate empty.
			Float withDrawrate = 0.0005f;
			if (Constant.isEmpty(mConfigEntity.data.withdraw_rate)) {
				withDrawrate = 0.0005f;
			} else {
				withDrawrate = Float.valueOf(mConfigEntity.data.withdraw_rate);
			}
			// Example: 3 days × 0.0005 × price 10000 = 15.0. A non-numeric price makes
			// Float.valueOf throw.
			double pay = DateTool.countNumOfDay(larrivales) * withDrawrate
					* Float.valueOf(price);
			BigDecimal bg = new BigDecimal(pay);
			// Rounds the fee half-up to two decimals before it goes into the message.
			double fpay = bg.setScale(2, BigDecimal.ROUND_HALF_UP)
					.doubleValue();
			msg = "示例物流结算日期{" + time + "}现在申请立即提款，收取{"
					+ DateTool.countNumOfDay(larrivales) + "}天手续费{" + fpay
					+ "}元,是否提款？";
		}
		final MyCustomDialog mDialog = new MyCustomDialog(context, true);
		if (msg.substring(msg.length() - 1, msg.length()).contains("?")) {
			msg += "?";
		}
		msg = msg + context.getResources().getString(R.string.wenti);
		// The span start is the offset where the appended R.string.wenti text begins, so the
		// styling covers only that suffix.
		int start = msg.length() - context.getResources().getString(R.string.wenti).length();
		SpannableString msp = new SpannableString(msg);
		msp.setSpan(new RelativeSizeSpan(1.4f), start,
				msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置字体大小
		msp.setSpan(new ForegroundColorSpan(Color.parseColor("#00a9e0")),
				start, msg.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置前景色
		// The span's click opens the rules page and closes this dialog.
		ClickableSpan clickSpan = new NoLineClickSpan(context, mDialog,
				"400-0000-000");
		msp.setSpan(clickSpan, start, msp.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		mDialog.setMessage(msp);
		// The captured postion (1 or 2) is passed through so the request matches the message the
		// user saw.
		mDialog.setButton(DialogInterface.BUTTON_POSITIVE, "是",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NetWorkUtils.getTiKuan(context, order_id, postion,
								response);
					}
				});

		mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "否",
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});

		mDialog.show();
	}

	/**
	 * Callback handed to NetWorkUtils.getTiKuan to receive the withdrawal response string.
	 */
	public interface NetWorkResponse {
		public void onResopnse(String result);
	}

	/**
	 * Clickable span that opens the withdrawal instruction page and then cancels the dialog it
	 * belongs to.
	 */
	public static class NoLineClickSpan extends ClickableSpan {
		private MyCustomDialog mDialog;
		private Context mContext;

		public NoLineClickSpan(Context context, MyCustomDialog dialog,
				String msg) {
			mContext = context;
			mDialog = dialog;
		}

		/**
		 * Turns off the default underline for the link text.
		 */
		public void updateDrawState(TextPaint ds) {
			ds.setUnderlineText(false);
		}

		/**
		 * Sends ruleTag "0" and the TIKUAN_INSTRUCTION address to RuleWebViewAct, then cancels the
		 * dialog only while it is still showing.
		 */
		@Override
		public void onClick(View widget) {
			Intent intent = new Intent();
			intent.putExtra("ruleTag", "0");
			intent.putExtra("tikuan_url", UrlConstant.TIKUAN_INSTRUCTION);
			intent.setClass(mContext, RuleWebViewAct.class);
			mContext.startActivity(intent);

			if (mDialog.isShowing()) {
				mDialog.cancel();
			}

		}
	}

}
