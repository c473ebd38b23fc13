/*
 * Parses a response into a QuoteListEntity with the shared gson. An empty string or any exception
 * gives 0 and leaves entity as it was.
 */
package com.dramevik.truck.parser;

import com.dramevik.truck.entity.QuoteListEntity;

public class QuoteListJsonParser extends BaseJsonParser {
	public QuoteListEntity entity;

	@Override
	public int parser(String responseString) {
		int result = 0;
		if(responseString.length() !=0){
			try {
				entity = gson.fromJson(responseString, QuoteListEntity.class);
				result = 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

}
