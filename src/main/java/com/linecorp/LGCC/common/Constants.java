package com.linecorp.LGCC.common;

public class Constants {
	/**
	 * 리소스 파일 다운로드 사용여부(true : 미사용.)
	 */
	public static final boolean NO_USE_RESOURCE_DOWNLOAD = false;
	
	/**
	 * A relative path with no leading slash, so it has to be joined to a base directory.
	 */
	public final static String RESOURCE_DIR = "Tuna/images";
}
