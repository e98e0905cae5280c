/*
 * Holds one notice document and its display attributes as a plain mutable bean. The document proxy
 * builds each one with the package-private full constructor, from a library DocumentContent and
 * its attribute block, and passes the list to native code. Every getter and setter copies the
 * value through without checks, so null strings and any numbers are kept as given.
 */
package com.linecorp.trident.interop.ingamenotice;

public class DocumentContentWithAttr {

	/**
	 * Filled from DocumentContent.getId() by the document proxy.
	 */
	private String documentId;
	private long revision;
	private long registered;
	private long updated;
	/**
	 * open and close are raw long values copied from the library's getOpen() and getClose(); no
	 * unit or order between them is checked here.
	 */
	private long open;
	private long close;
	private boolean newBadge;
	private String title;
	private String content;
	/**
	 * Formatted registration text supplied by the library, not computed from registered, so a
	 * setter call on either one can make the two disagree.
	 */
	private String fmtRegistered;
	/**
	 * Kept as the raw category string; unlike NewCountWithCategory, no integer code is derived
	 * from it.
	 */
	private String documentCategory; // noticeCategory
	private String listDisplayType;
	/**
	 * Both banner URLs, like the fields below, come from the document's attribute block and may be
	 * null if the library leaves them unset.
	 */
	private String bannerImageUrl1;
	private String bannerImageUrl2;
	private String subText;
	private String linkType;
	private String landingUrl;
	
	/**
	 * Leaves strings null, numbers 0 and newBadge false.
	 */
	DocumentContentWithAttr() {
	}
	
	/**
	 * The argument order must match the call in the document proxy: content receives the library's
	 * body text and documentCategory receives the attribute block's noticeCategory.
	 */
	DocumentContentWithAttr(String documentId, 
			long revision, 
			long registered, 
			long updated,
			long open, 
			long close, 
			boolean newBadge, 
			String title, 
			String content, 
			String fmtRegistered, 
			String documentCategory, 
			String listDisplayType, 
			String bannerImageUrl1, 
			String bannerImageUrl2, 
			String subText, 
			String linkType, 
			String landingUrl) {
		this.documentId = documentId;
		this.revision = revision;
		this.registered = registered;
		this.updated = updated;
		this.open = open;
		this.close = close;
		this.newBadge = newBadge;
		this.title = title;
		this.content = content;
		this.fmtRegistered = fmtRegistered;
		this.documentCategory = documentCategory;
		this.listDisplayType = listDisplayType;
		this.bannerImageUrl1 = bannerImageUrl1;
		this.bannerImageUrl2 = bannerImageUrl2;
		this.subText = subText;
		this.linkType = linkType;
		this.landingUrl = landingUrl;
	}

	public String getDocumentCategory() {
		return this.documentCategory;
	}
	
	public void setDocumentCategory(String category) {
		this.documentCategory = category;
	}

	public String getListDisplayType() {
		return this.listDisplayType;
	}

	public void setListDisplayType(String listDisplayType) {
		this.listDisplayType = listDisplayType;
	}

	public String getBannerImageUrl1() {
		return this.bannerImageUrl1;
	}

	public void setBannerImageUrl1(String bannerImageUrl1) {
		this.bannerImageUrl1 = bannerImageUrl1;
	}

	public String getBannerImageUrl2() {
		return this.bannerImageUrl2;
	}

	public void setBannerImageUrl2(String bannerImageUrl2) {
		this.bannerImageUrl2 = bannerImageUrl2;
	}

	public String getSubText() {
		return this.subText;
	}

	public void setSubText(String subText) {
		this.subText = subText;
	}

	public String getLinkType() {
		return this.linkType;
	}

	public void setLinkType(String linkType) {
		this.linkType = linkType;
	}

	public String getLandingUrl() {
		return this.landingUrl;
	}

	public void setLandingUrl(String landingUrl) {
		this.landingUrl = landingUrl;
	}

	public String getDocumentId() {
		return this.documentId;
	}
	
	public void setDocumentId(String documentId) {
		this.documentId = documentId;
	}

	public long getRevision() {
		return this.revision;
	}
	
	public void setRevision(long revision) {
		this.revision = revision;
	}

	public long getRegistered() {
		return this.registered;
	}
	
	public void setRegistered(long registered) {
		this.registered = registered;
	}

	public long getUpdated() {
		return this.updated;
	}

	public void setUpdated(long updated){
		this.updated = updated;
	}

	public long getOpen() {
		return this.open;
	}
	
	public void setOpen(long openTime){
		this.open = openTime;
	}

	public long getClose() {
		return this.close;
	}

	public void setClose(long closeTime) {
		this.close = closeTime;
	}

	/**
	 * Boxes the primitive field, so the result is never null.
	 */
	public Boolean getNewBadge() {
		return this.newBadge;
	}

	/**
	 * Unboxes its argument, so passing null throws NullPointerException.
	 */
	public void setNewBadge(Boolean newBadge) {
		this.newBadge = newBadge;
	}

	public String getTitle() {
		return this.title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getContent() {
		return this.content;
	}
	
	public void setContent(String content) {
		this.content = content;
	}

	public String getFmtRegistered() {
		return this.fmtRegistered;
	}

	public void setFmtRegistered(String fmtRegistered) {
		this.fmtRegistered = fmtRegistered;
	}


}
