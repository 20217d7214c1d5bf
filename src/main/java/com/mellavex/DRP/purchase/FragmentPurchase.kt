/*
 * Shows a company's subscription purchase form: a user count, a discount code and a choice of one,
 * three, six or twelve month periods, with the price, discount, a 9 percent charge and the total
 * recomputed on each change. onAttach reads the bundle arguments, and then onCreateView binds the
 * views through initializeFields, fetches the per-user monthly price and attaches the listeners.
 * Every input change flows into shared fields (userCount, mPaymentPeriod, monthlyPrice,
 * mDiscountCode) and then into updateResult, setPrice and setPriceNotTachFife. The accept button
 * either opens UsersDialog or posts a Purchase and opens ActivityPayment with the server's reply.
 */
package com.mellavex.DRP.purchase

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import com.google.gson.GsonBuilder
import com.mellavex.DRP.R
import com.mellavex.DRP.base.ActivityMain
import com.mellavex.DRP.base.ActivityPayment
import com.mellavex.models.CompanyStatus
import com.mellavex.models.DiscountCode
import com.mellavex.models.Price
import com.mellavex.models.Purchase
import com.mellavex.tools.BaseFragment
import com.mellavex.tools.FontHelper
import com.mellavex.tools.MessageBox
import com.mellavex.tools.MethodHelper
import com.mellavex.tools.PaymentPeriod
import com.mellavex.tools.PaymentType
import com.mellavex.tools.RetroFit.ApiUtils
import com.mellavex.tools.ValueKeeper
import java.util.Locale
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Callback
import retrofit2.Response

class FragmentPurchase : BaseFragment(), UsersDialog.OnUserCountChanged {
    /**
     * Lowest user count the accept button and the count field accept; it is set from
     * "countUserCompany" only when activityGo is 1 and stays 0 otherwise, so any non-empty count
     * then passes the minimum check.
     */
    private var userCountSava: Int = 0

    /**
     * Discounted amount plus the 9 percent charge, written by updateResult and truncated to Int as
     * the purchase cost.
     */
    private var totalPrice = 0.0
    private var discountAmount = 0.0
    private var discountPercent: Int = 0
    /**
     * Shared by updateResult, getPrice and getNotThachFife, which all overwrite it, so it only
     * holds the last value one of them computed.
     */
    private var price = 0.0
    /**
     * Comes from the "main" argument: 1 means the host is ActivityMain and 0 means
     * PurchaseActivity. Bundle.getInt returns 0 for a missing key, so it is non-null from onAttach
     * until onDestroy.
     */
    var activityGo: Int? = null
    private var userCount: Int = 0
    /**
     * Per-user price for one month; the "price" argument fills it when activityGo is 1, and the
     * server response from getMonthlyPrice replaces it.
     */
    private var monthlyPrice: Double = 0.0
    private var mPrice: Price? = null
    private var mUserHint: TextView? = null
    private var mEditTextUsersCount: EditText? = null
    private var mEditTextDiscountCode: EditText? = null
    private var mButtonValidate: com.rey.material.widget.Button? = null
    private var mButtonAccept: com.rey.material.widget.Button? = null
    private var mTextViewPrice: TextView? = null
    private var mTextViewDiscountPercent: TextView? = null
    private var mTextViewTotalPrice: TextView? = null
    private var mCompanyId: String? = null
    private var mActivity: PurchaseActivity
            ?=null
    private var activityMain: ActivityMain
            ?=null
    private var mDiscountCode: DiscountCode? = null
    private var mCompanyStatus: CompanyStatus? = null
    /**
     * Chosen in initializeFields from mCompanyStatus; ADD_USER hides the period hint and skips the
     * UsersDialog check on accept.
     */
    private var mPaymentType: PaymentType = PaymentType.ADD_USER
    private var mPaymentPeriod: PaymentPeriod = PaymentPeriod.MONTHLY
    private lateinit var monthPrice: TextView
    private lateinit var btnMont: Button
    private lateinit var trimPrice: TextView
    private lateinit var sixPrice: TextView
    private lateinit var yerPrice: TextView
    private lateinit var btnTrimonth: Button
    private lateinit var btnSixMonth: Button
    private lateinit var btnyer: Button
    private lateinit var llPrice: LinearLayout
    private var tv_price: TextView
            ?= null
    private var mMaliat: TextView
            ?= null
    private var endData: String? = null
    /**
     * Days the per-day prices in getPrice and getNotThachFife are multiplied by; initializeFields
     * overwrites this default.
     */
    private var remainedDays = 30
    private var mGroupPeriod: RadioGroup? = null
    private lateinit var thachFifYer: TextView

