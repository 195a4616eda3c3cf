package flipboard

import android.graphics.Bitmap
import android.graphics.Canvas
import flipboard.testing.AppDriver
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * The start command (README): runs the app as its launcher does, with the stand-in API server up,
 * follows each screen it starts, prints where it lands and writes a PNG of that screen to
 * target/start-screen.png. It is left out of the test run and started on its own:
 * `mvn -B test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val screen = AppDriver.start(AppDriver.launcherIntent())
        // Lets the screen's first network answers arrive and be shown.
        AppDriver.waitUntil(3000) { false }

        val root = screen.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/start-screen.png")
        png.parentFile.mkdirs()
        FileOutputStream(png).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

        println("Landed on: " + screen.javaClass.name)
        println("Title: " + screen.title)
        println("Texts on screen:")
        AppDriver.texts(screen).forEach { println("  " + it) }
        println("Screenshot: " + png.absolutePath)
    }
}
