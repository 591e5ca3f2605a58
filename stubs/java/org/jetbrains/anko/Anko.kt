// A stand-in for the Anko library (org.jetbrains.anko: intentFor, doAsync, textAppearance), which is not served here.
package org.jetbrains.anko

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import java.io.Serializable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/** An Intent for the Activity (or Service) T, with each pair put as an extra. */
inline fun <reified T : Any> Context.intentFor(vararg params: Pair<String, Any?>): Intent =
    createIntent(this, T::class.java, params)

@PublishedApi
internal fun <T> createIntent(context: Context, clazz: Class<out T>, params: Array<out Pair<String, Any?>>): Intent {
    val intent = Intent(context, clazz)
    for ((key, value) in params) {
        when (value) {
            null -> intent.putExtra(key, null as Serializable?)
            is Parcelable -> intent.putExtra(key, value)
            is Serializable -> intent.putExtra(key, value)
            else -> throw IllegalArgumentException("Intent extra $key has wrong type ${value.javaClass.name}")
        }
    }
    return intent
}

private val backgroundExecutor: ExecutorService = Executors.newCachedThreadPool()

/** Runs task off the main thread; a Throwable it raises is printed, as Anko's default handler does. */
fun <T> T.doAsync(task: T.() -> Unit): Future<Unit> = backgroundExecutor.submit<Unit> {
    try {
        this@doAsync.task()
    } catch (throwable: Throwable) {
        throwable.printStackTrace()
    }
}

/** Write-only: the text appearance style resource applied to this TextView. */
var TextView.textAppearance: Int
    get() = throw UnsupportedOperationException("Property does not have a getter")
    set(value) = TextViewCompat.setTextAppearance(this, value)
