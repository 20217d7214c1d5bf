/*
 * Lists the companies the API returns that the user owns and whose purchase is valid with days
 * left, and opens the purchase screen for the one tapped. onCreateView binds the host
 * PurchaseActivity and the list, then getCompanies fetches companies with the stored token,
 * filters them into mCompanies and refreshes the adapter, which reads that same list. A tap
 * reaches onClick through the adapter, and getCompanyDetails fetches that company's payment status
 * before passing it to a new FragmentPurchase through the activity's replace. Network callbacks
 * check that the fragment's view still exists before touching the UI, and failed calls offer a
 * retry that reruns the same request.
 */
package com.mellavex.DRP.purchase

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.mellavex.DRP.R
import com.mellavex.models.Company
import com.mellavex.models.CompanyStatus
import com.mellavex.tools.BaseFragment
import com.mellavex.tools.FontHelper
import com.mellavex.tools.MessageBox
import com.mellavex.tools.MethodHelper
import com.mellavex.tools.OnItemClick
import com.mellavex.tools.RetroFit.ApiUtils
import com.mellavex.tools.ValueKeeper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FragmentCompanies : BaseFragment(), OnItemClick<Company> {

    /**
     * Assigned in initializeFields; it is lateinit, so any use before onCreateView reaches
     * initializeFields throws.
     */
    private lateinit var mActivity: PurchaseActivity

    /**
     * The adapter holds this same list, so whatever is added here is what the list shows once the
     * adapter is notified.
     */
    private val mCompanies = ArrayList<Company>()

    /**
     * Built when the fragment is constructed, with this fragment as the click listener, so row
     * taps arrive in onClick.
     */
    private val mAdapter = CompaniesAdapter(mCompanies, this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_companies, container, false)

        // Must run first, because it assigns mActivity, which the title and the request below use.
        initializeFields(view)

        mActivity.setPageTitle(getString(R.string.select_your_company_to_increase_credit))
        getCompanies()

        FontHelper.applyTypefaceToAll(view, activity)

        return view
    }

    override fun initializeFields(view: View) {
        mActivity = requireActivity() as PurchaseActivity

        view.findViewById<RecyclerView>(R.id.recycler_view_companies).apply {
            adapter = mAdapter
            addItemDecoration(DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL))
        }
    }

    private fun getCompanies() {
        // The loading dialog is hidden at the start of both callbacks, whatever the outcome.
        MessageBox.showLoading(mActivity, "", "", true)

        ApiUtils.getAPIService()
                .getCompanies(ValueKeeper.getToken(mActivity))
                .enqueue(object : Callback<ArrayList<Company>> {
                    override fun onFailure(call: Call<ArrayList<Company>>, t: Throwable) {
                        MessageBox.hideLoading(mActivity)
                        // getView is null once the fragment's view is destroyed, so the retry
                        // prompt appears only while the screen is alive; retry reruns getCompanies
                        // and cancel goes back through the activity.
                        if (view != null) {
                            ApiUtils.retry(mActivity, ApiUtils.getError(mActivity, t), { getCompanies() }, { mActivity.onBackPressed() })
                        }
                    }

                    override fun onResponse(call: Call<ArrayList<Company>>, response: Response<ArrayList<Company>>) {
                        MessageBox.hideLoading(mActivity)
                        if (view == null) return
                        if (response.isSuccessful) {
                            val apiCompanies = response.body()
                            if (apiCompanies != null) {
                                // Clearing before refilling keeps a retried or repeated load from
                                // duplicating rows.
                                mCompanies.clear()

                                // Keep only owned companies with a valid purchase that still has days left
                                apiCompanies.forEach {
                                    // For example, an owned company with a valid purchase but
                                    // remindedDays 0 is dropped, while the same company with
                                    // remindedDays 3 is kept.
                                    if (it.isOwner && it.purchase.isValid && it.purchase.remindedDays > 0)
                                        mCompanies.add(it)
                                }

                                mAdapter.notifyDataSetChanged()

                                // An empty filtered result shows the message and hides the list,
                                // otherwise the reverse; a null body leaves both views as they
                                // were.
                                requireView().findViewById<TextView>(R.id.message).visibility = if (mCompanies.isEmpty()) View.VISIBLE else View.GONE
                                requireView().findViewById<RecyclerView>(R.id.recycler_view_companies).visibility = if (mCompanies.isEmpty()) View.GONE else View.VISIBLE
                            }
                        } else if (response.code() == 404) {
                            MethodHelper.showToast(mActivity, getString(R.string.no_companies_found), Toast.LENGTH_SHORT)
                            mActivity.finish()
                        } else {
                            // Any other error code gets the same retry-or-back prompt as a network
                            // failure.
                            ApiUtils.retry(mActivity, ApiUtils.getError(mActivity, response), { getCompanies() }, { mActivity.onBackPressed() })
                        }
                    }
                })
    }

    override fun onClick(item: Company) {
        getCompanyDetails(item, mActivity)
    }

    /**
     * Unlike getCompanies, no loading dialog is shown here; the context supplies the token and
     * hosts the retry dialog, which has no cancel action.
     */
    fun getCompanyDetails(company: Company, context: Context) {
        ApiUtils.getAPIService()
                .getCompanyPaymentStatus(company.id, ValueKeeper.getToken(context))
                .enqueue(object : Callback<CompanyStatus> {
                    override fun onFailure(call: Call<CompanyStatus>, t: Throwable) {
                        if (view != null) {
                            ApiUtils.retry(context, ApiUtils.getError(context, t), { getCompanyDetails(company, context) }, null)
                        }
                    }

                    override fun onResponse(call: Call<CompanyStatus>, response: Response<CompanyStatus>) {
                        if (view != null) {
                            if (response.isSuccessful) {
                                val fragmentPurchase = FragmentPurchase()
                                val args = Bundle()
                                // The body is stored as returned, so a successful response with an
                                // empty body passes null on to FragmentPurchase.
                                args.putSerializable("companyStatus", response.body())
                                args.putInt("main", 0)
                                args.putString("end", company.endDate)
                                args.putString("companyId", company.id)
                                fragmentPurchase.arguments = args
                                // replace also pushes a back stack entry, so going back from the
                                // purchase screen returns to this list.
                                mActivity.replace(fragmentPurchase)
                            } else {
                                ApiUtils.retry(context, ApiUtils.getError(context, response), { getCompanyDetails(company, context) }, null)
                            }
                        }
                    }
                })
    }

    class CompaniesAdapter(private val mCompanies: List<Company>, private val mOnItemClick: OnItemClick<Company>) : RecyclerView.Adapter<CompaniesAdapter.ViewHolder>() {

        private lateinit var mContext: Context

        override fun onCreateViewHolder(parent: ViewGroup, type: Int): ViewHolder {
            // Kept for FontHelper in onBindViewHolder; a holder is always created before it is
            // bound, so this is set before it is read.
            mContext = parent.context
            val view = View.inflate(parent.context, R.layout.item_company, null)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return mCompanies.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val company = mCompanies[holder.adapterPosition]
            holder.name.text = company.name

            // The listener is set again on each bind, so a recycled row reports the company it now
            // shows.
            holder.itemView.setOnClickListener { mOnItemClick.onClick(company) }
            FontHelper.applyTypefaceToAll(holder.itemView, mContext)
        }

        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val name: TextView = view.findViewById(R.id.name)
        }
    }
}
