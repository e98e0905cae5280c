package com.linecorp.billing.google.data

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase

/**
 * 구매할 아이템 정보를 담은 데이터클래스
 *
 * @property sku            구글 플레이 콘솔에서 등록한 상품 아이디
 * @property consumable     소모품 여부
 * @property userData       구매 결과로 내려받을 Application 고유 데이터
 */
data class PurchaseInfo(
    val sku: String = "",
    val consumable: Boolean = true,
    val lineBillingOrderId: String = "",
    val userData: String = "",
    val productType: String = BillingClient.SkuType.INAPP,
    val oldSku: String? = null,
    val oldPurchaseToken: String = "",
    val purchaseToConfirm: Purchase? = null
)
