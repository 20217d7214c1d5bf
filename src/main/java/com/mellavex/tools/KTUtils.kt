package com.mellavex.tools

import android.content.Context
import com.mellavex.models.Company
import kotlin.jvm.JvmStatic

object KTUtils {

    @JvmStatic
    fun refreshProjectAccess(context: Context, companies: List<Company>, currentId: String?) {
        // Only the first company and its first access entry are read; empty lists throw, and
        // currentId is ignored.
        companies[0].userAccess.let { uaList ->
            ValueKeeper.setAllowedToAddProject((uaList[0] as Company.UserAccess).projectManagement, context)
        }
    }

    @JvmStatic
    fun hasValidCompany(companies: List<Company>) = companies.any { it.isValid && it.isOwner }

}
