/*
 * Parses a response into an AboutUsEntity with the shared gson. An empty string or any exception
 * gives 0 and leaves entity as it was.
 */
package com.dramevik.truck.parser;

import com.dramevik.truck.entity.AboutUsEntity;

public class AboutUsParser extends BaseJsonParser {

	public AboutUsEntity entity;

	@Override
	public int parser(String responseString) {
		int result = 0;
		if(responseString.length() !=0){
			try {
				entity = gson.fromJson(responseString, AboutUsEntity.class);
				result = 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

}
