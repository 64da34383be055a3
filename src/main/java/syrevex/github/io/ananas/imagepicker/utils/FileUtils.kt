package syrevex.github.io.ananas.imagepicker.utils

import android.os.Environment
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * A new, empty file for an edited picture, named by time stamp, in a folder of the pictures
 * directory (made when missing). Null when the folder or the file can't be made.
 */
fun generateEditFile(): File? {
    val dir = File(
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
        "MyCanvas"
    )
    if (!dir.isDirectory && !dir.mkdirs()) return null
    val name = "IMG_" + SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(Date()) + ".png"
    val file = File(dir, name)
    return try {
        if (file.createNewFile()) file else null
    } catch (e: IOException) {
        null
    }
}
