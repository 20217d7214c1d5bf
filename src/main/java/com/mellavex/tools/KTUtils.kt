package com.mellavex.tools

import android.content.Context
import com.mellavex.models.Company
import kotlin.jvm.JvmStatic

object KTUtils {

    @JvmStatic
    fun refreshProjectAccess(context: Context, companies: List<Company>, currentId: String?) {
        // The rights come from the company in use, or the first one while none is chosen; without
        // a company or an access entry the stored right is left as it is.
        (companies.firstOrNull { it.id == currentId } ?: companies.firstOrNull())?.userAccess?.firstOrNull()?.let { ua ->
            ValueKeeper.setAllowedToAddProject((ua as Company.UserAccess).projectManagement, context)
        }
    }

    @JvmStatic
    fun hasValidCompany(companies: List<Company>) = companies.any { it.isValid && it.isOwner }

}
