/*
 * Stores typed key-value settings in two places. Each setter writes to a private SharedPreferences
 * file named "data", then launches an IO coroutine that writes the same key and value into the
 * Preferences DataStore named "settings". The plain getters read only SharedPreferences, so they
 * see a value as soon as a setter returns. The @Composable State getters map the DataStore flow,
 * so they show the caller's default until the store emits, then follow later edits. All instances
 * reach one DataStore through the application context.
 */
package com.lantevia.android.library

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class MyData(val context: Context) {

    /**
     * Each setter hands its DataStore write to this scope and returns without waiting, so the
     * DataStore copy can lag behind the SharedPreferences copy.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.IO) // 创建一个CoroutineScope
    /**
     * apply() updates the in-memory map at once and writes to disk in the background, which is why
     * the plain getters below see new values immediately.
     */
    private val sharedPreferences = context.getSharedPreferences("data", Context.MODE_PRIVATE)

    enum class Db {
        Settings, // store settings
    }

    //string set 设定
    fun setStringSetValue(dataKey: String, value: Set<String>) {
        sharedPreferences.edit().putStringSet(dataKey, value).apply()
        // DataStore's edit is a suspend function, so it needs a coroutine; it runs as one
        // read-modify-write transaction on the stored Preferences.
        coroutineScope.launch {
            context.getDataStore().edit { preferences ->
                preferences[stringSetPreferencesKey(dataKey)] = value
            }
        }
    }


    //string key-value pairs 设定
    fun setStringValue(dataKey: String, value: String) {
        sharedPreferences.edit().putString(dataKey, value).apply()
        coroutineScope.launch {
            context.getDataStore().edit { preferences ->
                preferences[stringPreferencesKey(dataKey)] = value
            }
        }
    }

    // Int key-value pairs 设定
    fun setIntValue(dataKey: String, value: Int) {
        sharedPreferences.edit().putInt(dataKey, value).apply()
        coroutineScope.launch {
            context.getDataStore().edit { preferences ->
                preferences[intPreferencesKey(dataKey)] = value
            }
        }

    }

    // Long key-value pairs 设定
    fun setLongValue(dataKey: String, value: Long) {
        sharedPreferences.edit().putLong(dataKey, value).apply()
        coroutineScope.launch {
            context.getDataStore().edit { preferences ->
                preferences[longPreferencesKey(dataKey)] = value
            }
        }
    }

    // Boolean key-value pairs 设定
    fun setBooleanValue(dataKey: String, value: Boolean) {
        sharedPreferences.edit().putBoolean(dataKey, value).apply()
        coroutineScope.launch {
            context.getDataStore().edit { preferences ->
                preferences[booleanPreferencesKey(dataKey)] = value
            }
        }
    }

    // Float key-value pairs 设定
    fun setFloatValue(dataKey: String, value: Float) {
        sharedPreferences.edit().putFloat(dataKey, value).apply()
        coroutineScope.launch {
            context.getDataStore().edit { preferences ->
                preferences[floatPreferencesKey(dataKey)] = value
            }
        }
    }


    //dataStore 取值
    @Composable
    fun getStringState(dataKey: String, default: String): State<String> {
        // Each Preferences snapshot maps to the stored string or the default. For example, before
        // "x" is set the State holds the default; after setStringValue("x", "a") the flow emits
        // and the State becomes "a", which triggers recomposition.
        return context.getDataStore().data.map { preferences ->
            preferences[stringPreferencesKey(dataKey)] ?: default
        }.collectAsState(initial = default)
    }

    //sharedPreferences 取值
    fun getStringValue(key: String, default: String): String {
        // This reads only SharedPreferences and returns the default when the key is absent.
        return sharedPreferences.getString(key, default).toString()
    }

    //DataStore 取值
    @Composable
    fun getStringSetState(dataKey: String, default: Set<String>): State<Set<String>?> {
        // The declared State type is nullable, but the elvis default means the mapped value is
        // never null.
        return context.getDataStore().data.map { preferences ->
            preferences[stringSetPreferencesKey(dataKey)] ?: default
        }.collectAsState(initial = default)
    }

    //sharedPreferences 取值
    fun getStringSetValue(key: String, default: Set<String>): Set<String> {
        // This reads only SharedPreferences; when the key is absent, getStringSet returns the
        // default passed in.
        return sharedPreferences.getStringSet(key, default)!!
    }

    //DataStore 取 Int 值
    @Composable
    fun getIntState(dataKey: String, default: Int): State<Int?> {
        // DataStore keys are typed, so a value stored by setLongValue under the same name does not
        // match intPreferencesKey, and this State falls back to the default.
        return context.getDataStore().data.map { preferences ->
            preferences[intPreferencesKey(dataKey)] ?: default
        }.collectAsState(initial = default)
    }

    //sharedPreferences 取 Int 值
    fun getIntValue(key: String, default: Int): Int {
        // SharedPreferences throws ClassCastException when the key holds another type. For
        // example, after setLongValue("n", 5L), getIntValue("n", 0) throws.
        return sharedPreferences.getInt(key, default)
    }

    //DataStore 取 Long 值
    @Composable
    fun getLongState(dataKey: String, default: Long): State<Long?> {
        return context.getDataStore().data.map { preferences ->
            preferences[longPreferencesKey(dataKey)] ?: default
        }.collectAsState(initial = default)
    }

    //sharedPreferences 取 Long 值
    fun getLongValue(key: String, default: Long): Long {
        return sharedPreferences.getLong(key, default)
    }

    //DataStore 取 Float 值
    @Composable
    fun getFloatState(dataKey: String, default: Float): State<Float?> {
        return context.getDataStore().data.map { preferences ->
            preferences[floatPreferencesKey(dataKey)] ?: default
        }.collectAsState(initial = default)
    }

    //sharedPreferences 取 Float 值
    fun getFloatValue(key: String, default: Float): Float {
        return sharedPreferences.getFloat(key, default)
    }

    //DataStore 取 Boolean 值
    @Composable
    fun getBooleanState(dataKey: String, default: Boolean): State<Boolean?> {
        return context.getDataStore().data.map { preferences ->
            preferences[booleanPreferencesKey(dataKey)] ?: default
        }.collectAsState(initial = default)
    }

    //sharedPreferences 取 Boolean 值
    fun getBooleanValue(key: String, default: Boolean): Boolean {
        return sharedPreferences.getBoolean(key, default)
    }
}

/**
 * The preferencesDataStore delegate keeps a single DataStore for the name "settings". It is
 * private, so getDataStore is the only way to reach it.
 */
private val Context.settingsDataStore by preferencesDataStore(name = "settings")

/**
 * Going through applicationContext makes calls from any Activity or Service share the same
 * DataStore instance.
 */
fun Context.getDataStore(): DataStore<Preferences> = applicationContext.settingsDataStore
