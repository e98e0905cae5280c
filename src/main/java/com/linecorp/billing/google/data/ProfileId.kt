/*
 * Encodes and decodes a pipe-separated profile string made of an order ID, then ampersand-joined
 * key=value flags, then free user data. Builder collects flags into its own map, and build() joins
 * them with the order ID and user data. from() runs the private constructor, whose init block
 * splits such a string back into dataMap. The getters read only dataMap, so a null string gives an
 * empty map and every getter falls back to its default.
 */
package com.linecorp.billing.google.data

import com.android.billingclient.api.BillingClient
import com.linecorp.billing.google.Logger

/**
 * Google Play Profile ID on LINE Billing Extension.
 *
 * Format
 *  {@code lineOrderId|keyValuePairs|userData}
 *
 * ex)
 *  LINE_ORDER_ID|c=f&p=i|userData
 */
class ProfileId private constructor(profileString: String?) {

    /**
     * Holds the order ID under KEY_ORDER_ID, each parsed pair under its own key, and the user data
     * under KEY_USER_DATA; it is filled only during init.
     */
    private val dataMap: MutableMap<String, String> = mutableMapOf()

    init {
        profileString?.let { profile ->
            val parts = profile.split(RESERVED_DELIMETER, limit = 3)
            parts.getOrNull(0)?.let { dataMap.put(KEY_ORDER_ID, it) }

            // An empty middle section, as built when no flag is set, splits into one empty piece
            // with no ASSIGN, so nothing is stored.
            parts.getOrNull(1)?.let { keyValuePairs ->
                keyValuePairs.split(AMPERSAND).asSequence().forEach { pair ->
                    if (pair.contains(ASSIGN)) {
                        // Only the first two pieces are used: "c=t" stores c -> t, and "c=" stores
                        // c -> an empty string.
                        val kv = pair.split(ASSIGN)
                        val key = kv.getOrNull(0)
                        val value = kv.getOrNull(1)
                        if (key != null && value != null) dataMap.put(key, value)

                        Logger.v("parsed profileId: $key:$value")
                    }
                }
            }

            parts.getOrNull(2)?.let {
                dataMap.put(KEY_USER_DATA, it)
                Logger.v("parsed profileId userData: $it")
            }
        }
    }

    /**
     * True only when the stored flag is exactly VALUE_TRUE; a missing key, VALUE_FALSE or any
     * other value gives false.
     */
    fun isConsumable(): Boolean {
        if (dataMap.containsKey(KEY_CONSUMABLE)) return dataMap[KEY_CONSUMABLE] == VALUE_TRUE
        return false
    }

    /**
     * A missing product-type key defaults to INAPP, while a present but unrecognized value maps to
     * an empty string.
     */
    @BillingClient.SkuType
    fun getProductType(): String {
        return if (dataMap.containsKey(KEY_PRODUCT_TYPE))
            when (dataMap[KEY_PRODUCT_TYPE]) {
                VALUE_INAPP -> BillingClient.SkuType.INAPP
                VALUE_SUBS -> BillingClient.SkuType.SUBS
                else -> ""
            } else BillingClient.SkuType.INAPP
    }

    fun getUserData(): String {
        return if (dataMap.containsKey(KEY_USER_DATA)) dataMap[KEY_USER_DATA] ?: "" else ""
    }

    /**
     * Null when the parsed string was null; otherwise the text before the first delimiter, which
     * may be empty.
     */
    fun getLineBillingOrderId(): String? = dataMap[KEY_ORDER_ID]

    /**
     * The order ID is fixed at construction and is placed first by build(); flags keep the order
     * in which they were set.
     */
    class Builder(private val lineBillingOrderId: String) {

        private val dataMap: MutableMap<String, String> = mutableMapOf()
        private var userData: String = ""

        fun setConsumable(consumable: Boolean): Builder {
            dataMap[KEY_CONSUMABLE] = if (consumable) VALUE_TRUE else VALUE_FALSE
            return this
        }

        /**
         * Any value other than INAPP or SUBS is ignored, which leaves an earlier setting in place.
         */
        fun setProductType(productType: String): Builder {
            if (productType == BillingClient.SkuType.INAPP || productType == BillingClient.SkuType.SUBS) {
                val value = when (productType) {
                    BillingClient.SkuType.INAPP -> VALUE_INAPP
                    BillingClient.SkuType.SUBS -> VALUE_SUBS
                    else -> ""
                }
                dataMap[KEY_PRODUCT_TYPE] = value
            }
            return this
        }

        fun setUserData(userData: String): Builder {
            this.userData = if (userData.length > USER_DATA_LIMIT)
                userData.substring(0, USER_DATA_LIMIT - 1) else userData
            return this
        }

        /**
         * Produces the format that the private constructor parses: setting consumable and then
         * subs gives "ORD|c=t&p=s|data", and with no flags and no user data the result is "ORD||".
         */
        fun build(): String {
            val queryString = dataMap.asSequence()
                .map { """${it.key + ASSIGN + it.value}""" }
                .toList()
                .joinToString(AMPERSAND)

            var currentProfileIdData = "$queryString$RESERVED_DELIMETER$userData"
            Logger.v("built profileId: $currentProfileIdData")

            return "$lineBillingOrderId$RESERVED_DELIMETER$currentProfileIdData"
        }

    }

    companion object {
        private const val KEY_CONSUMABLE = "c" // Consumable Products
        private const val KEY_PRODUCT_TYPE = "p" // Product type
        private const val KEY_ORDER_ID = "o"
        private const val KEY_USER_DATA = "u"

        private const val VALUE_TRUE = "t"
        private const val VALUE_FALSE = "f"
        private const val VALUE_SUBS = "s"
        private const val VALUE_INAPP = "i"

        private const val USER_DATA_LIMIT = 50

        private const val RESERVED_DELIMETER = "|"

        private const val AMPERSAND = "&"
        private const val ASSIGN = "="

        fun newBuilder(orderId: String): Builder = Builder(orderId)

        fun from(profileString: String?): ProfileId = ProfileId(profileString)

    }

}
