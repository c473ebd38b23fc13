/*
 * Parses a response into a BaseEntity with the shared gson. An empty string or any exception gives
 * 0 and leaves entity as it was.
 */
package com.dramevik.truck.parser;

import com.dramevik.truck.entity.BaseEntity;

public class ExitLoginParser extends BaseJsonParser {

	public BaseEntity entity;

	@Override
	public int parser(String responseString) {
		int result = 0;
		if(responseString.length() !=0){
			try {
				entity = gson.fromJson(responseString, BaseEntity.class);
				result = 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

}
