package jp.quatenex.common.android.billing.restore.model;

/**
 * One restored product.
 */
public class RestoreProduct {
}
