/*
 * Turns a confirm response body into a ConfirmResDto; status is required, while every other field
 * takes a default when absent.
 */
package com.linecorp.billing.google.network.response

import com.linecorp.billing.google.Constants
import com.linecorp.billing.google.network.dto.ConfirmResDto
import org.json.JSONObject

class ConfirmParser : HttpResponseParser<ConfirmResDto>() {
    override fun parse(rawString: String): ConfirmResDto {
        val jsonObj = JSONObject(rawString)

        // A missing status throws from getString, ending the parse with no DTO.
        val status = jsonObj.getString(Constants.Network.FIELD_STATUS)
        val errorCode = jsonObj.optString(Constants.Network.FIELD_ERROR_CODE, "")
        val msg = jsonObj.optString(Constants.Network.FIELD_MSG, "")
        val returnParam = jsonObj.optString(Constants.Network.FIELD_RETURN_PARAM, "")
        val level = jsonObj.optString(Constants.Network.FIELD_LEVEL, "")
        // A body without the retriable flag yields retriable = false.
        val retriable = jsonObj.optBoolean(Constants.Network.FIELD_RETRIABLE, false)

        return ConfirmResDto(status, errorCode, msg, returnParam, level, retriable)
    }
}
