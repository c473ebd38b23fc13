/*
 * Fills the public NearbyActivityListEntity from a JSON response with Gson; parser returns 1 after
 * success and 0 when input is empty or parsing throws an exception.
 */
package com.dramevik.truck.parser;

import com.dramevik.truck.entity.NearbyActivityListEntity;

public class NearbyActivityParser extends BaseJsonParser {
	public NearbyActivityListEntity entity;

	@Override
	public int parser(String responseString) {
		int result = 0;
		if(responseString.length() !=0){
			try {
				entity = gson.fromJson(responseString, NearbyActivityListEntity.class);
				result = 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

}
