/*
 * Builds the home screen: onCreate inflates the layout, registers the click handlers at once, and
 * hands ad loading and image slider setup to a coroutine on the main dispatcher. Tapping create
 * opens CreationActivity, then runs a persisted counter that decides whether the interstitial
 * loaded at startup is shown. The counter is the Prefs key "ad_count", compared with
 * LauncherActivity.adCounter; SaveActivity advances the same key, so taps here and saves there
 * count toward one total. The drawer button toggles a side menu whose entries launch share,
 * rating, feedback and web pages.
 */
package com.example.mycanvas.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.example.mycanvas.R
import com.example.mycanvas.adapter.SliderAdapter
import com.example.mycanvas.ads.CustomNativeAds
import com.example.mycanvas.ads.InterstitialAds
import com.example.mycanvas.model.SliderItem
import com.example.mycanvas.viewmodel.FirebaseViewModel
import com.pixplicity.easyprefs.library.Prefs
import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType
import com.smarteist.autoimageslider.SliderAnimations
import com.smarteist.autoimageslider.SliderView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity() {
    private var adapter: SliderAdapter? = null
    private var firebaseViewModel: FirebaseViewModel? = null
    private val TAG = this.javaClass.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Dispatchers.Main posts the block instead of running it in place, so ads and slider are
        // set up after onCreate returns, while the listeners from clickEvents are already
        // attached.
        CoroutineScope(Dispatchers.Main).launch{
            loadAds()
            setUpImageSlider()
        }

        clickEvents()
    }

    private fun loadAds() {
        // Loads the interstitial that showAds later asks the same InterstitialAds instance to
        // show.
        InterstitialAds.instance.loadInterstitialAd(this, this)
        CustomNativeAds.instance.loadCustomSmallNativeAds(this, this, findViewById(R.id.adplaceholder), findViewById(R.id.small_shimmer))
    }

    private fun clickEvents() {
        // startActivity only queues the launch, so showAds still runs in this activity right after
        // the tap.
        findViewById<View>(R.id.create_btn).setOnClickListener {
            startActivity(Intent(this, CreationActivity::class.java))
            showAds()
        }

        findViewById<ImageView>(R.id.menu_btn).setOnClickListener {
            // isDrawerVisible is also true for a partly open drawer, so a tap during a slide
            // closes it; otherwise the start-edge drawer opens.
            if (findViewById<DrawerLayout>(R.id.drawyerView).isDrawerVisible(GravityCompat.START)) {
                findViewById<DrawerLayout>(R.id.drawyerView).closeDrawer(GravityCompat.START)
            } else {
                findViewById<DrawerLayout>(R.id.drawyerView).openDrawer(GravityCompat.START)
            }
        }

        findViewById<LinearLayout>(R.id.shareAppBtn).setOnClickListener {
            val sendIntent: Intent = Intent().apply {
                action = Intent.ACTION_SEND
                // The link is built from packageName, so it follows whatever package id the app is
                // installed under.
                putExtra(Intent.EXTRA_TEXT, "Hey check out my app at: https://play.google.com/store/apps/details?id=$packageName")
                type = "text/plain"
            }
            startActivity(sendIntent)
        }

        findViewById<LinearLayout>(R.id.rateUsBtn).setOnClickListener {
            try {
                // The market: scheme needs a store app; when none handles it,
                // ActivityNotFoundException is caught and the same details page opens over the
                // web.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
            } catch (anfe: ActivityNotFoundException) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=$packageName")
                    )
                )
            }
        }

        findViewById<LinearLayout>(R.id.privacyBtn).setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://sites.google.com/view/sampledev/home"))
            // A null from resolveActivity means no app can open the page, so the tap does nothing
            // instead of throwing.
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent)
            }
        }

        findViewById<LinearLayout>(R.id.feedBackBtn).setOnClickListener {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/email"
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@dev.example"))
            intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback")
            startActivity(Intent.createChooser(intent, "Send Feedback:"))
        }

        findViewById<LinearLayout>(R.id.moreAppsBtn).setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Developer"))
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent)
            }
        }
    }

    /**
     * With nothing stored and adCounter 5: getInt falls back to 6, 7 is written and read back, 7 >
     * 5 so the count resets to 0 and the interstitial shows; later taps store 1, 2 and so on until
     * the count passes 5 again. A null adCounter skips the show while the count keeps growing.
     */
    private fun showAds() {
        val countNew = Prefs.getInt("ad_count", 6) + 1
        Prefs.putInt("ad_count", countNew)

        val count = Prefs.getInt("ad_count", 6)

        val adCounter = LauncherActivity.adCounter
        if (adCounter != null && count > adCounter) {
            Prefs.putInt("ad_count", 0)
            InterstitialAds.instance.showInterstitialAd(this, this)
        }
    }



    /**
     * The slider is configured and its auto-cycle started first; the three drawables are added to
     * the adapter afterwards, in this order.
     */
    private fun setUpImageSlider() {
        adapter = SliderAdapter()
        findViewById<SliderView>(R.id.imageSlider).setSliderAdapter(adapter!!)
        findViewById<SliderView>(R.id.imageSlider).setIndicatorAnimation(IndicatorAnimationType.WORM)
        findViewById<SliderView>(R.id.imageSlider).setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION)
        findViewById<SliderView>(R.id.imageSlider).setAutoCycleDirection(2)
        findViewById<SliderView>(R.id.imageSlider).setAutoCycle(true)
        findViewById<SliderView>(R.id.imageSlider).startAutoCycle()

        adapter!!.addItem(SliderItem(R.drawable.img_1))
        adapter!!.addItem(SliderItem(R.drawable.img_2))
        adapter!!.addItem(SliderItem(R.drawable.img_3))
    }
}