    private lateinit var thachFifSix: TextView
    /**
     * Reads the arguments before the view exists, because initializeFields and onCreateView branch
     * on activityGo and mCompanyStatus; requireArguments throws if the fragment was created
     * without a bundle.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.activityGo = this.requireArguments().getInt("main")
        this.endData = this.requireArguments().getString("end")
        this.mCompanyStatus = this.requireArguments().getSerializable("companyStatus") as CompanyStatus?
    }

    /**
     * initializeFields must run first, since the lateinit period buttons and price views it binds
     * are used by the listeners and price setters below.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.activity_purchase, container, false) as View
        this.initializeFields(view)

            // From ActivityMain the current user count becomes both the starting value and the
            // minimum. From PurchaseActivity the period hint, the period group and the price row
            // are hidden.
            if (this.activityGo != null && this.activityGo == 1) {
                this.userCount = this.requireArguments().getInt("countUserCompany")
                this.userCountSava = this.requireArguments().getInt("countUserCompany")
                monthlyPrice = requireArguments().getDouble("price")
                getMonthlyPrice()
                updateResult(false)
            } else if (this.activityGo != null && this.activityGo == 0) {
                tv_price?.visibility = View.GONE
                mGroupPeriod?.visibility = View.GONE
                llPrice.visibility = View.GONE
            }

        // Runs before the users TextWatcher is attached at the end of this method, so filling the
        // field here does not trigger that watcher.
        if (userCount != 0) mEditTextUsersCount?.setText(userCount.toString())
        updateResult(false)
        if (this.mPaymentType == PaymentType.ADD_USER) view.findViewById<View>(R.id.period_hint).visibility =
            View.GONE
        // Sends the monthly price request again for both hosts; the reply only stores
        // monthlyPrice, so totals shown before it arrives use the earlier value.
        getMonthlyPrice()
        val llt = this as FragmentPurchase

        // set click
        btnMont.setOnClickListener {
            // The four period handlers differ only in the button and period: setColorBtn resets
            // all of them, then the tapped one is highlighted and mPaymentPeriod is set before the
            // totals are recomputed, because updateResult reads the period.
            llt.setColorBtn()
            llt.btnMont.setBackgroundColor(llt.requireActivity().resources.getColor(R.color.text_orange))
            llt.btnMont.setText(R.string.selacte)
            llt.mPaymentPeriod = PaymentPeriod.MONTHLY
            llt.updateResult(false)
            llt.setPrice()
            llt.setPriceNotTachFife()
        }

        btnTrimonth.setOnClickListener {
            llt.setColorBtn()
            llt.btnTrimonth.setBackgroundColor(llt.requireActivity().resources.getColor(R.color.text_orange))
            llt.btnTrimonth.setText(R.string.selacte)
            llt.mPaymentPeriod = PaymentPeriod.TRIMESTER
            llt.updateResult(false)
            llt.setPrice()
            llt.setPriceNotTachFife()
        }
        btnSixMonth.setOnClickListener {
            llt.setColorBtn()
            llt.btnSixMonth.setBackgroundColor(llt.requireActivity().resources.getColor(R.color.text_orange))
            llt.btnSixMonth.setText(R.string.selacte)
            llt.mPaymentPeriod = PaymentPeriod.SIXMONTHLY
            llt.updateResult(false)
            llt.setPrice()
            llt.setPriceNotTachFife()
        }
        btnyer.setOnClickListener {
            llt.setColorBtn()
            llt.btnyer.setBackgroundColor(llt.requireActivity().resources.getColor(R.color.text_orange))
            llt.btnyer.setText(R.string.selacte)
            llt.mPaymentPeriod = PaymentPeriod.ANNUAL
            llt.updateResult(false)
            llt.setPrice()
            llt.setPriceNotTachFife()
        }

        // Fills the per-period price labels once with the starting user count and remainedDays.
        setPrice()
        setPriceNotTachFife()

        mEditTextUsersCount?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Keeps characters above the space character; a count that toInt cannot parse
                // throws here.
                val input = s.toString().trim { it <= ' ' }
                if (activityGo != null && activityGo == 1) {
                    // With ActivityMain as host, an empty field or a count below userCountSava
                    // shows a short toast and leaves userCount and the totals as they were. For
                    // example, with a minimum of 5, typing 3 keeps userCount at its earlier value.
                    if (s.isNotEmpty() && input.toInt() >= userCountSava) {
                        userCount = input.toInt()
                        updateResult(false)
                        llt.setPrice()
                        llt.setPriceNotTachFife()
                    } else {
                        MethodHelper.showToast(
                            requireContext(),
                            "مقدار وارد شده کم تر از حد است",
                            Toast.LENGTH_SHORT
                        )
                    }
                } else {
                    // With PurchaseActivity as host there is no minimum, and clearing the field
                    // sets userCount to 0, which turns every price to 0.
                    userCount = if (input.isEmpty()) 0 else input.toInt()
                    updateResult(false)
                    llt.setPrice()
                    llt.setPriceNotTachFife()
                }
            }


            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        mEditTextDiscountCode?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            // Clearing the code field sets the stored code's percentage to 0 and recomputes the
            // totals; this does nothing to the stored code when none has been validated yet.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.length == 0) {
                    mDiscountCode?.percentage = 0
                    updateResult(false)
                }
            }

            override fun afterTextChanged(s: Editable) {
                // The validate button is enabled only while the trimmed code text is non-empty.
                mButtonValidate?.isEnabled = s.toString().trim { it <= ' ' }.length > 0
            }
        })
        mButtonValidate?.setOnClickListener { validateCode(mEditTextDiscountCode?.text.toString().trim()) }
        // Accept checks in order: the field must be non-empty and at least userCountSava, else a
        // toast; userCount must not be 0; then either the active-user check or the purchase
        // request follows.
        mButtonAccept?.setOnClickListener {
            if (mEditTextUsersCount?.text?.isNotEmpty() == true && mEditTextUsersCount?.text.toString()
                    .toInt() >= userCountSava
            ) {
                if (userCount == 0) {
                    MethodHelper.showToast(activity, "تعداد کاربر را وارد نمایید", Toast.LENGTH_SHORT)
                    return@setOnClickListener
                }

                // A renewal or new purchase for fewer users than the company now has active opens
                // UsersDialog; its onChanged callback raises activeUsers, so the next tap compares
                // against the updated count.
                if (mPaymentType != PaymentType.ADD_USER && mCompanyStatus != null && userCount < mCompanyStatus!!.activeUsers!!) {
                    val dialog =
                        UsersDialog(requireActivity(), mCompanyId!!, this@FragmentPurchase)
                    dialog.show()
                } else {
                    val purchase = Purchase()
                    // Truncated to whole units, so 1,945,650.9 becomes 1,945,650.
                    purchase.cost = totalPrice.toInt()
                    purchase.companyId = mCompanyId
                    purchase.usersCount = userCount
                    purchase.discountId = mDiscountCode?.id
                    // The server receives the enum ordinal, so reordering PaymentType changes the
                    // status value sent.
                    purchase.purchaseStatus = mPaymentType.ordinal
                    // Sends months, not days: MONTHLY 1, TRIMESTER 3, SIXMONTHLY 6, and ANNUAL or
                    // any other period 12.
                    purchase.duration =
                        if (mPaymentPeriod == PaymentPeriod.MONTHLY) 1 else if (mPaymentPeriod == PaymentPeriod.TRIMESTER) 3
                        else if (mPaymentPeriod == PaymentPeriod.SIXMONTHLY) 6 else 12
                    purchase(purchase)
                }
                return@setOnClickListener
            }

            MethodHelper.showToast(
                requireContext(),
                "مقدار وارد شده کاربر کم تر از حد است",
                Toast.LENGTH_SHORT
            )
        }
        FontHelper.applyTypefaceToAll(view, activity)
        return view
    }

    /**
     * Runs from onCreateView, after onAttach has set activityGo and mCompanyStatus. It picks the
     * host, title and payment type, sets remainedDays, and binds every view.
     */
    override fun initializeFields(view: View) {
                // Under ActivityMain, ADD_USER needs a valid status with remindedDays above 0;
                // under PurchaseActivity a valid status alone is enough. Every other case,
                // including a null status, is PURCHASE.
                if (activityGo != null && activityGo == 1) {
            activityMain = activity as ActivityMain
            if (this.mCompanyStatus == null) {
                (activity as ActivityMain).setPageTitle(getString(R.string.your_company_has_not_credit))
                this.mPaymentType = PaymentType.PURCHASE
            } else if (mCompanyStatus!!.isValid && mCompanyStatus!!.remindedDays > 0) {
                (activity as ActivityMain).setPageTitle(getString(R.string.your_company_has_credit_you_can_add_users))
                this.mPaymentType = PaymentType.ADD_USER
            } else {
                (activity as ActivityMain).setPageTitle(getString(R.string.your_credit_is_finished))
                this.mPaymentType = PaymentType.PURCHASE
            }
        } else {
            mActivity = getActivity() as PurchaseActivity
            if (this.mCompanyStatus == null) {
                (activity as PurchaseActivity).setPageTitle(getString(R.string.your_company_has_not_credit))
                this.mPaymentType = PaymentType.PURCHASE
            } else if (mCompanyStatus!!.isValid) {
                (activity as PurchaseActivity).setPageTitle(getString(R.string.your_company_has_credit_you_can_add_users))
                this.mPaymentType = PaymentType.ADD_USER
            } else {
                (activity as PurchaseActivity).setPageTitle(getString(R.string.your_credit_is_finished))
                this.mPaymentType = PaymentType.PURCHASE
            }
        }
        val bundle = arguments
        this.mCompanyId = bundle?.getString("companyId")
        // A positive remindedDays from the status wins; otherwise the day count follows
        // mPaymentPeriod, which is still MONTHLY when the view is first created, giving 30.
        remainedDays = if (mCompanyStatus != null && mCompanyStatus!!.remindedDays > 0) mCompanyStatus!!.remindedDays else when (mPaymentPeriod) {
            PaymentPeriod.MONTHLY -> {
                30
            }
            PaymentPeriod.TRIMESTER -> {
                // 3 * 30 = 90 Day
                90
            }
            PaymentPeriod.SIXMONTHLY -> {
                // 6 mount * 30 Day = 180 Day
                180
            }
            else -> {
                365
            }
        }
        mUserHint = view.findViewById<View>(R.id.users_hint) as TextView
        mEditTextUsersCount = view.findViewById<View>(R.id.edit_text_users) as EditText?
        mEditTextDiscountCode = view.findViewById<View>(R.id.edit_text_code) as EditText?
        mButtonValidate = view.findViewById<View>(R.id.button_validate) as com.rey.material.widget.Button?
        mButtonAccept = view.findViewById<View>(R.id.button_go) as com.rey.material.widget.Button?
        mTextViewPrice = view.findViewById<View>(R.id.price) as TextView?
        mTextViewDiscountPercent = view.findViewById<View>(R.id.discount_percent) as TextView?
        mTextViewTotalPrice = view.findViewById<View>(R.id.total_price) as TextView?
        mMaliat = view.findViewById<View>(R.id.total_maliat) as TextView?
        monthPrice = view.findViewById<View>(R.id.month_price) as TextView
        trimPrice = view.findViewById<View>(R.id.trimonth_price) as TextView
        sixPrice = view.findViewById<View>(R.id.six_price) as TextView
        yerPrice = view.findViewById<View>(R.id.yers_price) as TextView
        btnMont = view.findViewById<View>(R.id.btn_month) as Button
        btnTrimonth = view.findViewById<View>(R.id.btn_trimonth) as Button
        btnSixMonth = view.findViewById<View>(R.id.btn_six_month) as Button
        btnyer = view.findViewById<View>(R.id.btn_yer) as Button
        thachFifYer = view.findViewById(R.id.thachFifyer)
        thachFifSix = view.findViewById(R.id.thachFifSix)
        llPrice = view.findViewById<View>(R.id.group_period) as LinearLayout
        tv_price = view.findViewById<View>(R.id.period_hint) as TextView?
    }

