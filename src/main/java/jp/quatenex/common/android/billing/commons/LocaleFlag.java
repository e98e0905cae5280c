/*
 * name() gives these exact strings, such as zh_CN.
 */
package jp.quatenex.common.android.billing.commons;

/**
 * Languages that have their own billing messages.
 */
public enum LocaleFlag {
	ja, ko, zh_CN, zh_TW, th
}
