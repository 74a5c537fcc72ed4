package tasks

import android.content.Context
import org.daltavio.blackhole.data.Data
import org.daltavio.blackhole.tool.Tool

/**
 * What a boot does: the service starts again when the user gave the app root.
 */
object BootTask {
    @JvmStatic
    fun run(data: Data, context: Context) {
        // Only the stored switch is checked; root is not probed at boot.
        if (data.root.value) Tool.startService(context)
    }
}
