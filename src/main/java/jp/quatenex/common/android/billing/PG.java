/*
 * An enum with a single constant, DEFAULT, held by ConfirmInfo.pg.
 */
package jp.quatenex.common.android.billing;

/**
 * Payment gateway of a purchase.
 */
public enum PG {
	DEFAULT
}
