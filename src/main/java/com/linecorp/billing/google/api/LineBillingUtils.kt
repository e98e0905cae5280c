package com.linecorp.billing.google.api

import java.math.BigDecimal
import java.math.RoundingMode

//Convert micro price to a string with 2 digits precision, rounded half up
fun Long.priceRoundUp(): String =
    BigDecimal(this).divide(BigDecimal(1000000), 2, RoundingMode.HALF_UP).toString()
