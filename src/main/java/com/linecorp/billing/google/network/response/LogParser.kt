/*
 * Reads only the status field of a log response body into a LogResDto; a missing status or
 * malformed JSON throws.
 */
package com.linecorp.billing.google.network.response

import com.linecorp.billing.google.Constants
import com.linecorp.billing.google.network.dto.LogResDto
import org.json.JSONObject

class LogParser : HttpResponseParser<LogResDto>() {
    override fun parse(rawString: String): LogResDto {
        val jsonObj = JSONObject(rawString)
        val status = jsonObj.getString(Constants.Network.FIELD_STATUS)

        return LogResDto(status)
    }
}
