/*
 * Shows a bottom sheet that lists the users of one company, loaded through the API service, and
 * lets each user be deleted. The dialog and its nested UserAdapter hold the same ArrayList, so
 * rows the adapter removes after a successful delete also change the count the dialog reports.
 * Loading starts in onCreate. The count goes to OnUserCountChanged only when the back button is
 * pressed, just before the sheet closes.
 */
package com.mellavex.DRP.purchase

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.mellavex.DRP.R
import com.mellavex.models.CompanyUser
import com.mellavex.tools.FontHelper
import com.mellavex.tools.RetroFit.ApiUtils
import com.mellavex.tools.ValueKeeper
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UsersDialog(context: Context, private var mCompanyId: String, private var mUserCountListener: OnUserCountChanged) : BottomSheetDialog(
    context, R.style.AppBottomSheetDialogTheme
) {
    /**
     * getCompanyUsers fills this list and UserAdapter.deleteUser shrinks it. The adapter is given
     * this same instance, not a copy.
     */
    private val mUsers: ArrayList<CompanyUser> = ArrayList()

    private val mAdapter: UserAdapter = UserAdapter(mUsers, mCompanyId)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.users_dialog)

        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val recyclerViewUsers = findViewById<RecyclerView>(R.id.recycler_view_users)
        recyclerViewUsers?.adapter = mAdapter
        recyclerViewUsers?.isNestedScrollingEnabled = false
        getCompanyUsers()

        val back = findViewById<Button>(R.id.back)
        back?.setOnClickListener {
            // Reports the size after any deletions made while the sheet was open. For example, 5
            // loaded users with 2 deleted reports 3.
            mUserCountListener.onChanged(mUsers.size)
            dismiss()
        }

        FontHelper.applyTypefaceToAll(window?.decorView, context)
    }

    private fun getCompanyUsers() {
        ApiUtils.getAPIService().getCompanyUsers(mCompanyId, ValueKeeper.getToken(context)).enqueue(object :
            Callback<List<CompanyUser>> {
            override fun onResponse(call: Call<List<CompanyUser>>, response: Response<List<CompanyUser>>) {
                if (response.isSuccessful) {
                    // Clearing first makes a repeated load replace the rows instead of appending
                    // duplicates.
                    mUsers.clear()
                    mUsers.addAll(response.body()!!)
                    mAdapter.notifyDataSetChanged()
                } else {
                    ApiUtils.retry(context, context.getString(R.string.error_occurred_retry), {
                        getCompanyUsers()
                    }, {
                        dismiss()
                    })
                }
            }

            // A network failure is handled the same way as an error status.
            override fun onFailure(call: Call<List<CompanyUser>>, t: Throwable) {
                ApiUtils.retry(context, context.getString(R.string.error_occurred_retry), {
                    getCompanyUsers()
                }, {
                    dismiss()
                })
            }
        })
    }

    interface OnUserCountChanged {
        fun onChanged(count: Int)
    }

    class UserAdapter(private val mUsers: ArrayList<CompanyUser>, private val mCompanyId: String) :
        RecyclerView.Adapter<UserAdapter.ViewHolder>() {
        /**
         * Set when a row view is first created. deleteUser relies on it, and this holds because
         * delete can only be clicked on a row that has already been created.
         */
        private lateinit var mContext: Context

        override fun onCreateViewHolder(parent: ViewGroup, type: Int): ViewHolder {
            mContext = parent.context
            return ViewHolder(View.inflate(parent.context, R.layout.item_user, null))
        }

        override fun getItemCount() = mUsers.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Uses the holder's current adapter position instead of the position argument.
            val position = holder.adapterPosition
            val user = mUsers[position]

            holder.name.text = "${user.firstName} ${user.lastName}"
            // The listener captures this user object, so the later removal finds it in the list by
            // equality rather than by row index.
            holder.delete.setOnClickListener {
                deleteUser(user)
            }
        }

        private fun deleteUser(user: CompanyUser) {
            ApiUtils.getAPIService()
                .deleteUserFromCompanyAndItsProjects(user.applicationUserId, mCompanyId, ValueKeeper.getToken(mContext))
                .enqueue(object : Callback<ResponseBody> {
                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        if (response.isSuccessful) {
                            // Removes the matching user from the list shared with the dialog,
                            // which lowers the count the dialog reports on back.
                            mUsers.remove(user)
                            notifyDataSetChanged()
                        }
                    }

                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        // A failed call passes retry a lambda that repeats the delete for the same
                        // user, and null in place of a second action.
                        ApiUtils.retry(mContext, mContext.getString(R.string.error_occurred_retry), {
                            deleteUser(user)
                        }, null)
                    }
                })
        }

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val name: TextView = itemView.findViewById(R.id.name)
            val delete: Button = itemView.findViewById(R.id.delete)
        }
    }
}
