package com.linecorp.billing.google.network.response

import com.linecorp.billing.google.network.dto.ConfirmResDto
import org.json.JSONObject

class ConfirmParser : HttpResponseParser<ConfirmResDto>() {
    override fun parse(rawString: String): ConfirmResDto {
        val jsonObj = JSONObject(rawString)

        // "status" is required and throws if missing; the other fields fall back to defaults.
        val status = jsonObj.getString("status")
        val errorCode = jsonObj.optString("errorCode", "")
        val msg = jsonObj.optString("msg", "")
        val returnParam = jsonObj.optString("returnParam", "")
        val level = jsonObj.optString("level", "")
        // Defaults to false when "retriable" is absent.
        val retriable = jsonObj.optBoolean("retriable", false)

        return ConfirmResDto(status, errorCode, msg, returnParam, level, retriable)
    }
}
