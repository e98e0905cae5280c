/*
 * Pairs a category's integer code and its original string with the number of new documents in that
 * category. The fetch proxy builds one for each library category entry and maps the string to the
 * code.
 */
package com.linecorp.trident.interop.ingamenotice;

public class NewCountWithCategory {

	private int mCategoryCode;
	private String mCategoryCodeStr;
	private int mNewCount;

	NewCountWithCategory(int category_code, String category, int category_count) {
		mCategoryCode = category_code;
		mCategoryCodeStr = category;
		mNewCount = category_count;
	}
	
	public int getCategoryCode() {
		return mCategoryCode;
	}
	
	public void setCategoryCode(int category_code) {
		mCategoryCode = category_code;
	}

	public String getCategoryCodeStr() {
		return mCategoryCodeStr;
	}
	
	public void setCategoryCodeStr(String category) {
		mCategoryCodeStr = category;
	}

	public int getNewCount() {
		return mNewCount;
	}

	public void setNewCount(int new_count) {
		mNewCount = new_count;
	}
	
}