    /**
     * Derives all four summary figures from the shared fields. Example: monthlyPrice 100,000, 7
     * users, TRIMESTER gives a price of 2,100,000. The user discount is 5 and a 10 percent code
     * makes 15, so 1,785,000 remains, the 9 percent charge is 160,650 and the total is 1,945,650.
     */
    private fun updateResult(haveDiscount: Boolean) {
        // The code's percent is read only when a validated code exists; a null percent counts as
        // 0, and with no code the previous discountPercent is kept.
        if (mDiscountCode != null) { discountPercent = mDiscountCode!!.percent ?: 0
        }

        price = when (mPaymentPeriod) {
            PaymentPeriod.MONTHLY -> {
                monthlyPrice * userCount
            }
            PaymentPeriod.TRIMESTER ->{
                monthlyPrice *3 * userCount
            }
            PaymentPeriod.SIXMONTHLY ->{
                // The six-month multiplier is 5.4 and the annual one 10, against 3 for three
                // months.
                monthlyPrice * 5.4 * userCount
            }
            else -> {
                monthlyPrice * 10 * userCount
            }
        }
        // The combined percent can exceed 100 when the code percent is large, and applyDiscount
        // would then give a negative amount.
        var discountPercentageTotal: Int = calcDiscountPercent(mPaymentType, userCount, discountPercent)

        val discountedPrice = applyDiscount(price, discountPercentageTotal)
        val maliat:Double = CalTaxPrice(discountedPrice)
        val priceWithTax = applyTaxPrice(discountedPrice)
        // Stored for the accept handler, which sends it as the purchase cost.
        totalPrice = priceWithTax

        // Amounts are cut to Long and grouped with US separators, for example 1945650.9 shows as
        // 1,945,650 before the currency string.
        mTextViewPrice?.text = String.format(
            "%s %s",
            String.format(Locale.US, "%,d", price.toLong()),
            getString(R.string.toman)
        )
        mTextViewDiscountPercent?.text = String.format(
            "%s %s",
            discountPercentageTotal,
            getString(R.string.percent)
        )
        mMaliat?.text =  String.format(
            "%s %s",
            String.format(Locale.US, "%,d", maliat.toLong()),
            getString(R.string.toman)
        )

        mTextViewTotalPrice?.text =  String.format(
            "%s %s",
            String.format(Locale.US, "%,d", priceWithTax.toLong()),
            getString(R.string.toman)
        )
    }

