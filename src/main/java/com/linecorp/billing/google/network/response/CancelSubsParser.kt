/*
 * Turns a cancel-subscription response body into a CancelSubsResDto, where only status is required
 * and the other three fields fall back to empty strings.
 */
package com.linecorp.billing.google.network.response

import com.linecorp.billing.google.Constants
import com.linecorp.billing.google.network.dto.CancelSubsResDto
import org.json.JSONObject

class CancelSubsParser : HttpResponseParser<CancelSubsResDto>() {
    override fun parse(rawString: String): CancelSubsResDto {
        val jsonObj = JSONObject(rawString)

        // getString throws if status is absent, so a body without it fails the whole parse.
        val status = jsonObj.getString(Constants.Network.FIELD_STATUS)
        val errorCode = jsonObj.optString(Constants.Network.FIELD_ERROR_CODE, "")
        val msg = jsonObj.optString(Constants.Network.FIELD_MSG, "")
        val orderId = jsonObj.optString(Constants.Network.FIELD_ORDER_ID, "")

        return CancelSubsResDto(status, errorCode, msg, orderId)
    }
}
