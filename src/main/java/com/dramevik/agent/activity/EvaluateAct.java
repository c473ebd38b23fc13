/*
 * Fetches the order's three evaluations from /order/comment and writes each into its own text
 * view. The input block shows only while the agent's own evaluation has no id. Sending posts the
 * star rating and text to /order/evaluate and, on success, fetches the comments again. The new
 * evaluation then appears and the input block hides once the server returns its id.
 */
package com.dramevik.agent.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dramevik.agent.BaseActivity;
import com.dramevik.agent.MyApplication;
import com.dramevik.agent.R;
import com.dramevik.truck.entity.OrderCommentEntity;
import com.dramevik.truck.parser.OrderCommentParser;
import com.dramevik.truck.parser.SimpleJsonParser;
import com.dramevik.truck.util.BindView;
import com.dramevik.truck.util.Constant;
import com.dramevik.truck.util.NormalNetworkRequest;
import com.dramevik.truck.util.ToastUtils;
import com.dramevik.truck.util.UrlConstant;
import com.dramevik.truck.util.UtilsLog;

import java.util.Map;

/**
 * 评价货主: the order's evaluations (mine of the shipper, the shipper's of me and of the
 * driver); while mine is missing, a rating and comment can be sent.
 */
public class EvaluateAct extends BaseActivity {
	private static final String TAG = "EvaluateAct";
	@BindView(id = R.id.danhao_pingjia_tv)
	private TextView mDanhao;
	@BindView(id = R.id.path_pingjia_tv)
	private TextView mPath;
	/**
	 * mA2c, mC2a and mC2d receive the lines built from the a2c_, c2a_ and c2d_ fields of the reply
	 * in getComment.
	 */
	@BindView(id = R.id.content_pingjia_tv)
	private TextView mA2c;
	@BindView(id = R.id.content_pingjia_tv1)
	private TextView mC2a;
	@BindView(id = R.id.content_pingjia_tv2)
	private TextView mC2d;
	/**
	 * Shown only while a2c_id is empty, so the rating bar, text field and submit button are
	 * reachable only before the agent has evaluated.
	 */
	@BindView(id = R.id.content_ll)
	private LinearLayout mInput;
	@BindView(id = R.id.ratingbar_rb)
	private RatingBar mLevel;
	@BindView(id = R.id.input_text)
	private EditText mContent;
	@BindView(click = true, id = R.id.tijiao_btn)
	private View mCommit;
	private Context mContext;
	/**
	 * Taken from the "order_id" extra and sent by both getComment and evaluate.
	 */
	private String order_id;

	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.evaluate);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		order_id = getIntent().getStringExtra("order_id");
		setTitle("评价货主");
		ShowBackView();
		getComment();
	}

	/**
	 * Builds one line per evaluation. An empty id means that evaluation is missing, and the other
	 * fields are ignored. Example: who "我对货主的评价", level "4", comment "ok" and time t give
	 * "我对货主的评价：4星  ok  t"; with an empty id the result is "我对货主的评价：暂无评价".
	 */
	private String commentText(String who, String id, String level, String comment, String time) {
		if (Constant.isEmpty(id)) {
			return who + "：暂无评价";
		}
		return who + "：" + level + "星  " + comment + "  " + time;
	}

	private void getComment() {
		String url = UrlConstant.BASE_URL + "/order/comment";
		NormalNetworkRequest stringRequest = new NormalNetworkRequest(mContext, Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						UtilsLog.i(TAG, "order/comment:" + response);
						cancelProgressDialog();
						OrderCommentParser mParser = new OrderCommentParser();
						if (mParser.parser(response) == 1) {
							if (mParser.entity.status.equals("Y")) {
								OrderCommentEntity.OrderCommentData d = mParser.entity.data;
								mDanhao.setText("单号：" + d.order_sn);
								mPath.setText(d.start_place + "－" + d.end_place);
								mA2c.setText(commentText("我对货主的评价", d.a2c_id, d.a2c_level, d.a2c_comment, d.a2c_time));
								mC2a.setText(commentText("货主对我的评价", d.c2a_id, d.c2a_level, d.c2a_comment, d.c2a_time));
								mC2d.setText(commentText("货主对司机的评价", d.c2d_id, d.c2d_level, d.c2d_comment, d.c2d_time));
								// Visibility is recomputed on every load, so the reload after a
								// successful evaluate hides the block when the server now reports
								// an a2c_id.
								mInput.setVisibility(Constant.isEmpty(d.a2c_id) ? View.VISIBLE : View.GONE);
							} else {
								ToastUtils.toast(mContext, mParser.entity.msg);
							}
						} else {
							UtilsLog.i(TAG, "解析错误");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						UtilsLog.i(TAG, error.getClass().getName());
						cancelProgressDialog();
					}
				}, true) {
			@Override
			public Map<String, String> getPostBodyData() {
				Map<String, String> parmas = super.getPostBodyData();
				parmas.put("order_id", order_id);
				return parmas;
			}
		};
		showProgressDialog();
		MyApplication.getInstance().addRequest(stringRequest, TAG);
	}

	private void evaluate() {
		String url = UrlConstant.BASE_URL + "/order/evaluate";
		NormalNetworkRequest stringRequest = new NormalNetworkRequest(mContext, Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						UtilsLog.i(TAG, "order/evaluate:" + response);
						cancelProgressDialog();
						SimpleJsonParser mParser = new SimpleJsonParser();
						if (mParser.parser(response) == 1) {
							if (mParser.entity.status.equals("Y")) {
								ToastUtils.toast(mContext, "评价成功");
								// Reloading rather than editing the views locally makes the shown
								// lines and the input visibility come from the server's reply.
								getComment();
							} else {
								ToastUtils.toast(mContext, mParser.entity.msg);
							}
						} else {
							UtilsLog.i(TAG, "解析错误");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						UtilsLog.i(TAG, error.getClass().getName());
						cancelProgressDialog();
					}
				}, true) {
			@Override
			public Map<String, String> getPostBodyData() {
				Map<String, String> parmas = super.getPostBodyData();
				parmas.put("order_id", order_id);
				// getRating returns a float, and the cast drops the fraction: 3.5 stars is sent as
				// "3", and 0 stars as "0".
				parmas.put("level", "" + (int) mLevel.getRating());
				parmas.put("content", mContent.getText().toString());
				return parmas;
			}
		};
		showProgressDialog();
		MyApplication.getInstance().addRequest(stringRequest, TAG);
	}

	@Override
	public void onClickListener(int id) {
		if (id == R.id.tijiao_btn) {
			// No check on the rating or text is made here; the server's reply decides whether the
			// evaluation is accepted.
			evaluate();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancels a pending comment or evaluate request by TAG when the screen stops, so its
		// callbacks do not run.
		MyApplication.getInstance().cancelAllRequests(TAG);
	}
}
