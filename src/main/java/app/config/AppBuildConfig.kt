package app.config

import android.content.Context
import okhttp3.Interceptor

/**
 * What differs between builds. This build has no debug bridge: [stetho] installs nothing and its
 * network interceptor passes requests through.
 */
object AppBuildConfig {

    val stetho = DebugBridge()

    class DebugBridge {
        /** Whether the debug bridge is part of this build. */
        val enabled = false

        fun initialize(context: Context) {
            // The debug bridge is not part of this build.
        }

        fun start(context: Context) {
            // The debug bridge is not part of this build.
        }

        fun createInterceptor(): Interceptor = Interceptor { chain -> chain.proceed(chain.request()) }
    }
}
