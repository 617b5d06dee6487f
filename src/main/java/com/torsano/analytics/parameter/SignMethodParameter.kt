/*
 * Reports a LoginType under "sign_method", reading its typeName as the value on each getValue
 * call.
 */
package com.torsano.analytics.parameter

import com.torsano.analytics.AnalyticsParameter
import com.torsano.login.LoginType

class SignMethodParameter(private val loginType: LoginType) : AnalyticsParameter{
    override fun getName(): String = "sign_method"
    override fun getValue(): String = loginType.typeName
}
