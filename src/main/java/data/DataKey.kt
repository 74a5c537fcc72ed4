/*
 * Keys for AppData, which stores each value under the entry's name.
 */
package data

enum class DataKey {
    LogList,
    LogListLimit,
    ResetVerifyCode,
}
