/*
 * A ViewPager whose pages are pull-down lists, each with its own adapter and its own state: a
 * loaded flag, a page number starting at 1 and a refreshing flag. setPagerAdapter builds the
 * pages, and then the overridden setAdapter sizes the three state arrays. After that, every
 * per-page getter and setter works on the entry at getCurrentItem. Refresh and item-click gestures
 * go to a single PullDownViewListener, along with the index of the page they came from.
 */
package com.dramevik.truck.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dramevik.agent.R;
import com.dramevik.truck.adapter.AlreadyPriceAdapter;
import com.dramevik.truck.adapter.MyListViewAdapter;
import com.dramevik.truck.adapter.MyViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 供viewpager使用的 快速生成下拉滑动控件的pagerview
 *
 */
public class ViewPagerForPullDownView extends ViewPager {

    private List<PullDownView> mViewList;
    private MyViewPagerAdapter mViewPagerAdapter;
    private List<MyListViewAdapter> mAdapterList;
    private boolean[] haveLoader;
    private int[] pageIndexArray;
    private boolean[] isReflesh;

    /**
     * Starts true for every page and flips with each page reset, advance or step back.
     */
    public boolean isReflesh() {
        return isReflesh[getCurrentItem()];
    }

    /**
     * Writes to whichever page is current at the moment of the call, as do all the per-page
     * accessors here.
     */
    public void setReflesh(boolean isReflesh) {
        this.isReflesh[getCurrentItem()] = isReflesh;
    }

    public PullDownView getCurrentView() {
        return mViewList.get(getCurrentItem());
    }

    public ListView getCurrentListView() {
        return getCurrentView().getListView();
    }

    public boolean haveLodedOnce(){
        return haveLoader[getCurrentItem()];
    }

    /**
     * Marks the current page as loaded; the result is always true.
     */
    public boolean Loadered(){
        haveLoader[getCurrentItem()] = true;
        return true;
    }

    public void unLoadered(){
        haveLoader[getCurrentItem()] = false;
    }

    /**
     * Page numbers start at 1, the same value setAdapter gives every page.
     */
    public void reSetCurrentPageIndex(){
        pageIndexArray[getCurrentItem()] = 1;
        //同时也要设置当前页面刷新状态为false
        setReflesh(false);
    }

    public int getCurrentPageIndex(){
        return pageIndexArray[getCurrentItem()];
    }

    public void currentPageIndexAddOnce(){
        pageIndexArray[getCurrentItem()] += 1;
        //同时也要设置当前页面刷新状态为true
        setReflesh(true);
    }

    /**
     * Undoes currentPageIndexAddOnce, e.g. 3 goes back to 2; the page is marked not refreshing.
     */
    public void currentPageIndexSubOnce(){
        pageIndexArray[getCurrentItem()] -= 1;
        setReflesh(false);
    }

    public MyListViewAdapter getCurrentListViewAdapter() {
        return mAdapterList.get(getCurrentItem());
    }

    public List<MyListViewAdapter> getListViewAdapter() {
        return mAdapterList;
    }

    /**
     * Returns the adapter's own dataList field, so adding to or clearing this list changes that
     * adapter's data.
     */
    public List<Map<String,Object>> getCurrentListViewDataList(){
        return getCurrentListViewAdapter().dataList;
    }

    public ViewPagerForPullDownView(Context context) {
        super(context);
    }

    public ViewPagerForPullDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Set through setPullDownViewListener. Both inner listeners call it without a null check, so
     * it must be set before the first refresh or item click.
     */
    PullDownViewListener mRefleshListener;

    public interface PullDownViewListener{
        void onReflesh(int pageIndex);
        void onItemClick(int pageIndex,int position);
    }

    /**
     * Keeps the page index given at creation, so the callback names the page the refresh came from
     * even if another page is current by then.
     */
    public class MyOnRefreshListener implements PullDownView.OnRefreshListener{

        int index;

        public MyOnRefreshListener(int pageIndex) {
            this.index = pageIndex;
        }

        @Override
        public void onRefresh() {
            mRefleshListener.onReflesh(index);
        }
    }

    /**
     * Works like MyOnRefreshListener but for item clicks: it reports the fixed page index plus the
     * clicked list position.
     */
    public class MyOnItemClickListener implements PullDownView.OnItemClickListener {

        int pageIndex;

        public MyOnItemClickListener(int pageIndex) {
            this.pageIndex = pageIndex;
        }
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            mRefleshListener.onItemClick(pageIndex, position);
        }
    }

    public void setPullDownViewListener(PullDownViewListener refleshListener){
        this.mRefleshListener = refleshListener;
    }

    /**
     * Builds pageCount pages. Each one is an inflated PullDownView with its footer hidden and an
     * AlreadyPriceAdapter over a fresh empty list, all sharing resourceId, from and to. Entry i of
     * the view list, the adapter list and each state array all belong to page i.
     */
    public void setPagerAdapter(Context context,int resourceId,
                                String[] from, int[] to,int pageCount){

        mAdapterList = new ArrayList<MyListViewAdapter>();
        mViewList = new ArrayList<PullDownView>();

        for (int i=0; i<pageCount; i++) {
            PullDownView pullDownView  = (PullDownView) LayoutInflater.from(context)
                    .inflate(R.layout.pull_down_view, null);
            pullDownView.init();

            pullDownView.setFooterView(R.layout.footer_item);
            pullDownView.showFooterView(false);
            ListView listView = pullDownView.getListView();

            //给每个listview绑定适配器，使用列表的listview
            List<Map<String,Object>> adapterlist = new ArrayList<Map<String,Object>>();
            AlreadyPriceAdapter mAdapter = new AlreadyPriceAdapter(context, adapterlist,
                    resourceId, from, to,false);
            pullDownView.setOnRefreshListener(new MyOnRefreshListener(i));
            listView.setAdapter(mAdapter);

            mAdapterList.add(mAdapter);

            //给每个列表绑定监听器
            pullDownView.setPullDownViewOnItemClickListener(new MyOnItemClickListener(i));

            mViewList.add(pullDownView);
        }

        //给整个view_pager赋值
        mViewPagerAdapter = new MyViewPagerAdapter(mViewList);
        // mViewPagerAdapter must be assigned before this call, because the override below reads it
        // to size the state arrays.
        this.setAdapter(mViewPagerAdapter);
    }


    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        // The count comes from mViewPagerAdapter, not from the argument, so calling setAdapter
        // before setPagerAdapter has set that field throws.
        int pageCount = mViewPagerAdapter.getCount();
        haveLoader = new boolean[pageCount];
        pageIndexArray = new int[pageCount];
        isReflesh = new boolean[pageCount];
        for (int i = 0; i<pageCount; i++) {
            haveLoader[i] = false;
            pageIndexArray[i] = 1;
            isReflesh[i] = true;
        }
    }
}
