/*
 * A FrameLayout that shows the image assets of a float-icon ad config one at a time and rotates
 * them on a timer. initialize stores the config, looks up the ad through MobiAdCenter, resets the
 * index and shows the first asset. The layout becomes visible only if that first image loads. Each
 * successful load schedules a coroutine on MobiAdScope that shows the next asset after interval
 * seconds. Image loading runs on the activity's UI thread, and each display, click or close is
 * reported to the ad with the current index.
 */
package com.jalterel.mobiad.activity.floaticon

import android.app.Activity
import android.content.Context
import android.graphics.BitmapFactory
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import com.jalterel.mobiad.R
import com.jalterel.mobiad.advertise.MobiAdCenter
import com.jalterel.mobiad.advertise.MobiAdConfig
import com.jalterel.mobiad.advertise.MobiAdImageMaterialAsset
import com.jalterel.mobiad.advertise.floaticon.MobiFloatIconAd
import com.jalterel.mobiad.advertise.floaticon.MobiFloatIconAdMaterials
import com.jalterel.mobiad.utils.MobiAdScope
import com.jalterel.mobiad.utils.MobiAssets
import com.google.gson.Gson
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

class MobiFloatIconAdView(context: Context) : FrameLayout(context) {
  private var placementId :String = ""

  private var adConfig: MobiAdConfig<MobiFloatIconAdMaterials>? = null
  private var mobiAd:MobiFloatIconAd? = null
  /**
   * Position in assets of the shown image, passed to the ad on display, click and close.
   */
  private var materialIndex = 0

  private var gifImageView : GifImageView? = null

  private var closeBtn: ImageView? = null
  private var floatIconLayout: RelativeLayout? = null

  init{
    inflate(context, R.layout.floaticon, this)
    gifImageView = findViewById(R.id.gif_view)
    gifImageView?.setOnClickListener { onFloatIconClicked() }
    closeBtn = findViewById(R.id.iv_close_btn)
    closeBtn?.setOnClickListener { onCloseClicked() }
    floatIconLayout = findViewById(R.id.floaticon_layout)
    // Stays hidden until updateView loads the first asset.
    floatIconLayout?.visibility = View.GONE
  }
  val layoutWidth:Int
    get() = this.floatIconLayout?.layoutParams?.width ?: 0

  private val materials:MobiFloatIconAdMaterials?
    get() = this.adConfig?.materials

  private val interval:Long
    get() = materials?.interval ?: 5

  private val assets : List<MobiAdImageMaterialAsset>?
    get() = materials?.assets

  /**
   * Returns false when there is no asset or the image fails to load, leaving the layout hidden and
   * no timer running.
   */
  suspend fun initialize(placementId:String,adConfig: MobiAdConfig<MobiFloatIconAdMaterials>) : Boolean{
    this.placementId = placementId
    this.adConfig = adConfig
    mobiAd = MobiAdCenter.getMobiAd(placementId) as MobiFloatIconAd?
    materialIndex = 0

    return updateView()
  }
  private suspend fun updateView() : Boolean{
    val asset = getAsset() ?: return false
    val image = asset.image
    val result = updateImageView(image,materialIndex)
    if(result){
      startTimeout()
      floatIconLayout?.visibility = View.VISIBLE
    }
    return result
  }
  private fun startTimeout(){
    MobiAdScope.launch{
      // An interval of 5 gives a 5000 ms delay.
      delay(this@MobiFloatIconAdView.interval*1000)
      // Once the view is detached, no further switch is scheduled, so the rotation ends here.
      if(this@MobiFloatIconAdView.parent!=null){
        switchFloatIcon()
      }
    }
  }
  // When plus is set, moves on to the next asset, wrapping around at the end of the list; null
  // when there is no asset
  private fun getAsset(plus:Boolean = false) : MobiAdImageMaterialAsset?{
    val materialAssets = assets?.takeIf { it.isNotEmpty() } ?: return null
    if(plus)
      // The index advances only when plus is set, then wraps; with 3 assets, index 2 becomes 0.
      materialIndex = (materialIndex + 1) % materialAssets.size
    return materialAssets[materialIndex]
  }
  /**
   * Unlike updateView, this leaves visibility alone, and a false result stops the rotation chain.
   */
  private suspend fun switchFloatIcon():Boolean{
    val asset = getAsset(true) ?: return false
    val image = asset.image
    val result = updateImageView(image,materialIndex)
    if(result){
      startTimeout()
    }
    return  result
  }
  private suspend fun updateImageView(imageUri: String,materialIndex : Int) : Boolean = suspendCoroutine {
    // When the context is not an Activity, this resumes with false at once and the views are not
    // touched.
    val activity = context as? Activity ?: return@suspendCoroutine it.resume(false)
    activity.runOnUiThread(object : Runnable {
      override fun run() {
        try {
          val imageFilePath = MobiAssets.getUrlCacheFilePath(imageUri)
          // GIF decoding is chosen when ".gif" appears anywhere in the cached file path, and
          // bitmap decoding otherwise.
          if (imageFilePath.indexOf(".gif") >= 0) {
            val drawable = GifDrawable(imageFilePath)
            gifImageView?.setImageDrawable(drawable)
          } else {
            val bitmap = BitmapFactory.decodeFile(imageFilePath)
            gifImageView?.setImageBitmap(bitmap)
          }
          // Runs only after the image is set, and any exception in this block resumes with false.
          mobiAd?.onMaterialDisplayed(adConfig!!,materialIndex)
          it.resume(true)
        } catch (e: Exception) {
          Log.e(TAG, "updateImageView: ", e)
          return it.resume(false)
        }
      }
    })
  }
  private fun onFloatIconClicked(){
    try{
      // The !! calls throw when the ad or config is missing, and the catch logs the config as
      // JSON.
      mobiAd!!.onAdClicked(this,adConfig!!,materialIndex)
    }catch(e:Exception){
      Log.e(TAG, "onFloatIconClicked: config=>[${this.adConfig?.let { Gson().toJson(it) }}]",e )
    }
  }
  private fun onCloseClicked(){
    try{
      mobiAd!!.onAdClosed(this,adConfig!!,materialIndex)
    } catch (e: Exception) {
      Log.e(TAG, "onCloseClicked: config=>[${this.adConfig?.let { Gson().toJson(it) }}]", e)
    }
  }
  companion object{
    private val TAG = MobiFloatIconAdView::class.java.simpleName
  }

}
