package com.zalratec.vmnovel.config

import com.zalratec.vmnovel.R
import com.zalratec.vmnovel.XsApp

/** Addresses of the agreement pages, under the base set in strings (AGREEMENT_BASE_URL). */
object AgreementLinks {
    private fun url(page: String) = XsApp.getInstance().getString(R.string.AGREEMENT_BASE_URL) + page

    @JvmStatic
    fun userAgreementUrl() = url("user_agreement.html")

    @JvmStatic
    fun privacyPolicyUrl() = url("privacy_policy.html")

    @JvmStatic
    fun memberAgreementUrl() = url("member_agreement.html")
}
