/*
 * Bundles in one object everything the server confirm of a purchase needs. The object is built by
 * one constructor call, and every field stays public.
 */
package jp.quatenex.common.android.billing.model;

import jp.quatenex.common.android.billing.PG;

/**
 * What the server confirm of a purchase is sent.
 */
public class ConfirmInfo {

	public String url;
	public String nhnOrderId;
	public String userId;
	public String signedData;
	public String signature;
	public PG pg;
	public String iabVersion;

	/**
	 * Six of the seven parameters are strings, so swapping two of them still compiles; keep this
	 * order.
	 */
	public ConfirmInfo(String url, String nhnOrderId, String userId,
			String signedData, String signature, PG pg, String iabVersion) {
		this.url = url;
		this.nhnOrderId = nhnOrderId;
		this.userId = userId;
		this.signedData = signedData;
		this.signature = signature;
		this.pg = pg;
		this.iabVersion = iabVersion;
	}
}