    //calculate discount percent based on payment type and user count
    private fun calcDiscountPercent(
        paymentType: PaymentType?,
        userCount: Int,
        discountPercent: Int
    ): Int {
        // Each full block of 5 users adds 5 percent, capped at 30, and the code percent is added
        // after the cap: 12 users give 10, 40 users give 30, and with a 20 percent code 40 users
        // give 50. Both branches compute the same value.
        return if (paymentType === PaymentType.PURCHASE) Math.min(userCount / 5 * 5, 30) + discountPercent
        else Math.min(userCount / 5 * 5, 30) + discountPercent
    }

    // asks the server whether the discount code is valid for this company
    private fun validateCode(code: String) {
        // The company id and the saved token go with the code; the callback runs after the request
        // completes.
        ApiUtils.getAPIService()
            .checkIfDiscountCodeIsValidForCompany(code, mCompanyId, ValueKeeper.getToken(requireActivity()))
            .enqueue(object : Callback<DiscountCode> {
                override fun onResponse(call: retrofit2.Call<DiscountCode>, response: Response<DiscountCode>) {
                    // Only a successful response with a body replaces mDiscountCode; any other
                    // response goes to MethodHelper.handleFailed and leaves the previous code in
                    // place.
                    if (response.isSuccessful && response.body() != null) {
                        mDiscountCode = response.body()
                        updateResult(true)
                    } else MethodHelper.handleFailed(
                        requireActivity(),
                        response
                    )
                }

                override fun onFailure(call: retrofit2.Call<DiscountCode>, t: Throwable) {
                    MethodHelper.handleError(
                        requireActivity(),
                        t
                    )
                }
            })
    }

