/*
 * Shows the locally stored drivers and filters them as the user types into the search field.
 * onCreate reads the driver list from the database once, initOriginalData turns each driver into a
 * map in fullList, and the text watcher copies the maps whose name or mobile contains the typed
 * text into adapterlist, which backs the list view. Tapping a row rebuilds a DriverInfoData from
 * that row's map. It then either returns it to the caller or opens the driver's detail screen,
 * depending on the "activity" extra. Each row also has a control that opens the driver's location
 * and one that, after confirmation, asks the driver to turn location on.
 */
package com.dramevik.agent.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dramevik.agent.BaseActivity;
import com.dramevik.agent.R;
import com.dramevik.agent.sqlite.DataHelper;
import com.dramevik.agent.sqlite.DriverInfo;
import com.dramevik.truck.adapter.MyListViewAdapter;
import com.dramevik.truck.count.TongjiModel;
import com.dramevik.truck.entity.BaseKeyValue;
import com.dramevik.truck.entity.DriverInfoData;
import com.dramevik.truck.util.BindView;
import com.dramevik.truck.util.NetWorkUtils;
import com.dramevik.truck.util.UtilsLog;
import com.dramevik.truck.view.MyCustomDialog;
import com.dramevik.truck.view.WithDelImgEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索司机界面Activity
 */
public class SearchDriverActivity extends BaseActivity {

