package com.dramevik.truck.parser;

import com.dramevik.truck.entity.OrderDetailEntity;

public class OrderDetailJsonParser extends BaseJsonParser {
	public OrderDetailEntity entity;

	@Override
	public int parser(String paramString) {
		int result = 0;
		if(paramString.length() !=0){
			try {
				entity = (OrderDetailEntity)gson.fromJson(paramString, OrderDetailEntity.class);
				result = 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

}
