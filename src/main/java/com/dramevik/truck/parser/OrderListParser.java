package com.dramevik.truck.parser;

import com.dramevik.truck.entity.OrderlistItemEntity;

public class OrderListParser extends BaseJsonParser {
	public OrderlistItemEntity entity;

	@Override
	public int parser(String paramString) {
		int result = 0;
		if(paramString.length() !=0){
			try {
				entity = (OrderlistItemEntity)gson.fromJson(paramString, OrderlistItemEntity.class);
				result = 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

}
