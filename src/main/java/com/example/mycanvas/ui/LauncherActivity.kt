/*
 * Runs the splash screen: it forces light mode, fetches remote ad settings through
 * FirebaseViewModel and billing state through BillingViewModel, and starts loading splash ads each
 * time either one reports. A main-thread coroutine starts a Timer that scrolls two ScrollViews
 * back and forth, and after five seconds it swaps the progress bar for the continue button.
 * Tapping that button opens MainActivity, finishes this screen and counts the launch toward the
 * splash interstitial threshold. The companion counters are filled by the remote-settings observer
 * and read by showAds, so they stay null until the first emission arrives.
 */
package com.example.mycanvas.ui

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.ScrollView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.ViewModelProvider
import com.example.mycanvas.R
import com.example.mycanvas.ads.CustomNativeAds
import com.example.mycanvas.ads.InterstitialAds
import com.example.mycanvas.model.AdsData
import com.example.mycanvas.model.ApplovinIds
import com.example.mycanvas.model.GoogleIds
import com.example.mycanvas.subsription.BillingViewModel
import com.example.mycanvas.subsription.Constants
import com.example.mycanvas.subsription.localdatabase.PrefrencesData
import com.example.mycanvas.subsription.localdatabase.ViewModelProviderFactory
import com.example.mycanvas.utils.GlobalConfig
import com.example.mycanvas.viewmodel.FirebaseViewModel
import com.example.mycanvas.viewmodel.FirebaseViewModelProviderFactory
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.pixplicity.easyprefs.library.Prefs
import io.paperdb.Paper
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LauncherActivity : AppCompatActivity() {

    private val TAG = javaClass.simpleName
    private lateinit var firebaseViewModel: FirebaseViewModel
    private lateinit var billingViewModel: BillingViewModel
    /**
     * Direction flag for the auto-scroll; it is only read and written inside runOnUiThread, so no
     * locking is needed.
     */
    private var scrollingDown = false
    /**
     * Kept so onDestroy can stop the timer thread, which would otherwise keep posting scroll steps
     * to a destroyed activity.
     */
    private var scrollTimer: Timer? = null
    private var splashJob: Job? = null


    companion object {
        /**
         * Number of launches to count before a splash interstitial is shown; null until remote
         * settings arrive.
         */
        var splashAdCounter: Int? = null
        var adCounter: Int? = null
        var ad: AdsData? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Light mode is forced before setContentView so the layout inflates with day resources.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        setContentView(R.layout.activity_launcher)

        val myFactory = FirebaseViewModelProviderFactory(application)
        firebaseViewModel = ViewModelProvider(this, myFactory).get(FirebaseViewModel::class.java)

        clickEvents()
        initBilling()
        // Every emission while this screen is started saves the data under "adsData", refreshes the
        // counters and open-ad unit id, then starts a new splash ad load.
        firebaseViewModel.liveData.observe(this) {
            Log.e(TAG, "onCreate: ${it.googleIds?.openAdsID}", )
                Paper.book().write("adsData", it)
                adCounter = it.otherInterstitialCounter
                splashAdCounter = it.splashInterstitialCounter
            // Becomes null when the remote data has no googleIds.
            GlobalConfig.ADMOB_OPEN_AD_UNIT_ID = it.googleIds?.openAdsID
            loadAds()
        }

        // Cancelled in onDestroy so the delayed view updates never run against a destroyed
        // activity.
        splashJob = CoroutineScope(Dispatchers.Main).launch {
            autoScrollStart()
            delay(5000)
            findViewById<View>(R.id.button2).visibility = View.VISIBLE
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        scrollTimer?.cancel()
        splashJob?.cancel()
    }

    private fun initBilling() {
        val myFactory = ViewModelProviderFactory(application)
        billingViewModel = ViewModelProvider(this, myFactory).get(BillingViewModel::class.java)
        // Each emission rewrites "isPurchased" for the monthly package and reloads ads, so loadAds
        // can run several times, once per matching SKU per emission.
        billingViewModel.subSkuDetailsListLiveData.observe(this) { data ->
            data.forEach { skuDetail ->
                if (skuDetail.sku == Constants.SUBSCRIBE_MONTHLY_PACKAGE) {
                    if (!skuDetail.canPurchase) {
                        PrefrencesData.putBoolean(this, "isPurchased", true)
                    } else {
                        PrefrencesData.putBoolean(this, "isPurchased", false)
                    }
                    loadAds()

                }
            }
        }
    }

    private fun writeIntoDatabase() {
        val dbInstance = Firebase.database
        val myRef = dbInstance.getReference("AdsData")
        myRef.setValue(
            AdsData(
                true,
                true,
                1,
                true,
                true,
                "admob/applovin",
                "admob/applovin",
                "admob/applovin",
                3,
                "ca-app-pub-3940256099942544~3347511713",
                GoogleIds(
                    "ca-app-pub-3940256099942544/1033173712",
                    "ca-app-pub-3940256099942544/2247696110",
                    "ca-app-pub-3940256099942544/3419835294",
                    "ca-app-pub-3940256099942544/1033173712"
                ), ApplovinIds(
                    "0",
                    "0",
                    "0"
                )
            )
        )

    }

    private fun loadAds() {
        InterstitialAds.getInstance().loadSplashInterstitialAd(this, this)
        CustomNativeAds.getInstance().loadSplashCustomNativeAds(
            this,
            this,
            findViewById(R.id.splash_adplaceholder),
            findViewById<ShimmerFrameLayout>(R.id.shimmer)
        )
    }

    private fun clickEvents() {
        findViewById<View>(R.id.button2).setOnClickListener {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
            showAds()
        }
    }

    private fun showAds() {
        // The stored count starts at 1, so the first call stores and reads 2. With splashAdCounter
        // at 3, calls give 2 and then 3 with no ad; the third gives 4 > 3, resets the count to 0
        // and shows the ad. From then on the count runs 1, 2, 3, 4. While splashAdCounter is null,
        // the count still rises but no ad is shown.
        val counter = Prefs.getInt("splash_ad_count", 1) + 1
        Prefs.putInt("splash_ad_count", counter)
        val adsCounter: Int = Prefs.getInt("splash_ad_count", 1)
        if (splashAdCounter != null) {
            if (adsCounter > splashAdCounter!!) {
                Prefs.putInt("splash_ad_count", 0)
                InterstitialAds.getInstance().showSplashInterstitialAd(this)
            }
        }
    }

    private fun autoScrollStart() {
        // The first run is after 100 ms, then every 50 ms: the Timer's own thread hands each step
        // to the UI thread, which alone may touch the views.
        Timer("verticalScrollViewTimer").also { scrollTimer = it }.scheduleAtFixedRate(object : TimerTask() {
            override fun run() = runOnUiThread {
                // While scrollingDown is set, both views move toward the top. Once either one
                // reaches scrollY 0, the flag clears and they move forward again.
                if (scrollingDown) {
                    if (findViewById<ScrollView>(R.id.left_scrollview).scrollY == 0 || findViewById<ScrollView>(
                            R.id.right_scrollview
                        ).scrollY == 0
                    ) {
                        scrollingDown = false
                        findViewById<ScrollView>(R.id.left_scrollview).smoothScrollBy(0, 3)
                        findViewById<ScrollView>(R.id.right_scrollview).smoothScrollBy(0, 5)
                    } else {
                        findViewById<ScrollView>(R.id.left_scrollview).smoothScrollBy(0, -3)
                        findViewById<ScrollView>(R.id.right_scrollview).smoothScrollBy(0, -5)
                    }
                } else {
                    // Only the sign of the direction argument matters; a positive value asks
                    // whether the view can still scroll toward its bottom. The views reverse only
                    // when neither one can.
                    if (findViewById<ScrollView>(R.id.left_scrollview).canScrollVertically(130) || findViewById<ScrollView>(
                            R.id.right_scrollview
                        ).canScrollVertically(130)
                    ) {
                        // Different step sizes give different speeds: at one step per 50 ms, the
                        // left view moves 60 px/s and the right view 100 px/s.
                        findViewById<ScrollView>(R.id.left_scrollview).smoothScrollBy(0, 3)
                        findViewById<ScrollView>(R.id.right_scrollview).smoothScrollBy(0, 5)
                    } else {
                        scrollingDown = true
                        findViewById<ScrollView>(R.id.left_scrollview).smoothScrollBy(0, -3)
                        findViewById<ScrollView>(R.id.right_scrollview).smoothScrollBy(0, -5)
                    }
                }
            }
        }, 100, 50)
    }
}
