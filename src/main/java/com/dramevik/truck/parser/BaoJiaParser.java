/*
 * Gson maps a JSON response into the public BaoJiaEntity field; parser returns 1 on success, and 0
 * on empty input or any parse exception.
 */
package com.dramevik.truck.parser;

import com.dramevik.truck.entity.BaoJiaEntity;

public class BaoJiaParser extends BaseJsonParser {
	
	public BaoJiaEntity entity;

	@Override
	public int parser(String responseString) {
		int result = 0;
		if(responseString.length() !=0){
			try {
				entity = gson.fromJson(responseString, BaoJiaEntity.class);
				result = 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

}
