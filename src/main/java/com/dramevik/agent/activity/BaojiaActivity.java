/*
 * Runs a quote form where the user prices an order either as one total or as a unit price
 * multiplied by the order weight, picks an expiry from stored configuration and posts the quote to
 * the server. setRootView builds one cell per label from two parallel arrays and wires the special
 * cells; onCreate then reads the intent extras and initView fills the read-only cells and the
 * default expiry. setRootView must already have run when onCreate reads mRemark and mTitle. The
 * isZhengche mode (1 or 2) is shared by the toggle listener, the confirm checks and the POST body,
 * and the request is tagged with TAG so onStop can cancel it.
 */
package com.dramevik.agent.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.dramevik.agent.BaseActivity;
import com.dramevik.agent.MyApplication;
import com.dramevik.agent.R;
import com.dramevik.truck.count.TongjiModel;
import com.dramevik.truck.entity.ConfigEntity;
import com.dramevik.truck.parser.BaoJiaParser;
import com.dramevik.truck.util.Constant;
import com.dramevik.truck.util.NormalNetworkRequest;
import com.dramevik.truck.util.SharePerUtils;
import com.dramevik.truck.util.ToastUtils;
import com.dramevik.truck.util.UrlConstant;
import com.dramevik.truck.util.UtilsLog;
import com.dramevik.truck.view.MyCustomDialog;
import com.dramevik.truck.view.TextViewWithIconFont;
import com.dramevik.truck.view.WithDelImgEditText;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BaojiaActivity extends BaseActivity {
	private Button mConfirmBtn;
	private String TAG = "BaojiaActivity";
	private View mHuowuDanjia;
	private EditText mRemark;
	private TextView mTitle;

	public String goods;
	public String distance;
	/**
	 * Mode 1 is the start state: initHuowuDanjiaView hides the unit-price cell and the total field
	 * stays editable, which matches mode 1; the toggle listener only restyles when the mode
	 * changes.
	 */
	public int isZhengche = 1;
	public String action;
	private String order_id;
	private ConfigEntity mConfigEntity;
	public WithDelImgEditText mDanjiaEditText;
	public WithDelImgEditText mTotalPriceEditText;
	public String price;
	public String unitPrice;
	public String debangsn;

	private Context mContext;
	private TextView mShixiaoText;
	private Button mZhengcheBtn;
	private Button mPinCheBtn;
	/**
	 * Stays empty until initView or the expiry dialog sets it, and is sent as the "expiry" POST
	 * field.
	 */
	private String expireTimeKey = "";
	public String QuoteRemark;
	public String transType;
	public String weight;
	public ArrayList<View> valueList;
	/**
	 * KeyArr and TypeArr are parallel: the loop in setRootView indexes TypeArr with KeyArr's
	 * indices, so both arrays need the same length and order.
	 */
	private String[] KeyArr;
	private int[] TypeArr;

	public void initTitle(TextView title) {
		title.setText("报价");
	}

	/**
	 * The label order fixes the valueList indices that initView reads (0 distance, 1 transport
	 * type, 2 goods), so reordering labels means changing those indices too.
	 */
	public String[] getKeyArray() {
		return new String[] { "行程全长", "用车类型", "货物信息", "报价方式", "货物单价", "报价总额",
				"报价时效", "报价说明" };
	}

	/**
	 * Gives one layout per label at the same index; the cell_two layouts carry the editable value
	 * plus the unit text in value2.
	 */
	public int[] getViewTypeArray() {
		return new int[] { R.layout.act_baojia_cell_one,
				R.layout.act_baojia_cell_one,
				R.layout.act_baojia_cell_one,
				R.layout.act_baojia_cell_third,
				R.layout.act_baojia_cell_two,
				R.layout.act_baojia_cell_two,
				R.layout.act_baojia_cell_one,
				R.layout.act_baojia_cell_forth
				};
	}

	/**
	 * 提交按钮
	 * 
	 * @param text
	 */
	public void setButtonText(String text) {
		mConfirmBtn.setText(text);
	}

	public void initBaojiaFangshiView(View cell) {
		mZhengcheBtn = (Button) (cell.findViewById(R.id.btn1));
		mZhengcheBtn.setText("整车报价");
		mZhengcheBtn.setOnClickListener(mZhengcheBtnListener);
		mPinCheBtn = (Button) cell.findViewById(R.id.btn2);
		mPinCheBtn.setText("按吨报价");
		mPinCheBtn.setOnClickListener(mZhengcheBtnListener);
	}

	public void initHuowuDanjiaView(View cell) {
		mDanjiaEditText = (WithDelImgEditText) cell.findViewById(R.id.value);
		mDanjiaEditText.addTextChangedListener(mWatcher);
		// Limits the unit price to 7 characters, which also bounds the value parsed in
		// setTotalPrice.
		InputFilter[] filters = { new InputFilter.LengthFilter(7) };
		mDanjiaEditText.setFilters(filters);
		TextViewWithIconFont unitText = (TextViewWithIconFont) cell
				.findViewById(R.id.value2);
		unitText.setText("元/吨");
		mHuowuDanjia = cell;
		// The cell stays hidden until the per-ton button is chosen; mHuowuDanjia is kept so the
		// toggle can show or hide it again.
		cell.setVisibility(View.GONE);
	}

	public void initBaojiaZonger(View cell) {
		TextViewWithIconFont unitText = (TextViewWithIconFont) cell
				.findViewById(R.id.value2);
		unitText.setText("元");
		mTotalPriceEditText = (WithDelImgEditText) cell.findViewById(R.id.value);
		mTotalPriceEditText.setHint("请输入报价总额");
	}

	@Override
	public void setRootView() {
		super.setRootView();
		LayoutInflater lf = LayoutInflater.from(this);
		View view = lf.inflate(R.layout.act_baojia_new, null);

		initTitle((TextView) view.findViewById(R.id.title));
		mTitle = (TextView) view.findViewById(R.id.title);
		RelativeLayout mBackView = (RelativeLayout) view.findViewById(R.id.back_view);
		mBackView.setVisibility(View.VISIBLE);
		mBackView.setOnClickListener(mBackListener);

		LinearLayout mMainContent = (LinearLayout) view.findViewById(R.id.content_layout);
		valueList = new ArrayList<View>();
		KeyArr = getKeyArray();
		TypeArr = getViewTypeArray();
		// Each cell is inflated, labelled, passed to its label's setup code, then added to the
		// layout and to valueList in the same order.
		for (int i = 0; i < KeyArr.length; i++) {
			View cell = lf.inflate(TypeArr[i], null);
			TextView keyView = (TextView) cell.findViewById(R.id.key);
			keyView.setText(getKeyArray()[i]);
			if (KeyArr[i].equals("报价总额")) {
				initBaojiaZonger(cell);
			} else if (KeyArr[i].equals("报价方式")) {
				initBaojiaFangshiView(cell);
			} else if (KeyArr[i].equals("货物单价")) {

				initHuowuDanjiaView(cell);
			} else if (KeyArr[i].equals("报价时效")) {

				TextView mValue = (TextView) cell.findViewById(R.id.value);
				mValue.setTextColor(Color.BLACK);
				mShixiaoText = mValue;
				TextViewWithIconFont mValue2 = (TextViewWithIconFont) cell.findViewById(R.id.value2);
				mValue2.setVisibility(View.VISIBLE);
				mValue2.setBackgroundResource(R.drawable.right_arr);
				// Tapping anywhere in the expiry cell opens the choice list, but only when
				// debangsn is empty (see mBaojiaShixiao).
				cell.setOnClickListener(mBaojiaShixiao);

			} else if (KeyArr[i].equals("报价说明")) {
				mRemark = (EditText) cell.findViewById(R.id.value);
			} else if (KeyArr[i].equals("本次单价")) {
				((TextViewWithIconFont) cell.findViewById(R.id.value2)).setText("元/吨");
			} else if (KeyArr[i].equals("本次总额")) {
				((TextViewWithIconFont) cell.findViewById(R.id.value2)).setText("元");
			}
			mMainContent.addView(cell);
			valueList.add(cell);
		}
		// The confirm button is appended after all cells; its clicks go to the activity, which
		// routes them through onClickListener by view id.
		View mConfirmLayout = lf.inflate(R.layout.confirm_btn, null);
		mConfirmBtn = (Button) mConfirmLayout.findViewById(R.id.confirm_btn);
		mConfirmBtn.setOnClickListener(this);
		mConfirmBtn.setText("完成");
		mMainContent.addView(mConfirmLayout);
		setContentView(view);
	}

	private OnClickListener mBaojiaShixiao = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// When debangsn is set, initView has already fixed the expiry to config entry 2 and
			// greyed it out, so the tap does nothing.
			if (Constant.isEmpty(debangsn)) {
				listDialog();
			}
		}
	};

	private void listDialog() {
		Builder builder = new AlertDialog.Builder(BaojiaActivity.this, AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("报价时效");
		// The item array mirrors the configured expire list, so the tapped index "which" maps
		// straight back to the same entry's key.
		final String[] items = new String[mConfigEntity.data.expire.size()];
		for (int i = 0; i < mConfigEntity.data.expire.size(); i++) {
			items[i] = mConfigEntity.data.expire.get(i).value;
		}

		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mShixiaoText.setText(items[which]);
				expireTimeKey = mConfigEntity.data.expire.get(which).key;
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}

	
	/**
	 * 设置报价总和
	 * @param danjia 货物单价,为空或只有小数点时清空报价总额
	 */
	public void setTotalPrice(String danjia) {
		// A lone "." is skipped because Float.valueOf(".") would throw; weight must parse once its
		// "吨" suffix is removed. Example: unit "12.5" and weight "30吨" give 12.5 × 30 = 375.0 and
		// the field shows "375.0".
		if (danjia.length() > 0 && !danjia.equals(".")) {
			Float total = Float.valueOf(danjia)*Float.valueOf(weight.replace("吨", ""));
			UtilsLog.i("TAG","total==="+total);
			// The float product is rounded half-up to two decimals. Example: 3.33 × 3 as a float
			// is about 9.9899998, which becomes 9.99.
			double fpay = new BigDecimal(total).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			mTotalPriceEditText.setText(String.valueOf(fpay));
		} else {
			mTotalPriceEditText.setText("");
		}
	}

	private TextWatcher mWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Every edit of the unit price recomputes the total, so in mode 2 the disabled total
			// always follows the unit price.
			setTotalPrice(s.toString());
		}
	};

	private OnClickListener mZhengcheBtnListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Both mode buttons share this listener, which tells them apart by view identity;
			// clicking the active mode's button changes nothing.
			if (mZhengcheBtn == v) {
				if (isZhengche != 1) {
					mZhengcheBtn.setBackgroundResource(R.drawable.btn_6_highlight);
					mZhengcheBtn.setTextColor(Color.WHITE);
					mPinCheBtn.setBackgroundResource(R.drawable.btn_5);
					mPinCheBtn.setTextColor(getResources().getColor(R.color.my_green_color));
					mHuowuDanjia.setVisibility(View.GONE);
					mTotalPriceEditText.setTextColor(Color.BLACK);
					mTotalPriceEditText.setHint("请输入报价总额");
					mTotalPriceEditText.setEnabled(true);
					isZhengche = 1;
				}
			} else {
				if (isZhengche != 2) {
					mZhengcheBtn.setBackgroundResource(R.drawable.btn_6);
					mZhengcheBtn.setTextColor(getResources().getColor(R.color.my_green_color));
					mPinCheBtn.setBackgroundResource(R.drawable.btn_highlight_5);
					mPinCheBtn.setTextColor(Color.WHITE);
					mHuowuDanjia.setVisibility(View.VISIBLE);
					mDanjiaEditText.setHint("请输入货物单价");
					mDanjiaEditText.requestFocus();
					// In mode 2 the total can only be derived, so it is disabled and greyed.
					mTotalPriceEditText.setEnabled(false);
					mTotalPriceEditText.setTextColor(getResources().getColor(R.color.my_gray2_color));
					mTotalPriceEditText.setHint("");
					// Recomputes at once from any unit price typed earlier, because the watcher
					// only fires on later edits.
					setTotalPrice(mDanjiaEditText.getText().toString());
					isZhengche = 2;
				}
			}
		}
	};

	private void initView() {

		// The distance cell is hidden but still filled with its text.
		valueList.get(0).setVisibility(View.GONE);
		TextView mDistance = (TextView) valueList.get(0).findViewById(R.id.value);
		mDistance.setText(distance + "公里");

		TextView mTransType = (TextView) valueList.get(1).findViewById(R.id.value);
		mTransType.setText(transType);

		TextView mGoods = (TextView) valueList.get(2).findViewById(R.id.value);
		mGoods.setText(goods);

		// initView expects the stored config to have at least one expire entry, or at least three
		// when debangsn is set; fewer would throw an index error.
		mConfigEntity = SharePerUtils.getConfigData(mContext);

		if (Constant.isEmpty(debangsn)) {
			mShixiaoText.setText(mConfigEntity.data.expire.get(0).value);
			expireTimeKey = mConfigEntity.data.expire.get(0).key;
		} else {
			// With debangsn set, entry 2 is forced, labelled with the suffix and greyed, and the
			// chooser is disabled by mBaojiaShixiao.
			mShixiaoText.setText(mConfigEntity.data.expire.get(2).value + "(时效要求)");
			mShixiaoText.setTextColor(getResources().getColor(R.color.my_gray2_color));
			expireTimeKey = mConfigEntity.data.expire.get(2).key;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mContext = this;
		transType = getIntent().getStringExtra("transType");
		goods = getIntent().getStringExtra("goods");
		weight = getIntent().getStringExtra("weight");
		order_id = getIntent().getStringExtra("order_id");
		action = getIntent().getStringExtra("action");
		price = getIntent().getStringExtra("price");
		unitPrice = getIntent().getStringExtra("unitPrice");
		distance = getIntent().getStringExtra("distance");
		QuoteRemark = getIntent().getStringExtra("QuoteRemark");

		debangsn = getIntent().getStringExtra("debangsn");
		mRemark.setText(QuoteRemark);
		// action must be non-null here and in onClickListener; "requote" is the only value that
		// changes the title.
		if (action.equals("requote")) {
			mTitle.setText("重新报价");
		}
		initView();
	}

	/**
	 * 拨号
	 * 
	 * @param context
	 * @param telnum
	 */
	public void GotoDial(Context context, String telnum) {
		// Shows the server message; the positive button opens the phone dialer as a new task, and
		// telnum is used only as the dialog message.
		MyCustomDialog mDialog = new MyCustomDialog(context);
		mDialog.setMessage(telnum);
		mDialog.setButton(DialogInterface.BUTTON_POSITIVE, "是",
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_DIAL,
								Uri.parse("tel:" + "400-0000-000"));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);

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

	public void GotoDial2(Context context, final String telnum) {
		MyCustomDialog mDialog = new MyCustomDialog(context);
		mDialog.setMessage(telnum);
		// The only button toasts the message and closes the screen without setting a result.
		mDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定",
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ToastUtils.toast(mContext, telnum);
						finish();
					}
				});
		mDialog.show();
	}

	private OnClickListener mBackListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};
	
	

	private void pushBaojiaDataToServer() {
		String url = UrlConstant.BASE_URL + "/order/quote";
		NormalNetworkRequest stringRequest = new NormalNetworkRequest(mContext,
				Method.POST, url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						UtilsLog.i(TAG, "response:" + response);
						// The progress dialog is dismissed before parsing, and the error listener
						// does the same, so it never stays up after a reply.
						cancelProgressDialog();
						BaoJiaParser mParser = new BaoJiaParser();
						int result = mParser.parser(response);
						// A parse result other than 1 is only logged; a status of "Y" returns
						// RESULT_OK to the caller and closes the screen.
						if (result == 1) {
							if (mParser.entity.status.equals("Y")) {
								setResult(Activity.RESULT_OK);
								finish();
							} else {
								// Failure events are logged under the current title text, so only
								// titles that match one of these four strings are recorded.
								if (mTitle.getText().toString().equals("填写报价")) {
									TongjiModel.addEvent(mContext, "填写报价", 9,
											mParser.entity.msg);
								} else if (mTitle.getText().toString()
										.equals("下调报价")) {
									TongjiModel.addEvent(mContext, "下调报价", 9,
											mParser.entity.msg);
								} else if (mTitle.getText().toString()
										.equals("重新报价")) {
									TongjiModel.addEvent(mContext, "重新报价", 9,
											mParser.entity.msg);
								} else if (mTitle.getText().toString()
										.equals("激活报价")) {
									TongjiModel.addEvent(mContext, "激活报价", 9,
											mParser.entity.msg);
								}
								// A type of 1 brings up a dialog: the dial dialog when flag is
								// "1", otherwise the message dialog that closes the screen. Other
								// types only toast the message.
								if (mParser.entity.type == 1) {
									if (mParser.entity.flag.equals("1")) {
										GotoDial(mContext, mParser.entity.msg);
									} else {
										GotoDial2(mContext, mParser.entity.msg);
									}
								} else {
									ToastUtils.toast(mContext, mParser.entity.msg);
								}
							}
						} else {
							Log.i(TAG, "解析错误");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						// Network failures are only logged, not shown to the user; the dialog is
						// still dismissed afterwards.
						if (error instanceof NetworkError) {
							Log.i(TAG, "NetworkError");
						} else if (error instanceof AuthFailureError) {
							Log.i(TAG, "AuthFailureError");
						} else if (error instanceof ParseError) {
							Log.i(TAG, "ParseError");
						} else if (error instanceof NoConnectionError) {
							Log.i(TAG, "NoConnectionError");
						} else if (error instanceof TimeoutError) {
							Log.i(TAG, "TimeoutError");
						}
						cancelProgressDialog();
					}
				}, true) {
			@Override
			public Map<String, String> getPostBodyData() {

				Map<String, String> parmas = new HashMap<String, String>();

				parmas.put("id", order_id);
				parmas.put("quoteType", isZhengche + "");
				parmas.put("remark", mRemark.getText().toString());// 报价说明信息
				parmas.put("action", action);
				// In mode 1 price is the typed total; in mode 2 it is the unit price, not the
				// derived total, and quoteType tells the server which one it is.
				if (isZhengche == 1) {
					parmas.put("price", mTotalPriceEditText.getText().toString());// 整车报价总额
				} else {
					parmas.put("price", mDanjiaEditText.getText().toString());// 吨价
				}
				parmas.put("expiry", expireTimeKey);// 报价时效

				return parmas;
			}

		};

		// The progress dialog is shown before queueing. The TAG on the request lets onStop cancel
		// it.
		showProgressDialog();
		MyApplication.getInstance().addRequest(stringRequest, TAG);
	}

	@Override
	protected void onResume() {
		super.onResume();
		TongjiModel.onResume(this, "填写报价");
	}

	@Override
	protected void onPause() {
		super.onPause();
		TongjiModel.onPause(this, "填写报价");

	}

	@Override
	protected void onStop() {
		super.onStop();
		cancelProgressDialog();
		// Cancelling every request tagged TAG keeps reply callbacks from a stopped screen from
		// calling finish or showing dialogs.
		MyApplication.getInstance().cancelAllRequests(TAG);
	}

	@Override
	public void onClickListener(int id) {
		switch (id) {
		case R.id.confirm_btn:
			if (action.equals("quote") || action.equals("requote") || action.equals("reduce")) {
				String dialogTitle = "";
				if (isZhengche == 1) {
					if (Constant.isEmpty(mTotalPriceEditText.getText().toString()) || mTotalPriceEditText.getText().toString().equals(".")) {
						ToastUtils.toast(mContext, "请输入报价总额");
						// break leaves the switch without posting, so an empty or lone "." total
						// never reaches the server in mode 1.
						break;
					}
					if (!action.equals("reduce")) {
						dialogTitle = "您本次报价整车金额为" + mTotalPriceEditText.getText().toString() + "元,确认无误？";
					} else {
						Float totalprice = Float.valueOf(mTotalPriceEditText.getText().toString());
						Float lasttotalprice = Float.valueOf(price);
						// For "reduce", a prompt appears only when the new total is under half the
						// previous price. Example: price "1000" and total 400 give 400 < 500, so
						// the prompt shows; a total of 600 posts directly.
						if (totalprice < lasttotalprice / 2) {
							dialogTitle = "您本次报价整车金额为" + mTotalPriceEditText.getText().toString() + "元,低于上次报价百分之五十确认无误?";
						}
					}

				} else {

					if (Constant.isEmpty(mDanjiaEditText.getText().toString()) || mDanjiaEditText.getText().toString().equals(".")) {
						ToastUtils.toast(mContext, "请输入货物单价");
						break;
					}

					if (!action.equals("reduce")) {
						dialogTitle = "您本次报价每吨金额为" + mDanjiaEditText.getText().toString() + "元," + "共" + mTotalPriceEditText.getText().toString() + "元。确认无误？";
					} else {
						// Even in mode 2 the check uses the derived total, not the unit price,
						// against the previous price.
						Float totalprice = Float.valueOf(mTotalPriceEditText.getText().toString());
						Float lasttotalprice = Float.valueOf(price);
						if (totalprice < lasttotalprice / 2) {
							dialogTitle = "您本次报价每吨金额为" + mDanjiaEditText.getText().toString() + "元,共" + mTotalPriceEditText.getText().toString() + "元低于上次报价百分之五十确认无误？";
						}
					}
				}
				if (!dialogTitle.equals("")) {
					alertDialog(dialogTitle, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							pushBaojiaDataToServer();
						}
					}, true);
					break;
				}
			}
			pushBaojiaDataToServer();
			break;

		default:
			break;
		}
	}

}