    //get the monthly price per user
    private fun getMonthlyPrice() {
        // The loading box is hidden in both callbacks before anything else, so a retry starts with
        // none still open.
        MessageBox.showLoading(requireActivity(), "", "", true)
        ApiUtils.getAPIService().getMonthlyPrice(ValueKeeper.getToken(requireActivity()))
            .enqueue(object : Callback<Price> {
                override fun onResponse(call: retrofit2.Call<Price>, response: Response<Price>) {
                    MessageBox.hideLoading(requireActivity())
                    if (response.isSuccessful && response.body() != null) {
                        mPrice = response.body()
                        // Replaces monthlyPrice but does not call updateResult or setPrice, so the
                        // labels change on the next input event.
                        if (mPrice != null) monthlyPrice = mPrice!!.amount.toDouble()
                    } else {
                        val error = ApiUtils.getError(
                            requireActivity(),
                            response
                        )
                        // The retry action calls getMonthlyPrice again and the other action goes
                        // back, so the form is never used without a price request having been
                        // retried or abandoned.
                        ApiUtils.retry(requireActivity(), error,
                            { this@FragmentPurchase.getMonthlyPrice() },
                            Runnable { requireActivity().onBackPressed() })
                    }
                }

                override fun onFailure(call: retrofit2.Call<Price>, t: Throwable) {
                    MessageBox.hideLoading(requireActivity())
                    val error = ApiUtils.getError(
                        requireActivity(),
                        t
                    )
                    ApiUtils.retry(requireActivity(), error,
                        { this@FragmentPurchase.getMonthlyPrice() },
                        Runnable { requireActivity().onBackPressed() })
                }
            })
    }

