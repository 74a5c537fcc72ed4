/*
 * Holds the app's settings as Compose states that write through to MyData. Each state is built
 * once per key by shared and kept in a weak map keyed on the application context, so later Data
 * instances get the same objects and read storage only on first use. getNeedClear combines the
 * lists with the installed packages to decide what to freeze.
 */
package org.daltavio.blackhole.data

import android.app.admin.DevicePolicyManager
import android.content.Context
import android.content.pm.ApplicationInfo
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import com.lantevia.android.library.MyData
import java.util.WeakHashMap

/**
 * The app's settings. Each one is a MutableState that saves itself on write, and every Data of
 * the same process hands out the same state objects, so a screen that writes one is seen by all.
 */
open class Data(context: Context) {
    /**
     * The application context is the key into the shared map, so every Data in the process lands
     * on one entry.
     */
    private val context = context.applicationContext
    private val myData = MyData(this.context)

    val firstUse = booleanState("FirstUse", true)
    val root = booleanState("Root", false)
    val keepNotify = booleanState("KeepNotify", true)
    val needRootServiceUpdateData = booleanState("NeedRootServiceUpdateData", false)
    val globalMode = booleanState("GlobalMode", false)
    val globalModePrepare = booleanState("GlobalModePrepare", false)
    val isAutoRefreshAppStatus = booleanState("AutoRefreshAppStatus", false)
    val workToastPrompt = booleanState("WorkToastPrompt", true)
    val workFloatPrompt = booleanState("WorkFloatPrompt", false)
    val floatPromptAlpha: MutableState<Float> = shared("FloatPromptAlpha") {
        SavedState(myData.getFloatValue("FloatPromptAlpha", 1f)) { myData.setFloatValue("FloatPromptAlpha", it) }
    }
    val enterPassword: MutableState<String> = shared("EnterPassword") {
        SavedState(myData.getStringValue("EnterPassword", "")) { myData.setStringValue("EnterPassword", it) }
    }
    val whitelist = stringSetState("Whitelist")
    val blacklist = stringSetState("Blacklist")
    val systemBlacklist = stringSetState("SystemBlacklist")

    /**
     * The apps to freeze and the apps frozen now.
     */
    class NeedClear(val needDisable: Set<String>, val disabled: Set<String>) {
        fun needDisableSize(): Int = needDisable.size
    }

    /**
     * Computed afresh on each read, which queries the package manager every time.
     */
    val needClear: NeedClear get() = getNeedClear(whitelist, blacklist, systemBlacklist)

    /**
     * In global mode every user app that is not on the white list, otherwise the black list; the
     * system black list in both modes.
     */
    fun getNeedClear(
        whitelist: MutableState<Set<String>>,
        blacklist: MutableState<Set<String>>,
        systemBlacklist: MutableState<Set<String>>
    ): NeedClear {
        // This app is left out, so it never freezes itself.
        val installed = context.packageManager.getInstalledApplications(0).filter { it.packageName != context.packageName }
        // For example, user apps A, B and C with white list {B} and system black list {S} give A,
        // C and S to freeze. Outside global mode, the black list is used as stored and is not
        // checked against the installed apps.
        val user = if (globalMode.value) {
            installed.filter { it.flags and ApplicationInfo.FLAG_SYSTEM == 0 && it.packageName !in whitelist.value }
                .map { it.packageName }
        } else blacklist.value
        // The frozen set holds each installed app, other than this one, whose enabled flag is
        // false.
        return NeedClear(user.toSet() + systemBlacklist.value, installed.filter { !it.enabled }.map { it.packageName }.toSet())
    }

    fun getEnterPassword(): State<String> = enterPassword

    /**
     * Each call builds a new state holding the device-owner check at that moment; the state is not
     * updated later.
     */
    fun isAdminState(): State<Boolean> = mutableStateOf(
        context.getSystemService(DevicePolicyManager::class.java).isDeviceOwnerApp(context.packageName)
    )

    fun readAllSaves(): Set<String>? = myData.getStringSetValue("Saves", emptySet())

    fun writeAllSaves(saves: Set<String>) = myData.setStringSetValue("Saves", saves)

    fun readAllFreezePackageNames(): Set<String>? = myData.getStringSetValue("FreezePackageNames", emptySet())

    fun writeAllFreezePackageNames(packageNames: Set<String>) = myData.setStringSetValue("FreezePackageNames", packageNames)

    private fun booleanState(key: String, default: Boolean): MutableState<Boolean> = shared(key) {
        SavedState(myData.getBooleanValue(key, default)) { myData.setBooleanValue(key, it) }
    }

    private fun stringSetState(key: String): MutableState<Set<String>> = shared(key) {
        SavedState(myData.getStringSetValue(key, emptySet()).toSet()) { myData.setStringSetValue(key, it) }
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> shared(key: String, create: () -> MutableState<T>): MutableState<T> = synchronized(states) {
        // The cast relies on each key being used with only one value type, as the fields above
        // are.
        states.getOrPut(context) { HashMap() }.getOrPut(key, create) as MutableState<T>
    }

    /**
     * Setting the value updates the Compose state and then calls save with the same value; reads
     * come only from memory.
     */
    private class SavedState<T>(initial: T, private val save: (T) -> Unit) : MutableState<T> {
        private val state = mutableStateOf(initial)
        override var value: T
            get() = state.value
            set(value) {
                state.value = value
                save(value)
            }

        override fun component1(): T = value
        /**
         * Destructuring gives a setter that goes through value, so it saves as well.
         */
        override fun component2(): (T) -> Unit = { value = it }
    }

    companion object {
        /**
         * An entry goes away once its context is no longer referenced.
         */
        private val states = WeakHashMap<Context, HashMap<String, MutableState<*>>>()
    }
}
