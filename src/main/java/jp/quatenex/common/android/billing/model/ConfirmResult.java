package jp.quatenex.common.android.billing.model;

/**
 * Answer of the server confirm of a purchase.
 */
public class ConfirmResult {
}
