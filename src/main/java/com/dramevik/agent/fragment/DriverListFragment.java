/*
 * Shows the agent's drivers as an alphabetical list grouped under index letters, reloaded from the
 * local database each time the fragment resumes. onCreateView builds the views and the adapter.
 * onResume reads DriverInfo rows through DataHelper, and initData turns them into row maps in
 * adapterlist, sorts them by first letter, inserts group header rows and refreshes the adapter.
 * Tapping a driver row opens its detail screen; the row's location button fetches the driver's
 * points from the server for a full-screen map, and the notify button asks for confirmation before
 * sending a location request. Page visibility is reported to TongjiModel on resume, pause and
 * hide.
 */
package com.dramevik.agent.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.dramevik.agent.MyApplication;
import com.dramevik.agent.R;
import com.dramevik.agent.activity.AddDriverActivity;
import com.dramevik.agent.activity.DriverDetailActivity;
import com.dramevik.agent.activity.FullScreenMapActivity;
import com.dramevik.agent.activity.SearchDriverActivity;
import com.dramevik.agent.sqlite.DataHelper;
import com.dramevik.agent.sqlite.DriverInfo;
import com.dramevik.truck.adapter.MyContentAdapter;
import com.dramevik.truck.adapter.MyListViewAdapter;
import com.dramevik.truck.count.TongjiModel;
import com.dramevik.truck.parser.MapListParser;
import com.dramevik.truck.util.NetWorkUtils;
import com.dramevik.truck.util.NormalNetworkRequest;
import com.dramevik.truck.util.ToastUtils;
import com.dramevik.truck.util.UrlConstant;
import com.dramevik.truck.util.UtilsLog;
import com.dramevik.truck.view.MyCustomDialog;
import com.dramevik.truck.view.TextViewWithIconFont;
import com.woozzu.android.util.StringMatcher;
import com.woozzu.android.widget.IndexableListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DriverListFragment extends BaseFragment {
    /**
     * Replaced by initDataInfoList on every resume; when it is null, initData produces an empty
     * list.
     */
    List<DriverInfo> mDriverInfoList;
    /**
     * Backing list shared with mAdapter. It is cleared and refilled in place, so the adapter keeps
     * the same reference. Each map is either a header, with is_group_name true and a one-letter
     * name, or a driver row carrying the DriverInfo fields plus is_group_name false.
     */
    List<Map<String, Object>> adapterlist = new ArrayList<Map<String, Object>>();
    String TAG = "DriverListFragment";
    private Context mContext;
    private IndexableListView mListView;
    /**
     * Index letters checked by isSectionCharacter. The first character is a full-width number
     * sign, not the ASCII '#' that addGroupFlag writes into header names.
     */
    private String mSections = "＃ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(mContext, DriverDetailActivity.class);

            // position indexes adapterlist directly, and every map carries the is_group_name flag,
            // so header rows and driver rows are told apart by that flag alone.
            boolean isDriverRow = !(Boolean) (adapterlist.get(position).get("is_group_name"));

            // group header rows are not clickable
            if (isDriverRow) {

                String driver_id = (String) adapterlist.get(position).get("id");
                String mobile = (String) adapterlist.get(position).get("mobile");

                intent.putExtra("id", driver_id);

                intent.putExtra("mobile", mobile);
                startActivity(intent);
            }
        }
    };
    RelativeLayout mNoContentView;
    private View.OnClickListener searchListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            TongjiModel.addEvent(mContext, "司机列表", 8, "搜索点击");
            Intent intent = new Intent(mContext, SearchDriverActivity.class);
            startActivity(intent);
        }
    };
    RelativeLayout mSearchLayout;
    private View.OnClickListener addListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, AddDriverActivity.class);
            startActivity(intent);
        }
    };
    MyContentAdapter mAdapter;

    /**
     * Opens a DataHelper, reads all stored drivers and closes it straight away. The result
     * replaces mDriverInfoList rather than being merged into it.
     */
    private void initDataInfoList() {
        DataHelper dh = new DataHelper(mContext);
        mDriverInfoList = dh.GetUserList();
        dh.Close();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cached for the listeners and onCreateView. The fragment is already attached to its
        // activity when onCreate runs.
        mContext = getActivity();

    }

    /**
     * Upper-cases ch through StringMatcher and scans mSections for the result, returning true only
     * on a match with one of its characters.
     */
    private boolean isSectionCharacter(char ch) {

        for (int i = 0; i < this.mSections.length(); i++) {
            if (StringMatcher.getUpcaseCharacter(String.valueOf(ch)) == this.mSections.charAt(i)) {
                return true;
            }
        }

        return false;

    }

    // inserts a header row before each run of names sharing the same index letter
    private void addGroupFlag(List<Map<String, Object>> list) {
        // Builds the grouped sequence in a new list and then copies it back into list, so the
        // caller's reference, which is the adapter's list, sees the result.
        ArrayList<Map<String, Object>> temp_addgrouplist = new ArrayList<Map<String, Object>>();
        char lastchar = '\0';
        for (int i = 0; i < list.size(); i++) {
            String name = (String) list.get(i).get("name");
            // Any first character that isn't an index letter, such as a digit, is folded into '#'
            // so all such rows share one header.
            char ch = StringMatcher.getUpcaseCharacter(name);

            if (!isSectionCharacter(ch))
                ch = '#';
            // The input is sorted first, so equal letters are adjacent. For rows whose letters
            // come out A, A, B, the output is header A, row, row, header B, row.
            if (ch != lastchar) {
                Map<String, Object> temp_map = new HashMap<String, Object>();
                temp_map.put("is_group_name", true);
                // An ASCII '#' is not in mSections, so the folded rows take the else branch. Both
                // branches store the header letter in lastchar so that the next row with the same
                // letter adds no header.
                if (isSectionCharacter(ch)) {

                    temp_map.put("name", String.valueOf(ch));
                    lastchar = ch;
                } else {
                    temp_map.put("name", "#");
                    lastchar = '#';
                }
                temp_addgrouplist.add(temp_map);
            }
            temp_addgrouplist.add(list.get(i));
        }
        list.clear();
        for (int i = 0; i < temp_addgrouplist.size(); i++) {
            list.add(temp_addgrouplist.get(i));
        }
    }

    /**
     * Rebuilds adapterlist from mDriverInfoList and then sorts and groups it. It relies on
     * mNoContentView and mAdapter from onCreateView, which runs before onResume calls this.
     */
    private void initData() {
        adapterlist.clear();
        if (mDriverInfoList != null) {
            for (int i = 0; i < mDriverInfoList.size(); i++) {
                Map<String, Object> temp_map = new HashMap<String, Object>();
                temp_map.put("name", mDriverInfoList.get(i).name);
                temp_map.put("mobile", mDriverInfoList.get(i).mobile);
                // The display text is the model value, two spaces, the length value and a metre
                // suffix; for example, model X with length 4.2 gives "X  4.2米".
                temp_map.put("car_type", mDriverInfoList.get(i).carModel.value + "  "
                        + mDriverInfoList.get(i).carLength.value + "米");
                temp_map.put("id", mDriverInfoList.get(i).id);
                temp_map.put("mobile", mDriverInfoList.get(i).mobile);

                temp_map.put("carLength", mDriverInfoList.get(i).carLength.value);
                temp_map.put("carModel", mDriverInfoList.get(i).carModel.value);
                temp_map.put("route", mDriverInfoList.get(i).route);
                UtilsLog.i(TAG, "mDriverInfoList.get(i).route== " + i
                        + mDriverInfoList.get(i).route);
                temp_map.put("locate", mDriverInfoList.get(i).locate);
                // locate must be non-null. "1" sets dingwei true and dingwei_tongzhi false, and
                // any other value sets the reverse, so exactly one of the two flags bound to the
                // location views is true per row.
                if (mDriverInfoList.get(i).locate.equals("1")) {
                    temp_map.put("dingwei", true);
                    temp_map.put("dingwei_tongzhi", false);

                } else {
                    temp_map.put("dingwei", false);
                    temp_map.put("dingwei_tongzhi", true);
                }
                temp_map.put("plate", mDriverInfoList.get(i).plate);
                temp_map.put("idCard", mDriverInfoList.get(i).idCard);
                temp_map.put("bankCard", mDriverInfoList.get(i).bankCard);
                temp_map.put("bank", mDriverInfoList.get(i).bank);
                temp_map.put("depositBank", mDriverInfoList.get(i).depositBank);
                temp_map.put("status", mDriverInfoList.get(i).status);

                temp_map.put("is_group_name", false);
                adapterlist.add(temp_map);
            }
        }

        // Sorting must come before addGroupFlag, which adds a header only when the letter changes.
        // Collections.sort is stable, so drivers with the same letter keep their database order.
        Collections.sort(adapterlist, new CollatorComparator());
        addGroupFlag(adapterlist);
        Log.i("arraylist", "adapterlist:" + adapterlist.size());
        // Header rows are only created alongside at least one driver, so a size of zero means
        // there are no drivers.
        if (adapterlist.size() == 0) {
            mNoContentView.setVisibility(View.VISIBLE);
        } else {
            mNoContentView.setVisibility(View.GONE);
        }
        mAdapter.notifyDataSetChanged();

    }

    /**
     * Showing or hiding the fragment reports the same page pause and resume events as onPause and
     * onResume.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            TongjiModel.onFragmentPause(getActivity(), "司机列表");
        } else {
            TongjiModel.onFragmentResume(getActivity(), "司机列表");
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        TongjiModel.onFragmentPause(getActivity(), "司机列表");

    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on each resume means a driver added or changed in another screen appears when
        // the user comes back here.
        initDataInfoList();
        initData();
        TongjiModel.onFragmentResume(getActivity(), "司机列表");

    }

    private void initListView() {
        // The five keys bind in order to the five view ids: name to R.id.name, mobile to
        // R.id.phone, car_type to R.id.car_type, and the two booleans to the two location views.
        mAdapter = new MyContentAdapter(mContext, adapterlist,
                R.layout.driver_list_item, new String[] {
                        "name", "mobile", "car_type", "dingwei", "dingwei_tongzhi"
                }, new int[] {
                        R.id.name, R.id.phone, R.id.car_type, R.id.dingwei, R.id.dingwei_tongzhi
                }, false);

        mAdapter.setOnClickViewLisener(R.id.dingwei, new MyListViewAdapter.CallBacks() {

            @Override
            public void onViewClicked(int positon, int viewId) {
                // positon indexes adapterlist as it stands when the button is clicked, and the
                // row's id is what the server request sends as driver_id.
                String driver_id = (String) adapterlist.get(positon).get("id");
                getMap(driver_id);

            }
        });

        mAdapter.setOnClickViewLisener(R.id.dingwei_tongzhi, new MyListViewAdapter.CallBacks() {

            @Override
            public void onViewClicked(final int positon, int viewId) {
                // Only the positive button sends anything; the negative button's handler is empty.
                final MyCustomDialog mDialog = new MyCustomDialog(getActivity());
                mDialog.setMessage("向司机发送开启定位通知");
                mDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                        "确定", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                TongjiModel.addEvent(mContext, "司机列表", 1,
                                        "开启定位通知");
                                // Reads the mobile of the row at positon when the user confirms
                                // and passes it, with the activity, to
                                // NetWorkUtils.requestLoaction.
                                String mobile = (String) adapterlist.get(positon).get(
                                        "mobile");
                                UtilsLog.i(TAG, "mobile:" + mobile);
                                NetWorkUtils.requestLoaction(mobile, getActivity());

                            }
                        });
                mDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                        "取消", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                            }
                        });
                mDialog.show();
            }
        });
        mListView.setDividerHeight(0);
        mListView.setAdapter(mAdapter);
        mListView.setFastScrollEnabled(true);
        mListView.setOnItemClickListener(mItemClickListener);

    }

    // orders by the upper-case first letter, using pinyin for Chinese characters
    public class CollatorComparator implements Comparator<Object> {

        /**
         * Compares only the upper-cased first letter of each name, taking the first pinyin letter
         * when that first character is Chinese. For example, "li" and "Zhang" give 'L' - 'Z' =
         * -14, so li sorts first. Names with the same letter compare equal, and each name must be
         * non-null and non-empty because charAt(0) is read.
         */
        @Override
        public int compare(Object element1, Object element2) {
            Map<String, Object> map1 = (Map<String, Object>) element1;
            Map<String, Object> map2 = (Map<String, Object>) element2;
            String name1 = (String) map1.get("name");
            String name2 = (String) map2.get("name");

            char firstChar1 = name1.charAt(0);

            char firstChar2 = name2.charAt(0);

            char letter1 = 0;
            if (StringMatcher.isChineseCharacter(firstChar1)) {
                letter1 = StringMatcher.toPinYin(firstChar1).charAt(0);
            } else
                letter1 = firstChar1;
            char letter2 = 0;
            if (StringMatcher.isChineseCharacter(firstChar2)) {
                letter2 = StringMatcher.toPinYin(firstChar2).charAt(0);
            } else
                letter2 = firstChar2;

            char upperLetter1 = String.valueOf(letter1).toUpperCase().charAt(0);

            char upperLetter2 = String.valueOf(letter2).toUpperCase()
                    .charAt(0);

            return upperLetter1 - upperLetter2;
        }
    }

    /**
     * Asks the server for one driver's location points and opens them on a full-screen map. The
     * request is built first, the regular progress dialog is shown, and then the request is queued
     * under TAG. Both the success and the error listener cancel the dialog.
     */
    private void getMap(final String id) {

        String url = UrlConstant.BASE_URL + "/order/map";

        NormalNetworkRequest stringRequest = new NormalNetworkRequest(mContext, Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        UtilsLog.i(TAG, "response  map==:" + response);

                        cancelProgressDialog();

                        MapListParser mParser = new MapListParser();

                        // A result of 1 means the response parsed, and only then is entity read.
                        // Status Y with at least one point opens the map, status Y with none shows
                        // a toast, and any other status shows the server's msg as a toast.
                        int result_code = mParser.parser(response);

                        if (result_code == 1) {
                            if (mParser.entity.status.equals("Y")) {

                                if (mParser.entity.data.size() != 0) {
                                    Intent intent = new Intent(mContext, FullScreenMapActivity.class);
                                    // Four parallel arrays of equal length, where index i in each
                                    // holds the longitude, latitude, place text and time of point
                                    // i.
                                    String[] lngArray = new String[mParser.entity.data.size()];
                                    String[] latArray = new String[mParser.entity.data.size()];
                                    String[] locations = new String[mParser.entity.data.size()];
                                    String[] times = new String[mParser.entity.data.size()];
                                    for (int i = 0; i < mParser.entity.data.size(); i++) {
                                        lngArray[i] = mParser.entity.data.get(i).lng;
                                        latArray[i] = mParser.entity.data.get(i).lat;
                                        locations[i] = mParser.entity.data.get(i).location;

                                        times[i] = mParser.entity.data.get(i).time;

                                    }
                                    intent.putExtra("lngArray", lngArray);
                                    intent.putExtra("latArray", latArray);
                                    intent.putExtra("locations", locations);
                                    intent.putExtra("times", times);
                                    intent.putExtra("toflag", "1");
                                    startActivity(intent);
                                } else {
                                    ToastUtils.toast(mContext, "当前没有数据信息，请稍后再试");
                                }
                            } else {
                                ToastUtils.toast(mContext, mParser.entity.msg);
                            }

                        } else {
                            Log.i(TAG, "解析错误");
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Each error type is only logged, and nothing is shown to the user; the
                        // progress dialog is cancelled whatever the type.
                        if (error instanceof NetworkError) {
                            Log.i(TAG, "NetworkError");
                        } else if (error instanceof ServerError) {
                            Log.i(TAG, "ServerError");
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

                // Starts from the body the base request builds and adds driver_id, the id passed
                // to getMap.
                Map<String, String> parmas = super.getPostBodyData();
                parmas.put("driver_id", id);
                return parmas;
            }

        };

        // The dialog is shown before the request is queued so that the response or error listener
        // has a dialog to cancel.
        this.showProgressDialog();

        MyApplication.getInstance().addRequest(stringRequest, TAG);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflating with a null root means no parent layout params are applied and the returned
        // view has no parent yet.
        View view = LayoutInflater.from(mContext).inflate(R.layout.driver_list, null);

        mNoContentView = (RelativeLayout) view.findViewById(R.id.no_content_view);

        // Right after inflating with a null root, getParent() returns null, so this removal is
        // only a guard.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }

        // consume touches so they do not reach views underneath
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        setTitle(view, "司机列表");
        // The right2 slot shows the icon-font glyph from R.string.icon11 in white at size 20 and
        // opens AddDriverActivity.
        TextViewWithIconFont mRight = (TextViewWithIconFont) view.findViewById(R.id.right2);
        mRight.setVisibility(View.VISIBLE);
        mRight.setText(getString(R.string.icon11));
        mRight.setTextColor(0xffffffff);
        mRight.setTextSize(20);
        mRight.setOnClickListener(addListener);
        mListView = (IndexableListView) view.findViewById(R.id.listview);

        mSearchLayout = (RelativeLayout) view.findViewById(R.id.search_layout);
        // Tapping the search bar logs an event and opens SearchDriverActivity; it does not filter
        // this list.
        mSearchLayout.setOnClickListener(searchListener);

        // Runs after mListView is found, because initListView sets the adapter and listeners on
        // it.
        this.initListView();
        return view;
    }

}
