package com.dramevik.truck.parser;

import com.dramevik.truck.entity.QuoteListEntity;

public class QuoteListJsonParser extends BaseJsonParser {
	public QuoteListEntity entity;

	@Override
	public int parser(String paramString) {
		int result = 0;
		if(paramString.length() !=0){
			try {
				entity = (QuoteListEntity)gson.fromJson(paramString, QuoteListEntity.class);
				result = 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

}