    //Make final payment request and open the payment page
    private fun purchase(purchase: Purchase) {
        // serializeNulls writes null fields such as discountId as JSON null instead of leaving
        // them out.
        val jsonRequest = GsonBuilder().serializeNulls().create().toJson(purchase)
        val body: RequestBody =
            RequestBody.create(MediaType.parse("application/json"), jsonRequest)
        ApiUtils.getAPIService().purchase(body, ValueKeeper.getToken(requireActivity()))
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: retrofit2.Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    // Any successful status opens ActivityPayment with the raw response body text
                    // as the "address" extra, which is null when there is no body.
                    if (response.isSuccessful) {
                        startActivity(
                            Intent(
                                requireActivity(),
                                ActivityPayment::class.java
                            ).putExtra("address", response.body()?.string())
                        )
                    } else {
                        val error = ApiUtils.getError(
                            requireActivity(),
                            response
                        )
                        // Retries resend the same Purchase object, and the cancel action is null.
                        ApiUtils.retry(requireActivity(), error,
                            { purchase(purchase) }, null)
                    }
                }

                override fun onFailure(call: retrofit2.Call<ResponseBody>, t: Throwable) {
                    val error = ApiUtils.getError(
                        requireActivity(),
                        t
                    )
                    ApiUtils.retry(requireActivity(), error,
                        { purchase(purchase) }, null)
                }
            })
    }

    /**
     * Receives the count reported by UsersDialog and stores one more than it as activeUsers for
     * the next accept check.
     */
    override fun onChanged(count: Int) {
        if (mCompanyStatus != null) mCompanyStatus!!.activeUsers = count + 1
    }

    /**
     * Clears the count, price and host flag so a reused instance starts from defaults; the
     * arguments are read again in onAttach.
     */
    override fun onDestroy() {
        super.onDestroy()
        activityGo = null
        userCount = 0
        monthlyPrice = 0.0
    }

    /**
     * Puts all four period buttons back to green_dark and the selacteTed text so only the button
     * chosen next stands out.
     */
    private fun  setColorBtn() {
        btnMont.setBackgroundColor(this.requireActivity().resources.getColor(R.color.green_dark));btnMont.setText(R.string.selacteTed)
        btnSixMonth.setBackgroundColor(this.requireActivity().resources.getColor(R.color.green_dark));btnSixMonth.setText(R.string.selacteTed)
        btnyer.setBackgroundColor(this.requireActivity().resources.getColor(R.color.green_dark));btnyer.setText(R.string.selacteTed)
        btnTrimonth.setBackgroundColor(this.requireActivity().resources.getColor(R.color.green_dark));btnTrimonth.setText(R.string.selacteTed)
    }


    /**
     * Prorates by day: monthlyPrice / 30 times remainedDays times userCount, then applies the same
     * period multipliers as updateResult. Example: 30,000 per month, 30 days, 2 users gives 60,000
     * monthly, 180,000 for three months, 324,000 for six and 600,000 for a year.
     */
    private fun getPrice(payment:PaymentPeriod): Int {
        price = (monthlyPrice / 30.0) * remainedDays * userCount
        if (payment == PaymentPeriod.ANNUAL){
            price *= 10
        } else if (payment == PaymentPeriod.TRIMESTER){
            price *= 3
        } else if (payment == PaymentPeriod.SIXMONTHLY){
            price *= 5.4
        }
        return price.toInt()
    }
    /**
     * Uses 6 and 12 as multipliers where getPrice uses 5.4 and 10, so with 60,000 as the monthly
     * base it returns 360,000 and 720,000. The other periods get no multiplier.
     */
    private fun getNotThachFife(payment: PaymentPeriod): Int {
        price = (monthlyPrice / 30.0) * remainedDays * userCount
        if (payment == PaymentPeriod.ANNUAL){
            price *= 12
        } else if (payment == PaymentPeriod.SIXMONTHLY){
            price *= 6
        }
        return price.toInt()
    }
    // undiscounted prices, shown struck through
    private fun setPriceNotTachFife(){

        // Adds the strike-through flag to the existing paint flags, so repeated calls keep other
        // flags and set it only once.
        thachFifSix.text = String.format("%s %s", String.format(Locale.US, "%,d", getNotThachFife(PaymentPeriod.SIXMONTHLY)), getString(R.string.toman))
        thachFifSix.paintFlags = thachFifSix.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

        thachFifYer.text = String.format("%s %s", String.format(Locale.US, "%,d", getNotThachFife(PaymentPeriod.ANNUAL)), getString(R.string.toman))
        thachFifYer.paintFlags = thachFifYer.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
    }
    // price of each period
    private fun setPrice(){
        // Called after each count or period change so the four labels follow userCount;
        // remainedDays is fixed once the view is created.
        monthPrice.text = String.format("%s %s", String.format(Locale.US, "%,d", getPrice(PaymentPeriod.MONTHLY)), getString(R.string.toman))

        trimPrice.text = String.format("%s %s", String.format(Locale.US, "%,d", getPrice(PaymentPeriod.TRIMESTER)), getString(R.string.toman))

        sixPrice.text = String.format("%s %s", String.format(Locale.US, "%,d", getPrice(PaymentPeriod.SIXMONTHLY)), getString(R.string.toman))

        yerPrice.text = String.format("%s %s", String.format(Locale.US, "%,d", getPrice(PaymentPeriod.ANNUAL)), getString(R.string.toman))
    }
    /**
     * Returns 9 percent of the given amount, for example 160,650 for 1,785,000.
     */
    private fun CalTaxPrice(totalPrice:Double): Double{
        return 9 * totalPrice / 100
    }
    // take the discount from the price
    private fun applyDiscount(totalPrice: Double,percent:Int): Double{
        // For example 15 percent off 2,100,000 gives 1,785,000, and 0 percent returns the amount
        // unchanged.
        return (100 - percent) * totalPrice / 100
    }

    private fun applyTaxPrice(totalPrice: Double): Double{
        // Adds the same 9 percent that CalTaxPrice returns, so the total shown always equals the
        // discounted amount plus the displayed maliat value, before the Long truncation of each.
        return totalPrice + ((9 * totalPrice) / 100)
    }

    companion object {
        const val MONTH_LENGTH = 30.0
    }
}