	@BindView(id = R.id.edittext)
	WithDelImgEditText mSearchEdittext;
	@BindView(id = R.id.listview)
	private ListView mListView;
	@BindView(click = true, id = R.id.cancel)
	private TextView mCancel;
	@BindView(id = R.id.search_result_text)
	private TextView mSearchResult;
	private Context mContext;
	private DataHelper database;
	private List<DriverInfo> mDriverList;
	private MyListViewAdapter mAdapter;
	/**
	 * Holds the rows currently shown, and every position passed to the click handlers indexes this
	 * list, so a position refers to the filtered result, not to fullList.
	 */
	List<Map<String, Object>> adapterlist = new ArrayList<Map<String, Object>>();// 用于适配器
	/**
	 * Holds one map per stored driver, built in onCreate; the filter only reads it and adds the
	 * same map objects to adapterlist.
	 */
	List<Map<String, Object>> fullList = new ArrayList<Map<String, Object>>();//备份
	/**
	 * Holds the caller name taken from the "activity" extra, and it is never null after onCreate.
	 */
	private String from;
	private String TAG = "SearchDriverActivity";

	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.search_driver);
	}

	/**
	 * 初始化
	 */
	private void initOriginalData() {

		// Every key written here is read back by name: the adapter binds name, mobile, car_type
		// and the two flags, and the row click handler copies the rest into a DriverInfoData, so
		// renaming a key means changing it in both places.
		for (int i = 0; i < mDriverList.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", mDriverList.get(i).name);
			map.put("mobile", mDriverList.get(i).mobile);
			// Builds the row's display text, e.g. model value "X" and length value "9.6" give "X
			// 9.6米"; carModel and carLength must be non-null here.
			map.put("car_type", mDriverList.get(i).carModel.value + "  "
					+ mDriverList.get(i).carLength.value + "米");
			map.put("idCard", mDriverList.get(i).idCard);
			map.put("plate", mDriverList.get(i).plate);
			UtilsLog.i(TAG, "--->>>idCard:"+mDriverList.get(i).idCard+",plate:"+mDriverList.get(i).plate);
			map.put("carLength", mDriverList.get(i).carLength.value);
			map.put("carModel", mDriverList.get(i).carModel.value);
			map.put("carLengthKey", mDriverList.get(i).carLength.key);
			map.put("carModelKey", mDriverList.get(i).carModel.key);
			map.put("depositBank", mDriverList.get(i).depositBank);
			map.put("locate", mDriverList.get(i).locate);
			// The two flags are always opposite: locate "1" sets dingwei true and dingwei_tongzhi
			// false, and any other value does the reverse, so each row flags exactly one of its
			// two location controls.
			if (mDriverList.get(i).locate.equals("1")) {
				map.put("dingwei_tongzhi", false);
				map.put("dingwei", true);
			} else {
				map.put("dingwei_tongzhi", true);
				map.put("dingwei", false);
			}
			map.put("route", mDriverList.get(i).route);
			map.put("status", mDriverList.get(i).status);
			map.put("bank", mDriverList.get(i).bank);
			map.put("bankCard", mDriverList.get(i).bankCard);
			map.put("id", mDriverList.get(i).id);
			map.put("is_group_name", false);
			fullList.add(map);
		}
	}

	/**
	 * Needs a view attached to a window, because its window token tells the input method which
	 * window to hide the keyboard from.
	 */
	public static void hideSystemKeyBoard(Context mcontext, View v) {
		// 隐藏系统键盘
		InputMethodManager imm = (InputMethodManager) mcontext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	private void initListView() {
		// The key array and the view id array pair up by index, so "dingwei" is bound to
		// R.id.dingwei and so on; adapterlist is handed over here and later changed in place.
		mAdapter = new MyListViewAdapter(mContext, adapterlist,
				R.layout.search_driver_item, new String[] { "name", "mobile",
						"car_type", "dingwei", "dingwei_tongzhi" }, new int[] {
						R.id.name, R.id.phone, R.id.car_type, R.id.dingwei,
						R.id.dingwei_tongzhi }, false);

		mAdapter.setOnClickViewLisener(R.id.dingwei,
				new MyListViewAdapter.CallBacks() {

					@Override
					public void onViewClicked(int positon, int viewId) {
						// Reads the driver id from the filtered list at click time, so it belongs
						// to the tapped row.
						String driver_id = (String) adapterlist.get(positon).get("id");
						NetWorkUtils.getMap(SearchDriverActivity.this,driver_id , 1);
					}
				});

		// 设置通知司机开启定位
		mAdapter.setOnClickViewLisener(R.id.dingwei_tongzhi,
				new MyListViewAdapter.CallBacks() {

					@Override
					public void onViewClicked(final int positon, int viewId) {
						MyCustomDialog mDialog = new MyCustomDialog(mContext);
						mDialog.setMessage("向司机发送开启定位通知");
						mDialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定",
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										TongjiModel.addEvent(mContext, "司机列表", 1,
												"开启定位通知");
										// Looks up the row only when the confirm button is
										// pressed, using whatever adapterlist holds at that
										// moment.
										String mobile = (String) adapterlist.get(positon).get("mobile");
										UtilsLog.i(TAG, "mobile:"+mobile);
										NetWorkUtils.requestLoaction(mobile,
												mContext);
									}

								});
						mDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消",
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
									}

								});
						mDialog.show();
					}
				});

		mListView.setAdapter(mAdapter);
		mListView.setFastScrollEnabled(true);
		mListView.setDividerHeight(0);
		mListView.setOnItemClickListener(mOnItemClickListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		database = new DataHelper(mContext);
		// Reads the drivers once here and closes the helper right after, so drivers stored later
		// are not seen until the screen is recreated.
		mDriverList = database.GetUserList();
		database.Close();
		from = getIntent().getStringExtra("activity");
		// Replacing a missing extra with an empty string lets the click handler call equals on
		// from without a null check.
		if (TextUtils.isEmpty(from)) {
			from = "";
		}
		initListView();
		// This runs after the adapter exists. That order is harmless because only the text watcher
		// reads fullList.
		initOriginalData();
		mSearchEdittext.addTextChangedListener(mTextWatch);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClickListener(int id) {
		switch (id) {
		case R.id.cancel:
			finish();
			break;
		}
	}
 
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position comes straight from the list view and is used as an index into
			// adapterlist; no header rows are added here.
			Map<String, Object> map = adapterlist.get(position);// 获得点击对象
			DriverInfoData mInfoData = new DriverInfoData();
			mInfoData.carModel = new BaseKeyValue();
			mInfoData.carLength = new BaseKeyValue();

			mInfoData.mobile = (String) map.get("mobile");
			mInfoData.name = (String) map.get("name");
			mInfoData.idCard = (String) map.get("idCard");
			mInfoData.plate = (String) map.get("plate");
			UtilsLog.i(TAG, "idCard:"+mInfoData.idCard+",plate:"+mInfoData.plate);
			mInfoData.carLength.value = (String) map.get("carLength");
			mInfoData.carModel.value = (String) map.get("carModel");
			mInfoData.carLength.key = (String) map.get("carLengthKey");
			mInfoData.carModel.key = (String) map.get("carModelKey");
			mInfoData.depositBank = (String) map.get("depositBank");
			mInfoData.locate = (String) map.get("locate");
			mInfoData.route = (String) map.get("route");
			mInfoData.status = (String) map.get("status");
			mInfoData.bank = (String) map.get("bank");
			mInfoData.bankCard = (String) map.get("bankCard");
			mInfoData.id = (String) map.get("id");

			// When opened from ArrayDriverActivity, the picked driver goes back to the caller
			// under result code 100 and extra "driverItem", after hiding the keyboard the search
			// field may have opened. Otherwise only the id and mobile go to the detail screen, and
			// this screen stays open.
			if (from.equals("ArrayDriverActivity")) {

				hideSystemKeyBoard(mContext, mListView);
				Intent intent = new Intent();
				intent.putExtra("driverItem", mInfoData);
				setResult(100, intent);
				finish();

			} else {

				Intent intent = new Intent(mContext, DriverDetailActivity.class);
				intent.putExtra("id", mInfoData.id);
				intent.putExtra("mobile", mInfoData.mobile);
				startActivity(intent);
			}
		}

	};
	private TextWatcher mTextWatch = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Clearing first means an empty search text leaves the list empty rather than showing
			// every driver.
			adapterlist.clear();
			if (s.length() > 0) {
				for (int j = 0; j < fullList.size(); j++) {
					Map<String, Object> map = fullList.get(j);
					String name = (String) map.get("name");
					String phone = (String) map.get("mobile");
					// The else-if adds a driver once even when both name and mobile match. For
					// example, typing "138" keeps a driver whose mobile contains "138" even if the
					// name does not; name and mobile must be non-null.
					if (name.contains(s)) {
						adapterlist.add(map);
					} else if (phone.contains(s)) {
						adapterlist.add(map);
					}
				}

			}
			// The result label shows only when at least one driver matches.
			if (adapterlist.size() > 0) {
				mSearchResult.setVisibility(View.VISIBLE);
			} else {
				mSearchResult.setVisibility(View.GONE);
			}
			// Without this call the list keeps drawing the previous rows, since adapterlist was
			// changed in place.
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	};
}
