/*
 * Shows a paged list of orders from the /order/reopenList endpoint, fetched ten rows per POST
 * under the 货主请求激活 title. getOrderQuoteListData builds the request, RequestJihuoListParser reads
 * the response, and initData turns each item into a row map for MyListViewAdapter. The request,
 * its callbacks and the scroll listener all share PAGE_INDEX and isRefresh. A pull-down refresh
 * reloads page 1 and replaces the rows, while reaching the bottom sets isRefresh, fetches the next
 * page and appends it. Tapping a row opens QuoteDetailActivity, and tapping its driver-match area
 * opens PiPeiDriverActivity.
 */
package com.dramevik.agent.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.dramevik.agent.BaseActivity;
import com.dramevik.agent.MyApplication;
import com.dramevik.agent.R;
import com.dramevik.truck.adapter.MyListViewAdapter;
import com.dramevik.truck.count.TongjiModel;
import com.dramevik.truck.entity.RequestJiHuoListEntity;
import com.dramevik.truck.parser.RequestJihuoListParser;
import com.dramevik.truck.util.Constant;
import com.dramevik.truck.util.NormalNetworkRequest;
import com.dramevik.truck.util.ScreenInfo;
import com.dramevik.truck.util.ToastUtils;
import com.dramevik.truck.util.UrlConstant;
import com.dramevik.truck.util.UtilsLog;
import com.dramevik.truck.view.PullDownView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestJiHuoAct extends BaseActivity {
	private String TAG="RequestJiHuoAct";
	private Context mContext;
	/**
	 * Page number sent to the server, starting at 1; it is reset to 1 for a refresh, raised for
	 * the next page and lowered again when that page fails.
	 */
	private int PAGE_INDEX=1;
	/**
	 * True while a next-page request is in flight; it blocks further bottom-of-list loads and
	 * makes the response append rows instead of replacing them.
	 */
	private boolean isRefresh=false;
	private PullDownView pullDownView;
	MyListViewAdapter mAdapter;
	/**
	 * Row maps backing mAdapter; the adapter is built over this same list, so changes reach the
	 * screen after notifyDataSetChanged.
	 */
	List<Map<String,Object>> mAdapterlist;
	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.act_request_jihuo);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;
		setTitle("货主请求激活");
		ShowBackView();
		initView();
		initListView();
		
		// First load of page 1; isRefresh is still false, so the response replaces the rows.
		getOrderQuoteListData(false);
	}

	
	

	private void initListView() {

		//设置下拉刷新
		pullDownView=(PullDownView)findViewById(R.id.pulldownview);
		pullDownView.init();
		
		//设置foot
		pullDownView.setFooterView(R.layout.footer_item);
		// The footer stays hidden until a full page of 10 arrives.
		pullDownView.showFooterView(false);
		
		ListView listView=pullDownView.getListView();
		
		//分割线高度
		listView.setDividerHeight(ScreenInfo.dip2px(mContext, 10f));
		
		
		//数据键名
		String[] key={"place","flag","vip","gift","price","loader_time","zhengche","truck_type","danhao","reopenTime","siji_pipei","siji_pipei_rl"};
		//控件ID
		int[] indexs={R.id.place_ji_tv,R.id.icon1_ji_tv,R.id.icon3_ji_tv,R.id.icon2_ji_tv,R.id.money_ji_tv,R.id.loader_time_ji_tv,R.id.zhengche_ji_tv,R.id.truck_type_ji_tv,R.id.danhao_ji_tv,R.id.time_ji_tv,R.id.siji_pipei_ji_tv,R.id.siji_pipei_rl};
		//布局文件
		int layoutId=R.layout.item_request_jihuo;
		// key and indexs pair up by position: each key's value is bound to the view whose id sits
		// at the same index.
		mAdapterlist=new ArrayList<Map<String,Object>>();
		mAdapter=new MyListViewAdapter(mContext,mAdapterlist, layoutId, key, indexs,false);
		
		pullDownView.setOnRefreshListener(new PullDownView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// A refresh always restarts at page 1.
				getOrderQuoteListData(false);
				TongjiModel.addEvent(mContext, "货主请求激活列表", 2, "下拉刷新");
			}
		});
		 
		//给listView 绑定适配器
		listView.setAdapter(mAdapter);
		//设置item的点击监听
		pullDownView.setPullDownViewOnItemClickListener(new PullDownView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				UtilsLog.i(TAG, "setPullDownViewOnItemClickListener ...");
				// position indexes mAdapterlist directly; the row's "id" value is passed on as
				// order_id to the detail screen.
				TongjiModel.addEvent(mContext, "货主请求激活列表", 1, (String) mAdapterlist.get(position).get("danhao"));
				//传送id到详情页
				Intent intent = new Intent(mContext,QuoteDetailActivity.class);
				intent.putExtra("order_id", (String) mAdapterlist.get(position).get("id"));
				intent.putExtra("title", "请求下单详情");
				startActivity(intent);
				
			}
		});
		
		//初始化一些listview中的点击监听
		initListViewClickEvent(mAdapter);
	
	}
	
	/*
	 * 点击司机匹配信息
	 */
	private void initListViewClickEvent(MyListViewAdapter mListAdapter){
		//控件ID，监听回调
		mListAdapter.setOnClickViewLisener(R.id.siji_pipei_rl,new MyListViewAdapter.CallBacks() {
			
			@Override
			public void onViewClicked(int positon, int viewId) {
				TongjiModel.addEvent(mContext, "货主请求激活列表", 1, (String) mAdapterlist.get(positon).get("siji_pipei"));
				// This handler reads the row's "order_id" value, not "id" as the row tap does.
				String order_id=(String) mAdapterlist.get(positon).get("order_id");
				Intent intent =new Intent(mContext,PiPeiDriverActivity.class);
				intent.putExtra("order_id", order_id);
				startActivity(intent);
			}
		});
		
	}
	
	
	
	/**
	 * Appends one map per parsed item; the caller clears mAdapterlist first when the rows are to
	 * be replaced.
	 */
	private void initData(RequestJihuoListParser mParser) {
		for (int i = 0; i < mParser.entity.data.list.size(); i++) {
			RequestJiHuoListEntity.JiHuoListItem mQuoteItem=mParser.entity.data.list.get(i);
			Map<String, Object> map=new HashMap<String, Object>();
			map.put("place", mQuoteItem.from+" - "+mQuoteItem.to);
			// flag and vip become booleans, and only the exact string "1" gives true.
			if(mQuoteItem.flag.equals("1"))
				map.put("flag", true);
			else
				map.put("flag", false);
			
			if(mQuoteItem.vip.equals("1"))
				map.put("vip", true);
			else 
				map.put("vip", false);
			
			// A gift that is empty or "0" shows nothing; otherwise it gets a prefix, so "5"
			// becomes "¥5".
			if(Constant.isEmpty(mQuoteItem.gift))
				map.put("gift", "");
			else if(mQuoteItem.gift.equals("0"))
				map.put("gift", "");
			else 
				map.put("gift", "¥"+mQuoteItem.gift);
			
			// id and order_id are not bound to any view; only the two click handlers read them
			// back.
			map.put("id", mQuoteItem.id);
			
			map.put("order_id", mQuoteItem.order_id);
			
			map.put("price", "￥"+mQuoteItem.price);
			// Any transType other than exactly "整车" is shown as 拼车.
			if(mQuoteItem.transType.equals("整车"))
				map.put("zhengche", "整车");
			else 
				map.put("zhengche", "拼车");
			
			map.put("loader_time", "装货时间  "+mQuoteItem.loadTime);
			
			map.put("truck_type", mQuoteItem.carModel+"  "+mQuoteItem.carLength+"米"+"  |  "+mQuoteItem.goodsWeight+"吨");
			map.put("danhao", "单号 : "+mQuoteItem.ordersn);
			map.put("reopenTime", mQuoteItem.reopenTime);
			map.put("siji_pipei", "未匹配到相关司机信息");
			map.put("siji_pipei_rl", false);
			// The driver-match text defaults to the none-found message; only a non-empty,
			// all-digit count other than "0" replaces it, so "3" gives "匹配到3条司机信息" and sets
			// siji_pipei_rl to true.
			if(!TextUtils.isEmpty(mQuoteItem.driverNum)&&TextUtils.isDigitsOnly(mQuoteItem.driverNum)&&!mQuoteItem.driverNum.equals("0")){//去除0（隐藏）
				map.put("siji_pipei", "匹配到"+mQuoteItem.driverNum+"条司机信息");
				map.put("siji_pipei_rl", true);
			}
			
			
			
			mAdapterlist.add(map);
		
		}
		
		/*
		 * 没有数据时：解析后mAdapterlist还是空时数据为服务器过来的0条记录
		 */
		if(mParser.entity.data.list.size()==0&&!isRefresh)
			pullDownView.showNoDataView();
		
		// Redraws after every parse, whether the rows were replaced or appended.
		mAdapter.notifyDataSetChanged();
	}

	
	private void initView() {
		
	}

	@Override
	public void onClickListener(int id) {
		
	}
	
	
	
	private void getOrderQuoteListData(boolean getMore){
		// Paging rule: getMore advances the page, and any other call restarts at page 1.
		String url=UrlConstant.BASE_URL+"/order/reopenList";
		if(getMore)
			PAGE_INDEX++;
		else 
			PAGE_INDEX=1;
		NormalNetworkRequest stringRequest = new NormalNetworkRequest(mContext,Method.POST, url, 
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						UtilsLog.i(TAG, "response:"+response );
						cancelProgressDialog();
						pullDownView.notifyRefreshComplete();
						
						RequestJihuoListParser mParser =new RequestJihuoListParser();
						int result=mParser.parser(response);
						// result 1 means the parser could read the response, and status "Y" means
						// the server accepted the request.
						if (result == 1) {
							if(mParser.entity.status.equals("Y")){
								// With no next-page load in flight this is a first load or
								// refresh, so old rows are cleared first; a next page is appended
								// and the in-flight flag is cleared.
								if(!isRefresh){
									mAdapterlist.clear();
									initData(mParser);
								}else{
									initData(mParser);
									isRefresh=false;
								}
								
								//加载更多
								if (mParser.entity.data.list.size()==10) {
									pullDownView.getListView().setOnScrollListener(scorllListener);
									pullDownView.showFooterView(true);
								}else {
									pullDownView.getListView().setOnScrollListener(null);
									pullDownView.showFooterView(false);
								}
							}else{
								// When the server refuses, its msg is shown with the no-data view,
								// and a failed next-page load has its page step undone.
								ToastUtils.toast(mContext, mParser.entity.msg);
								pullDownView.showNoDataView();
								if(isRefresh)
									PAGE_INDEX--;
								isRefresh=false;
							}
						} else{
							Log.i(TAG, "解析错误");
							pullDownView.showNoDataView();
							if(isRefresh)
								PAGE_INDEX--;
							isRefresh=false;
						}
						
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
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
						// Every error type, once logged, ends the pull animation and shows the
						// no-network view. A next page that failed, here or with a non-Y or
						// unreadable answer above, goes back to the page before it and clears
						// isRefresh, so the next scroll to the bottom asks for it again and a
						// refresh replaces the rows.
						cancelProgressDialog();
						pullDownView.notifyRefreshComplete();
						pullDownView.showNoNetWorkView();
						if(isRefresh)
							PAGE_INDEX--;
						isRefresh=false;
					}
				}, true) {
			@Override
			public Map<String, String> getPostBodyData() {
				Map<String, String> parmas = super.getPostBodyData();
				// page is read here, after PAGE_INDEX was updated above; pagesize must stay equal
				// to the 10 that onResponse checks.
				parmas.put("page", "" + PAGE_INDEX);
				parmas.put("pagesize", "10");
				return parmas;
			}
		};
		// The progress dialog is shown before the request is queued and is closed in both
		// callbacks.
		showProgressDialog();
		MyApplication.getInstance().addRequest(stringRequest, TAG);
	}
	
	
	//滚动监听
	AbsListView.OnScrollListener scorllListener=new AbsListView.OnScrollListener(){

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
			Log.i(TAG, "firstVisibleItem"+firstVisibleItem+"visibleItemCount"+visibleItemCount+"totalItemCount"+totalItemCount);
			 // The bottom counts as reached when the first visible index plus the visible count
			 // equals the total, e.g. 6 + 4 == 10.
			 if((firstVisibleItem + visibleItemCount == totalItemCount)){//滚动到列表底部
				 //防止多次数据刷新
				if (!isRefresh) {
					// Set before the request so that scroll events during the load are ignored
					// until a callback clears the flag.
					isRefresh=true;
					//加载下一页
					getOrderQuoteListData(true);
				}
			  }
			
		}
	
	};
	
	
	@Override
	public void onPause() {
		super.onPause();
		// Page-leave report, paired with the onResume report under the same name.
		TongjiModel.onPause(mContext, "货主请求激活列表");
		
	}

	@Override
	public void onResume() {
		super.onResume();
		TongjiModel.onResume(mContext, "货主请求激活列表");
	}
}
