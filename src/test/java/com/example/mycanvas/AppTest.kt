/*
 * Base for the app's Robolectric tests: after each test it clears the statics that outlive
 * activities, and it gives small drivers for screens. Activities opened through start are kept
 * with their controllers, so destroy can later take them through pause, stop and destroy. Most
 * drivers run the main looper after acting, so posted work has happened before a test asserts.
 * waitFor adds polling for work done on other threads, and runCropScreen drives the crop library's
 * screen as a user would.
 */
package com.example.mycanvas

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.app.Instrumentation
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.FileProvider
import org.robolectric.RuntimeEnvironment
import com.example.mycanvas.ui.LauncherActivity
import com.theartofdev.edmodo.cropper.CropImageActivity
import org.junit.After
import org.junit.Assert.fail
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import syrevex.github.io.ananas.editimage.EditImageActivity
import java.io.File
import java.time.Duration

/** What every test shares: the app's static state reset after each, and small drivers. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app: Application get() = RuntimeEnvironment.getApplication()

    /**
     * Runs after every test: tests assign these statics directly, and a picture or ad counter left
     * here would change the next test's outcome.
     */
    @After
    fun resetSharedState() {
        EditImageActivity.mainBitmap = null
        LauncherActivity.adCounter = null
        LauncherActivity.splashAdCounter = null
        // FileProvider caches its roots statically, but each test has a new cache dir.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    /**
     * Moves the main looper's clock on by millis and runs everything due by then; with 0 it only
     * runs what is already queued.
     */
    fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Only activities opened through start are kept here, so destroy on any other activity throws
     * from getValue.
     */
    private val controllers = HashMap<Activity, ActivityController<*>>()

    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().also { controllers[it.get()] = it }.get().also { idle() }

    /**
     * Pause, stop and destroy run in lifecycle order, then the looper runs so that work posted on
     * the way out happens too.
     */
    fun destroy(activity: Activity) = controllers.getValue(activity).pause().stop().destroy().also { idle() }

    /**
     * Takes the next started intent off the shadow's queue: a second call gives the one after it,
     * and null means nothing more was started.
     */
    fun started(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    fun latestDialog(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog()

    fun confirm() {
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    fun picture(width: Int = 40, height: Int = 30): Bitmap =
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }

    fun pictureFile(name: String = "picked.png", content: Bitmap = picture()): File = File(app.cacheDir, name).apply {
        outputStream().use { content.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** The crop screen run for [request] as a user would: its picture shown (when [decodes]), then Crop tapped. */
    fun runCropScreen(request: Intent, decodes: Boolean = true): Instrumentation.ActivityResult {
        val crop = Robolectric.buildActivity(CropImageActivity::class.java, request).setup().get()
        val screen = crop.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        // With decodes false the picture never appears, so waiting for it would only time out.
        if (decodes) waitFor { (screen.getChildAt(0) as ImageView).drawable != null }
        val buttons = ArrayList<View>()
        screen.findViewsWithText(buttons, "Crop", View.FIND_VIEWS_WITH_TEXT)
        buttons.single().performClick()
        return Instrumentation.ActivityResult(shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
    }

    /** Lets background work (RxJava's io threads, decoders) reach the main looper. */
    fun waitFor(done: () -> Boolean) {
        // 250 rounds with a 20 ms sleep give background work roughly five seconds. The sleep lets
        // other threads progress, and idle runs what they posted.
        repeat(250) {
            idle()
            if (done()) return
            Thread.sleep(20)
        }
        fail("timed out")
    }
}
