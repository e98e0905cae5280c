package com.linecorp.billing.google.network.response

import com.linecorp.billing.google.network.dto.CancelSubsResDto
import org.json.JSONObject

/**
 * Only "status" is required; a missing "status" makes JSONObject throw, while absent optional
 * fields become empty strings.
 */
class CancelSubsParser : HttpResponseParser<CancelSubsResDto>() {
    override fun parse(rawString: String): CancelSubsResDto {
        val jsonObj = JSONObject(rawString)

        val status = jsonObj.getString("status")
        val errorCode = jsonObj.optString("errorCode", "")
        val msg = jsonObj.optString("msg", "")
        val orderId = jsonObj.optString("orderId", "")

        return CancelSubsResDto(status, errorCode, msg, orderId)
    }
}
