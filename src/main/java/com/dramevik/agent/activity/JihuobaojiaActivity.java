/*
 * Shows an existing quote so it can be activated. It reuses the quote form of BaojiaActivity: the
 * button reads 激活, the quote-mode cell shows 整车报价 or 按吨报价 depending on unitPrice, and the unit
 * price and total are shown read-only. mZhengcheValue, mDanjialayout and mTotalPriceEditText are
 * set only by the init hooks, so the body of onCreate after super.onCreate relies on the parent
 * having called those hooks.
 */
package com.dramevik.agent.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dramevik.agent.R;
import com.dramevik.truck.util.Constant;
import com.dramevik.truck.view.TextViewWithIconFont;
import com.dramevik.truck.view.WithDelImgEditText;

/**
 * 激活报价
 * 
 */
public class JihuobaojiaActivity extends BaojiaActivity{

	private String TAG = "JihuobaojiaActivity";
	private TextView mZhengcheValue;
	private View mDanjialayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置按钮中文字为激活
		setButtonText("激活");
		// The check is on text, not on a number. An empty unitPrice or exactly "0" means a
		// whole-vehicle quote (isZhengche 1). Any other text, for example "120" or "0.0", means a
		// per-ton quote (isZhengche 2).
		if(Constant.isEmpty(unitPrice) || unitPrice.equals("0")){
			// 单价为空（未填写）或单价为0（填写0）
			mZhengcheValue.setText("整车报价");
			isZhengche = 1;
		}else{
			mZhengcheValue.setText("按吨报价");
			isZhengche = 2;
		}
		if(isZhengche == 1){
			mDanjialayout.setVisibility(View.GONE);
		}else{
			mDanjialayout.setVisibility(View.VISIBLE);
			// The unit price field is looked up and locked only in the per-ton case, because the
			// row stays hidden for whole-vehicle quotes.
			mDanjiaEditText = (WithDelImgEditText) mDanjialayout.findViewById(R.id.value);
			mDanjiaEditText.setEnabled(false);
			mDanjiaEditText.setTextColor(getResources().getColor(R.color.my_gray2_color));
			mDanjiaEditText.setText(unitPrice);
		}
		mTotalPriceEditText.setText(price);
	}

	@Override
	public String[] getKeyArray() {
		// There are eight labels. Each index pairs with the same index in getViewTypeArray, so
		// both arrays must change together.
		String[] key = {"行程全长" ,"用车类型","货物信息","报价方式","货物单价","报价总额","报价时效","报价说明"};
		return key;
	}


	@Override
	public void initTitle(TextView title) {
		title.setText("激活报价");
	}


	@Override
	public void initBaojiaFangshiView(View cell) {
		// 报价方式
		mZhengcheValue = (TextView) cell.findViewById(R.id.value);
	}

	@Override
	public void initHuowuDanjiaView(View cell) {
		// 货物单价
		mDanjialayout = cell;
		TextViewWithIconFont mFont = (TextViewWithIconFont) cell.findViewById(R.id.value2);
		mFont.setText("元/吨");
	}

	@Override
	public void initBaojiaZonger(View cell) {
		// 报价总额
		TextViewWithIconFont mFont = (TextViewWithIconFont) cell.findViewById(R.id.value2);
		mFont.setText("元");
		WithDelImgEditText mValue = (WithDelImgEditText) cell.findViewById(R.id.value);
		mValue.setEnabled(false);
		mValue.setTextColor(getResources().getColor(R.color.my_gray2_color));
		// This exposes the locked total field to the parent, and onCreate later fills it with
		// price.
		mTotalPriceEditText = mValue;
	}

	/**
	 * 定制的不同cell
	 */
	@Override
	public int[] getViewTypeArray(){
		// 各行依次对应 getKeyArray() 中的条目
		int[] types = {R.layout.act_baojia_cell_one,R.layout.act_baojia_cell_one,R.layout.act_baojia_cell_one,
				R.layout.act_baojia_cell_one,R.layout.act_baojia_cell_two,R.layout.act_baojia_cell_two,R.layout.act_baojia_cell_one,R.layout.act_baojia_cell_forth};				
		return types;	
	}
}
