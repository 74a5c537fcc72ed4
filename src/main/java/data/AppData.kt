package data

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.lantevia.android.library.getDataStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.map

/**
 * The screens' own stored values, in the app's DataStore.
 */
class AppData(context: Context) {
    private val dataStore = context.getDataStore()

    /**
     * key.name is the stored key, so renaming a DataKey entry leaves its saved value unread.
     */
    fun intFlow(key: DataKey, default: Int): Flow<Int> =
        dataStore.data.map { it[intPreferencesKey(key.name)] ?: default }

    suspend fun setInt(key: DataKey, value: Int) {
        dataStore.edit { it[intPreferencesKey(key.name)] = value }
    }

    /**
     * A list of lines, newest first.
     */
    fun listFlow(key: DataKey): Flow<List<String>> =
        dataStore.data.map { preferences -> preferences[stringPreferencesKey(key.name)]?.split(SEPARATOR).orEmpty() }

    /**
     * Puts the line first and keeps at most the newest [LIST_MAX] lines.
     */
    suspend fun addToList(key: DataKey, line: String) {
        // The read and the write happen inside one edit transaction, so two adds running together
        // cannot drop each other's line.
        dataStore.edit { preferences ->
            val old = preferences[stringPreferencesKey(key.name)]?.split(SEPARATOR).orEmpty()
            // With 200 lines already stored, the new line goes first and the oldest is dropped, so
            // 201 become 200.
            preferences[stringPreferencesKey(key.name)] = (listOf(line) + old).take(LIST_MAX).joinToString(SEPARATOR)
        }
    }

    /**
     * The same, without waiting for the write.
     */
    fun addToListLater(key: DataKey, line: String) {
        // The single-thread scope runs these launches one after another, in the order they were
        // made.
        scope.launch { addToList(key, line) }
    }

    companion object {
        // One at a time, so lines are stored in the order they were logged.
        @OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
        private val scope = CoroutineScope(Dispatchers.IO.limitedParallelism(1))
        /**
         * A line that itself contains this character comes back from listFlow as several lines.
         */
        private const val SEPARATOR = "\u0000"
        const val LIST_MAX = 200
    }
}
