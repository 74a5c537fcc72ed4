package data

import android.content.Context
import org.daltavio.blackhole.data.Data

/**
 * The settings, under the name the Java screens use.
 */
class DataRepository(context: Context) : Data(context)
