// Stand-in for com.woozzu.android.util.StringMatcher (woozzu IndexableListView library, on no registry):
// the index letter of a name, Chinese characters by their pinyin from pinyin4j.
package com.woozzu.android.util;

import net.sourceforge.pinyin4j.PinyinHelper;

public class StringMatcher {

	public static boolean isChineseCharacter(char c) {
		return c >= 0x4e00 && c <= 0x9fa5;
	}

	public static String toPinYin(char c) {
		String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
		return pinyin == null || pinyin.length == 0 ? String.valueOf(c) : pinyin[0];
	}

	public static char getUpcaseCharacter(String s) {
		char c = s.charAt(0);
		if (isChineseCharacter(c))
			c = toPinYin(c).charAt(0);
		return Character.toUpperCase(c);
	}
}
