package com.dramevik.truck.parser;

import com.dramevik.truck.entity.OrderDetailEntity;
import com.dramevik.truck.entity.QuoteDetailEntity;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class OrderDetailJsonParser extends BaseJsonParser {
	public OrderDetailEntity entity;

	/**
	 * OrderDetail re-declares billDate and startAddress of QuoteDetail, and Gson refuses a class
	 * with two fields of one name, so the hidden ones are left out.
	 */
	private Gson mGson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
		@Override
		public boolean shouldSkipField(FieldAttributes f) {
			return f.getDeclaringClass() == QuoteDetailEntity.QuoteDetail.class
					&& (f.getName().equals("billDate") || f.getName().equals("startAddress"));
		}

		@Override
		public boolean shouldSkipClass(Class<?> clazz) {
			return false;
		}
	}).create();

	@Override
	public int parser(String paramString) {
		int result = 0;
		if(paramString.length() !=0){
			try {
				entity = (OrderDetailEntity)mGson.fromJson(paramString, OrderDetailEntity.class);
				result = 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

}
