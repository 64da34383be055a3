/*
 * Tests the splash launcher: it is the app's launch entry, and its two image columns scroll on the
 * main thread until the screen goes. Continue appears after five seconds and opens the main screen
 * while counting towards the splash ad. Remote ad settings written to the realtime database must
 * reach Paper, the static counters and the open-ad unit id. The subscription is stored as unpaid
 * until a purchase is marked.
 */
package com.example.mycanvas

import android.content.Context
import android.os.Looper
import android.os.SystemClock
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.example.mycanvas.model.AdsData
import com.example.mycanvas.model.GoogleIds
import com.example.mycanvas.subsription.BillingViewModel
import com.example.mycanvas.subsription.Constants
import com.example.mycanvas.subsription.localdatabase.ViewModelProviderFactory
import com.example.mycanvas.ui.LauncherActivity
import com.example.mycanvas.ui.MainActivity
import com.example.mycanvas.utils.GlobalConfig
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.pixplicity.easyprefs.library.Prefs
import io.paperdb.Paper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class LauncherTest : AppTest() {
    private fun launch(): LauncherActivity {
        // Uses the manifest's launch intent, so the test also checks which activity launches the
        // app.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(LauncherActivity::class.java.name, intent.component!!.className)
        return start(LauncherActivity::class.java, intent)
    }

    @Test
    fun splashScrollsAndShowsContinueOnlyAfterFiveSeconds() {
        val launched = SystemClock.uptimeMillis()
        val splash = launch()
        val next = splash.findViewById<View>(R.id.button2)
        val progress = splash.findViewById<View>(R.id.progress_bar)
        // The launcher's Timer drives the columns, which move on the main thread only.
        val columns = listOf(R.id.left_scrollview, R.id.right_scrollview).map { splash.findViewById<View>(it) }
        var offMain = false
        // Set once any scroll change arrives off the main looper, and kept set after that.
        columns[0].setOnScrollChangeListener { _, _, _, _, _ -> offMain = offMain || Looper.myLooper() != Looper.getMainLooper() }
        waitFor { columns.all { it.scrollY > 0 } }
        assertFalse(offMain)
        // Starting the activity already moves the looper's clock on: count from the launch.
        idle(launched + 4900 - SystemClock.uptimeMillis())
        assertEquals(View.GONE, next.visibility)
        assertEquals(View.VISIBLE, progress.visibility)
        // This makes 4900 + 200 = 5100 ms after launch, just past five seconds.
        idle(200)
        assertEquals(View.VISIBLE, next.visibility)
        assertEquals(View.GONE, progress.visibility)
        // Leaving the screen stops the scrolling.
        destroy(splash)
        // The sleeps let any timer thread still running post scrolls, and idle runs them; the
        // offsets must not change between the two reads.
        Thread.sleep(100)
        idle()
        val stopped = columns.map { it.scrollY }
        Thread.sleep(200)
        idle()
        assertEquals(stopped, columns.map { it.scrollY })
    }

    @Test
    fun continueOpensMainAndCountsTowardsTheSplashAd() {
        val splash = launch()
        // Five seconds on, Continue is showing.
        idle(5000)
        val next = splash.findViewById<View>(R.id.button2)
        next.performClick()
        assertEquals(MainActivity::class.java.name, started(splash)!!.component!!.className)
        assertTrue(splash.isFinishing)
        // No remote counter yet: the count only grows.
        assertEquals(2, Prefs.getInt("splash_ad_count", 1))
        LauncherActivity.splashAdCounter = 2
        next.performClick()
        // 3 is past 2: the count resets as the ad is asked for.
        assertEquals(0, Prefs.getInt("splash_ad_count", 1))
    }

    @Test
    fun remoteAdSettingsReachPaperAndTheCounters() {
        val splash = launch()
        val ads = AdsData(otherInterstitialCounter = 4, splashInterstitialCounter = 2,
            googleIds = GoogleIds(openAdsID = "open-ad-unit"), applovinIds = null)
        // Written through the database API; the screen's listener on AdsData gets the new value
        // once the looper runs.
        Firebase.database.getReference("AdsData").setValue(ads)
        idle()
        // The whole object is kept in Paper under adsData.
        assertEquals(ads, Paper.book().read<AdsData>("adsData"))
        assertEquals(4, LauncherActivity.adCounter)
        assertEquals(2, LauncherActivity.splashAdCounter)
        assertEquals("open-ad-unit", GlobalConfig.ADMOB_OPEN_AD_UNIT_ID)
        // A screen that is gone no longer listens.
        destroy(splash)
        Firebase.database.getReference("AdsData").setValue(ads.copy(otherInterstitialCounter = 9))
        idle()
        assertEquals(4, LauncherActivity.adCounter)
    }

    @Test
    fun subscriptionIsStoredUnpaidUntilBought() {
        val splash = launch()
        val prefs = app.getSharedPreferences("subscription_prefs", Context.MODE_PRIVATE)
        // The default of true reads back as false, so a false value has been stored.
        assertFalse(prefs.getBoolean("isPurchased", true))
        // The billing view model comes from the splash's own provider. Marking the monthly package
        // bought stores true under isPurchased.
        ViewModelProvider(splash, ViewModelProviderFactory(app)).get(BillingViewModel::class.java)
            .markPurchased(Constants.SUBSCRIBE_MONTHLY_PACKAGE)
        idle()
        assertTrue(prefs.getBoolean("isPurchased", false))
    }
}
