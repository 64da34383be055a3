/*
 * Tests the main screen: the image slider steps through its three pictures and back, and the menu
 * button opens and closes the drawer. The drawer's buttons start their share, rate, feedback and
 * link intents. Create opens the creation screen while counting towards the ad, and the native ad
 * slot hides when no ad loads.
 */
package com.example.mycanvas

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.ImageView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.example.mycanvas.ui.CreationActivity
import com.example.mycanvas.ui.LauncherActivity
import com.example.mycanvas.ui.MainActivity
import com.pixplicity.easyprefs.library.Prefs
import com.smarteist.autoimageslider.SliderView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class MainTest : AppTest() {
    private lateinit var main: MainActivity

    /**
     * Runs a second of looper time after the tap, so delayed work happens, then gives what was
     * started, or null.
     */
    private fun tap(id: Int): Intent? {
        main.findViewById<View>(id).performClick()
        idle(1000)
        return started(main)
    }

    @Test
    fun sliderCyclesBackAndForthAndMenuTogglesTheDrawer() {
        main = start(MainActivity::class.java)
        val slider = main.findViewById<SliderView>(R.id.imageSlider)
        // Reads which drawable resource the slider's first child shows.
        fun shown() = shadowOf((slider.getChildAt(0) as ImageView).drawable).createdFromResId
        val seen = mutableListOf(shown())
        // Four slide periods after the first picture: the order turns back at the ends rather than
        // wrapping.
        repeat(4) { idle(SLIDE_MILLIS); seen += shown() }
        assertEquals(listOf(R.drawable.img_1, R.drawable.img_2, R.drawable.img_3, R.drawable.img_2, R.drawable.img_1), seen)

        val drawer = main.findViewById<DrawerLayout>(R.id.drawyerView)
        fun toggle() {
            tap(R.id.menu_btn)
            drawer.computeScroll() // the slide is driven by drawing, which Robolectric does not do
            idle()
        }
        toggle()
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        toggle()
        // isDrawerVisible is false only when the drawer is fully closed, not just closing.
        assertFalse(drawer.isDrawerVisible(GravityCompat.START))
    }

    @Test
    fun drawerActionsSendTheirIntents() {
        main = start(MainActivity::class.java)
        val share = tap(R.id.shareAppBtn)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("details?id=com.example.mycanvas"))
        assertEquals("market://details?id=com.example.mycanvas", tap(R.id.rateUsBtn)!!.dataString)
        val feedback = tap(R.id.feedBackBtn)!!
        assertEquals(Intent.ACTION_CHOOSER, feedback.action)
        assertEquals("text/email", feedback.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.type)
        // No browser: privacy and more apps do nothing.
        assertNull(tap(R.id.privacyBtn))
        assertNull(tap(R.id.moreAppsBtn))

        // A browser but no store app: rate falls back to the web page, the links open.
        val browser = ComponentName("org.example.browser", "Browser")
        shadowOf(app.packageManager).addActivityIfNotPresent(browser)
        shadowOf(app.packageManager).addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("http")
            addDataScheme("https")
        })
        // From here on, an intent that no activity resolves throws instead of being recorded. The
        // market link therefore fails, and rate falls back to the web address.
        shadowOf(app).checkActivities(true)
        assertEquals("http://play.google.com/store/apps/details?id=com.example.mycanvas", tap(R.id.rateUsBtn)!!.dataString)
        assertEquals(Intent.ACTION_VIEW, tap(R.id.privacyBtn)!!.action)
        assertEquals(Intent.ACTION_VIEW, tap(R.id.moreAppsBtn)!!.action)
    }

    @Test
    fun createOpensCreationAndCountsTowardsTheAd() {
        main = start(MainActivity::class.java)
        // With a counter of 7, the first tap stores 6 + 1 = 7, which is not past 7. The second tap
        // takes it to 8, which resets it to 0.
        LauncherActivity.adCounter = 7
        assertEquals(CreationActivity::class.java.name, tap(R.id.create_btn)!!.component!!.className)
        assertEquals(7, Prefs.getInt("ad_count", 6))
        tap(R.id.create_btn)
        assertEquals(0, Prefs.getInt("ad_count", 6))
    }

    @Test
    fun nativeAdSlotAndShimmerHideWhenNoAdLoads() {
        main = start(MainActivity::class.java)
        // No ad loads in tests, so both the slot and its shimmer end up hidden.
        assertEquals(View.GONE, main.findViewById<View>(R.id.adplaceholder).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.small_shimmer).visibility)
    }

    private companion object {
        /**
         * Looper time for each slide step.
         */
        const val SLIDE_MILLIS = 4000L
    }
}
