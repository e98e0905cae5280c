/*
 * Two product kinds, each tied to a fixed lowercase text.
 */
package jp.quatenex.common.android.billing.model;

/**
 * Product type; its text is the store's item type.
 */
public enum ProductType {
	INAPP("inapp"),
	SUBSCRIPTION("subs");

	private final String type;

	private ProductType(String type) {
		this.type = type;
	}

	/**
	 * With this override, concatenation gives "inapp" or "subs", while name() still gives INAPP.
	 */
	@Override
	public String toString() {
		return type;
	}
}
