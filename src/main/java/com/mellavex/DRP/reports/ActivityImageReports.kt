/*
 * Shows a project's report images between two dates taken from the launching Intent, with one row
 * per report date. initializeFields must run before getImages, because the response callback
 * writes into the map and notifies the adapter that initializeFields sets up. The activity and its
 * inner AdapterImages share one map. Each row shows the date as a title above fixed-size
 * thumbnails loaded with Picasso, and tapping a thumbnail opens ActivityImagePreview with its path
 * and caption.
 */
package com.mellavex.DRP.reports

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mellavex.DRP.ActivityImagePreview
import com.mellavex.DRP.R
import com.mellavex.models.Image
import com.mellavex.tools.BaseActivity
import com.mellavex.tools.FontHelper
import com.mellavex.tools.MethodHelper
import com.mellavex.tools.RetroFit.ApiUtils
import com.mellavex.tools.Utils
import com.mellavex.tools.ValueKeeper
import com.squareup.picasso.Picasso
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ActivityImageReports : BaseActivity() {

    private var mStartDate: String?=null
    private var mEndDate: String?=null
    private lateinit var mActivity: Activity
    private lateinit var mRecyclerViewImages: RecyclerView
    private lateinit var mAdapterImages: AdapterImages
    /**
     * Keys are report dates and values are the images reported on that date. The adapter reads
     * this same instance.
     */
    private var mImages = HashMap<String, List<Image>>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_reports)
        initializeFields()
        getImages()
        FontHelper.applyTypefaceToAll(window.decorView,mActivity)
    }

    private fun getImages() {
        ApiUtils.getAPIService().getImages(
            ValueKeeper.getProjectId(mActivity),
            mStartDate, mEndDate, ValueKeeper.getToken(mActivity)
        ).enqueue(object :Callback<List<Image>>{
            override fun onResponse(call: Call<List<Image>>, response: Response<List<Image>>) {
                if (response.isSuccessful){
                    // groupBy collects images by reportDate, so three images with two distinct
                    // dates give two entries, one of which holds two images.
                    val data = response.body()?.groupBy { it.reportDate }
                    mImages.putAll(data!!)
                    mAdapterImages.notifyDataSetChanged()
                }else{
                    MethodHelper.handleFailed(mActivity,response)
                }
                // A 404 is first passed to handleFailed above and then also closes the screen.
                if (response.code() == 404){
                    mActivity.finish()
                }
            }

            override fun onFailure(call: Call<List<Image>>, t: Throwable) {}
        })
    }

    override fun onBackPressed() {
        mActivity.finish()
    }

    private fun initializeFields() {
        mActivity = this
        // Both bounds go through MethodHelper.convertGregDateToPersian before being sent with the
        // request.
        mStartDate = MethodHelper.convertGregDateToPersian(intent.getStringExtra("startDate"))
        mEndDate = MethodHelper.convertGregDateToPersian(intent.getStringExtra("endDate"))

        mAdapterImages = AdapterImages(mActivity,mImages)
        mRecyclerViewImages = findViewById(R.id.recycler_view_images)
        mRecyclerViewImages.layoutManager = LinearLayoutManager(mActivity)
        mRecyclerViewImages.addItemDecoration(DividerItemDecoration(mActivity,DividerItemDecoration.VERTICAL))
        mRecyclerViewImages.adapter = mAdapterImages
    }

    inner class AdapterImages(private val mContext:Context, private val mPictures: Map<String,List<Image>>):
        RecyclerView.Adapter<AdapterImages.ViewHolder>(){

        /**
         * One 150dp-square params object, converted to pixels once with the adapter's context, is
         * shared by every thumbnail the adapter creates.
         */
        private val mParams = LinearLayout.LayoutParams(
            Utils.convertDpToPixel(mContext,150f).toInt(),
            Utils.convertDpToPixel(mContext,150f).toInt()
        )


        inner class ViewHolder(itemView:View):RecyclerView.ViewHolder(itemView){
            val title = itemView.findViewById<TextView>(R.id.title)!!
            val container = itemView.findViewById<LinearLayout>(R.id.container)!!

            init {
                FontHelper.applyTypefaceToAll(itemView,mActivity)
            }
        }


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdapterImages.ViewHolder {
            val view = View.inflate(mContext, R.layout.images_report_row, null)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {

            // The row position indexes into the map's current key order, which matches the row
            // count that getItemCount takes from mPictures.size.
            val key = mPictures.keys.toTypedArray()[position]

            // With phone language "fa", only the part of the key before the first "T" is converted
            // and shown. Otherwise the whole key is the title.
            holder.title.text = if (ValueKeeper.getPhoneLanguage(mContext) == "fa"){
                MethodHelper.convertGregDateToPersian(key.split("T")[0])
            }else{
                key
            }


            val pictures: List<Image>? = mPictures[key]

            // Clearing is needed because holders are recycled. Without it, thumbnails from a
            // previously bound date would stay in the row.
            holder.container.removeAllViews()

            if (pictures!=null && pictures.isNotEmpty()){
                for (pic in pictures){
                    val imageView = ImageView(mContext)
                    imageView.layoutParams = mParams
                    imageView.scaleType = ImageView.ScaleType.FIT_XY

                    imageView.setPadding(1, 1, 1, 1)

                    // resolve the server-relative path
                    pic.picturePath  = pic.picturePath!!.replace("~","https://images.example/").replace("www.","")

                    // The rewritten path is stored back into the Image, so the preview Intent
                    // below carries the same address Picasso loads.
                    Picasso.get().load(pic.picturePath).into(imageView)
                    holder.container.addView(imageView)
                    imageView.setOnClickListener {
                        // Because AdapterImages is an inner class, this calls the enclosing
                        // activity's startActivity.
                        startActivity(
                            Intent(mContext, ActivityImagePreview::class.java)
                                .putExtra("url",pic.picturePath)
                                .putExtra("title",pic.caption)

                        )
                    }
                }
            }

        }

        /**
         * One row for each distinct report date.
         */
        override fun getItemCount(): Int {
            return mPictures.size
        }


    }

}
