/*
 * Builds the lower-price quote screen on top of BaojiaActivity's ten-row form, picking rows out of
 * valueList by position to match getKeyArray. onCreate picks the mode from the inherited
 * unitPrice. When it is empty or "0" the quote is whole-truck (isZhengche 1) and only the total is
 * entered; otherwise it is per-ton (isZhengche 2) and the total field is greyed out.
 * onClickListener switches between the two modes through the 单价 and 总额 buttons, and mWatcher
 * recomputes the total through setTotalPrice whenever the unit price text changes.
 */
package com.dramevik.agent.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dramevik.agent.R;
import com.dramevik.truck.count.TongjiModel;
import com.dramevik.truck.util.Constant;
import com.dramevik.truck.view.TextViewWithIconFont;
import com.dramevik.truck.view.WithDelImgEditText;

/**
 * 下调报价页面
 */
public class ReducePriceActivity extends BaojiaActivity {
	/**
	 * Row 4 of valueList, the previous quote; onCreate fills its value and value2 views.
	 */
	private View mShangciBaojia;
	/**
	 * Row 5, holding the 单价 and 总额 buttons; it is assigned only in the per-ton branch of onCreate,
	 * so it and both buttons stay null for a whole-truck quote.
	 */
	private View mXiatiaoFangshi;
	/**
	 * Row 6 (本次单价); it is hidden in total mode and shown again in unit-price mode.
	 */
	private View mBenciDanjiaLayout;
	Button danjiaBtn;
	Button zongeBtn;
	/**
	 * Value view of the 报价方式 row, assigned in initBaojiaFangshiView; it must already be set when
	 * onCreate's mode branch writes to it.
	 */
	private TextView mZhengcheValue;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		// Indexes here follow getKeyArray: 4 上次报价, 5 下调方式, 6 本次单价, 7 本次总额.
		mShangciBaojia=valueList.get(4);//上次报价
		mTotalPriceEditText=(WithDelImgEditText) valueList.get(7).findViewById(R.id.value);//本次总额
		mTotalPriceEditText.setHint("请输入本次总额");
		mDanjiaEditText=(WithDelImgEditText)valueList.get(6).findViewById(R.id.value);//本次单价
		// Caps the unit price at 7 characters, so 1234567 is accepted and an eighth character is
		// refused.
		InputFilter[] filters = { new InputFilter.LengthFilter(7) }; 
		mDanjiaEditText.setFilters(filters);//长度限制
		mDanjiaEditText.addTextChangedListener(mWatcher);//单价输入监控
		
		
		//判断是否是整车（拼车或者零担没有单价）
		if(Constant.isEmpty(unitPrice)||unitPrice.equals("0")){
			//整车
			mZhengcheValue.setText("整车报价");
			// Whole-truck quotes have no unit price, so the 下调方式 and 本次单价 rows are hidden and only
			// the total is entered.
			isZhengche=1;
			valueList.get(5).setVisibility(View.GONE);
			valueList.get(6).setVisibility(View.GONE);
			
			//上次报价 （是整车）
			TextView mShangciValue=(TextView) mShangciBaojia.findViewById(R.id.value);//上次报价
			mShangciValue.setTextColor(getResources().getColor(R.color.my_gray2_color));
			mShangciValue.setText(price);
			
			TextViewWithIconFont mShangciValue2=(TextViewWithIconFont)mShangciBaojia.findViewById(R.id.value2);
			mShangciValue2.setVisibility(View.VISIBLE);
			mShangciValue2.setText("元");
			
			
		}else{
			//零担or拼车
			mZhengcheValue.setText("按吨报价");
			// Per-ton mode starts with the unit price driving the total, so the total field is
			// disabled until 总额 is tapped.
			isZhengche=2;
			//初始化 上次报价
			TextView mShangciValue=(TextView) mShangciBaojia.findViewById(R.id.value);//上次报价
			mShangciValue.setTextColor(getResources().getColor(R.color.my_gray2_color));
			// For example, unitPrice "120" and price "3600" give "120 元/吨    共 3600 元".
			mShangciValue.setText(new StringBuilder().append(unitPrice).append(" 元/吨").append("    ").append("共 ").append(price).append(" 元").toString());
			
			//本次总额（置灰）
			mTotalPriceEditText.setEnabled(false);
			mTotalPriceEditText.setTextColor(getResources().getColor(R.color.my_gray2_color));
			
			//下调方式 总额 or 单价
			mXiatiaoFangshi=valueList.get(5);
			danjiaBtn=(Button) mXiatiaoFangshi.findViewById(R.id.btn1);
			danjiaBtn.setText("    单价    ");
			danjiaBtn.setOnClickListener(this);
			zongeBtn=(Button) mXiatiaoFangshi.findViewById(R.id.btn2);
			zongeBtn.setText("    总额    ");
			zongeBtn.setOnClickListener(this);
			
			mBenciDanjiaLayout=valueList.get(6);//本次单价整个布局
			
		}
	}
	
	@Override
	public String[] getKeyArray() {
		String[] key = {"行程全长","用车类型","货物信息","报价方式","上次报价","下调方式","本次单价","本次总额","报价时效","报价说明"};
		return key;
	}
	
	@Override
	public void initTitle(TextView title) {
		title.setText("下调报价");
	}
	
	@Override
	public void initBaojiaFangshiView(View cell) {
		mZhengcheValue=(TextView) cell.findViewById(R.id.value);
	}
	
	@Override
	public int[] getViewTypeArray() {
		// Ten layouts, one for each key in getKeyArray at the same index; row 5 uses the
		// two-button cell, and rows 6 and 7 use the cells whose R.id.value is cast to an edit
		// text.
		int[] viewTypeArray = {
				R.layout.act_baojia_cell_one,R.layout.act_baojia_cell_one,R.layout.act_baojia_cell_one,
				R.layout.act_baojia_cell_one,R.layout.act_baojia_cell_one,R.layout.act_baojia_cell_third,
				R.layout.act_baojia_cell_two,R.layout.act_baojia_cell_two,R.layout.act_baojia_cell_one,
				R.layout.act_baojia_cell_forth
		};
		return viewTypeArray;
	}
	
	@Override
	public void onClickListener(int id) {
		super.onClickListener(id);
		switch (id) {
		case R.id.btn1://单价 选中
			// Only a real switch does any work, so a second tap on the chosen button changes
			// nothing; because per-ton mode starts at 2, the first tap on 单价 is a no-op.
			if(isZhengche!=2){//之前未按单价 报价
				isZhengche=2;
				mBenciDanjiaLayout.setVisibility(View.VISIBLE);
				danjiaBtn.setBackgroundResource(R.drawable.btn_6_highlight);
				danjiaBtn.setTextColor(Color.WHITE);
				
				zongeBtn.setBackgroundResource(R.drawable.btn_5);
				zongeBtn.setTextColor(getResources().getColor(R.color.my_green_color));
				
				mDanjiaEditText.requestFocus();
				
				mTotalPriceEditText.setEnabled(false);//总额 不能再编辑
				mTotalPriceEditText.setTextColor(getResources().getColor(R.color.my_gray2_color));
				// Recomputes the total from whatever unit price is already typed, so the total
				// matches it at once rather than after the next edit.
				setTotalPrice(mDanjiaEditText.getText().toString());
			}
			break;
			
		case R.id.btn2://总额 选中
			if(isZhengche!=1){//之前未按 总额报价
				// Total mode hides the unit price row and lets the total be typed directly; the
				// last computed total stays in the field as a starting value.
				isZhengche=1;
				mBenciDanjiaLayout.setVisibility(View.GONE);
				
				danjiaBtn.setBackgroundResource(R.drawable.btn_6);
				danjiaBtn.setTextColor(getResources().getColor(R.color.my_green_color));
				
				zongeBtn.setBackgroundResource(R.drawable.btn_highlight_5);
				zongeBtn.setTextColor(Color.WHITE);
				
				mTotalPriceEditText.setEnabled(true);//能编辑
				mTotalPriceEditText.setTextColor(Color.BLACK);
				 
			}
			break;
		default:
			break;
		}
	}
	
	//本次单价发生改变的监控（本次总额也同时改变）
		private TextWatcher mWatcher=new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Runs on every change, deletions included, and passes the whole current text, so
				// the total always follows the unit price field.
				setTotalPrice(s.toString());
				
			}
		};
		
		@Override
		protected void onResume() {
			super.onResume();
			// Reports this screen to TongjiModel under the same page name used in onPause.
			TongjiModel.onResume(this, "下调报价");
		}
		@Override
		protected void onPause() {
			super.onPause();
			TongjiModel.onPause(this, "下调报价");
		}
}
