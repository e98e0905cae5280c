package com.linecorp.billing.google.network.response

import com.linecorp.billing.google.data.Product
import com.linecorp.billing.google.network.dto.ConfirmRestoreResDto
import org.json.JSONObject

class ConfirmRestoreParser : HttpResponseParser<ConfirmRestoreResDto>() {
    override fun parse(rawString: String): ConfirmRestoreResDto {
        val jsonObj = JSONObject(rawString)
        val products = mutableListOf<Product>()

        // A missing "products" array gives an empty list rather than an error.
        jsonObj.optJSONArray("products")?.let { jsonArray ->
            for (index in 0 until jsonArray.length()) {
                // Each product needs all four string fields; one missing field throws and fails
                // the whole parse, before the top-level status is read.
                val status = jsonArray.getJSONObject(index).getString("status")
                val originalStoreOrderNo = jsonArray.getJSONObject(index).getString("originalStoreOrderNo")
                val purchaseState = jsonArray.getJSONObject(index).getString("purchaseState")
                val productId = jsonArray.getJSONObject(index).getString("productId")
                // "msg" is optional per product and defaults to an empty string.
                val msg = jsonArray.getJSONObject(index).optString("msg", "")

                products.add(Product(status, originalStoreOrderNo, purchaseState, productId, msg))
            }
        }

        // Read after the products loop, so a malformed product is reported before a missing
        // status.
        val status = jsonObj.getString("status")
        val errorCode = jsonObj.optString("errorCode", "")
        val msg = jsonObj.optString("msg", "")
        val redirectUrl = jsonObj.optString("redirectUrl", "")
        val returnParam = jsonObj.optString("returnParam", "")
        val level = jsonObj.optString("level", "")
        val retriable = jsonObj.optBoolean("retriable", false)

        return ConfirmRestoreResDto(status, errorCode, msg, redirectUrl, returnParam, level, retriable, products)
    }
}
