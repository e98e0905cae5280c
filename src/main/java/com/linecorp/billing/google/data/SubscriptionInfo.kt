package com.linecorp.billing.google.data

import com.android.billingclient.api.Purchase

/**
 * 구독 요청에 대한 응답에 대한 정보를 담은 데이터 클래스
 *
 * @property purchase     구독 정보
 * @property reason       구독 복원 정보
 */
data class SubscriptionInfo(
    val purchase: Purchase,
    val reason: String? = null
)
