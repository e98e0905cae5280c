/*
 * Turns a restore-confirmation response body into a ConfirmRestoreResDto that carries the
 * top-level status fields plus a list of Product entries, one per element of the products array,
 * kept in array order.
 */
package com.linecorp.billing.google.network.response

import com.linecorp.billing.google.Constants
import com.linecorp.billing.google.data.Product
import com.linecorp.billing.google.network.dto.ConfirmRestoreResDto
import org.json.JSONObject

class ConfirmRestoreParser : HttpResponseParser<ConfirmRestoreResDto>() {
    override fun parse(rawString: String): ConfirmRestoreResDto {
        val jsonObj = JSONObject(rawString)
        // Stays empty when the products array is absent or null, since optJSONArray then yields
        // null and the let block is skipped.
        val products = mutableListOf<Product>()

        jsonObj.optJSONArray(Constants.Network.FIELD_PRODUCTS)?.let { jsonArray ->
            for (index in 0 until jsonArray.length()) {
                // Status, original order number, purchase state and product id are required in
                // each entry; if any entry lacks one, getString throws and no DTO is returned for
                // the whole body.
                val status = jsonArray.getJSONObject(index).getString(Constants.Network.FIELD_STATUS)
                val originalStoreOrderNo = jsonArray.getJSONObject(index).getString(Constants.Network.FIELD_ORIGINAL_ORDER_NO)
                val purchaseState = jsonArray.getJSONObject(index).getString(Constants.Network.FIELD_PURCHASE_STATE)
                val productId = jsonArray.getJSONObject(index).getString(Constants.Network.FIELD_PRODUCT_ID)
                // Only msg may be missing from an entry, and it then becomes an empty string.
                val msg = jsonArray.getJSONObject(index).optString(Constants.Network.FIELD_MSG, "")

                products.add(Product(status, originalStoreOrderNo, purchaseState, productId, msg))
            }
        }

        val status = jsonObj.getString(Constants.Network.FIELD_STATUS)
        val errorCode = jsonObj.optString(Constants.Network.FIELD_ERROR_CODE, "")
        val msg = jsonObj.optString(Constants.Network.FIELD_MSG, "")
        val redirectUrl = jsonObj.optString(Constants.Network.FIELD_REDIRECT_URL, "")
        val returnParam = jsonObj.optString(Constants.Network.FIELD_RETURN_PARAM, "")
        val level = jsonObj.optString(Constants.Network.FIELD_LEVEL, "")
        val retriable = jsonObj.optBoolean(Constants.Network.FIELD_RETRIABLE, false)

        return ConfirmRestoreResDto(status, errorCode, msg, redirectUrl, returnParam, level, retriable, products)
    }
}
