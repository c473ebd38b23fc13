/*
 * Maps a JSON response onto the public QuoteDetailEntity with Gson; parser returns 1 when mapping
 * succeeds and 0 for empty input or any thrown exception.
 */
package com.dramevik.truck.parser;

import com.dramevik.truck.entity.QuoteDetailEntity;

public class QuoteDetailJsonParser extends BaseJsonParser {
	public QuoteDetailEntity entity;

	@Override
	public int parser(String responseString) {
		int result = 0;
		if (responseString.length() != 0) {
			try {
				entity = gson.fromJson(responseString,
						QuoteDetailEntity.class);
				result = 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

}
