/*
 * Gathers the shared constants, validation checks and serializable records for a user's account
 * and license state in one place. UserVerify checks user names and verification codes. Definition
 * maps the product enum to package and display names, picks how often a license is re-verified,
 * and builds and recognizes a logged-out UserData. Data pairs a UserData with one per-product
 * config chosen through the sealed AppConfig and derives productName from that choice. The small
 * enums carry convenience flags, and Key entries become string keys through getKeyName.
 */
package com.lantevia.android.library

import java.util.UUID
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

object MyTransport {
    object UserVerify {
        const val INVALID_NAME_PROMPT = "用户名只支持以下组合：小写字母（a-z）、数字（0-9）、邮箱符号（@）、小数点（.）、连字符（-）、下划线（_）"
        const val REGISTER_MAX_NAME_LENGTH = 6

        /**
         * Walks the name one character at a time and returns false at the first character outside
         * lowercase ASCII letters, ASCII digits, '@', '.', '-' and '_'. An empty name is rejected
         * before the loop. For example, "a.b@c" passes, while "Ab" fails on 'A'. No length limit
         * is applied here.
         */
        fun isValidName(name: String): Boolean { // 检查用户名是否有效
            if (name.isEmpty()) return false
            for (c in name) {
                val isDigitLowercaseLetter = c in 'a' .. 'z'
                val isEmailSymbol = c in "@"
                val isDigitNumber = c in '0' .. '9'
                val isDigitSymbol = c in ".-_"
                val isValidName = isDigitLowercaseLetter || isDigitNumber || isEmailSymbol || isDigitSymbol
                if (!isValidName) return false
            }
            return true
        }

        /**
         * Accepts a code only if UUID.fromString parses it and its length equals the length of the
         * parsed UUID's canonical string. A parse failure prints the stack trace and returns false
         * instead of throwing.
         */
        fun isValidVerifyCode(verifyCode: String): Boolean {
            var len1 = 0
            var len2 = 0
            
            try {
                val uuid = UUID.fromString(verifyCode)
                len1 = verifyCode.length
                len2 = uuid.toString().length
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }

            // UUID.fromString also accepts shortened groups such as "1-2-3-4-5", whose canonical
            // form is 36 characters long, so comparing 9 with 36 rejects it. Only full-length
            // codes pass, and since case does not change length, uppercase hex passes too.
            return  len1 == len2
        }
    }

    object Definition {
        private const val BLACK_HOLE_NAME = "黑洞自动冻结"
        private const val BLACK_HOLE_PACKAGE_NAME = "org.daltavio.blackhole"
        private const val GO_NAME = "一念围棋"
        private const val GO_PACKAGE_NAME = "net.yinian.go"
        private const val PAY_METHOD_FREE_NAME = "免费版"
        private const val PAY_METHOD_STANDARD_NAME = "高级版"
        private const val PAY_METHOD_UNLIMITED_NAME = "无限高级版"

        /**
         * Only the two known package names map to a product, and any other string, including an
         * empty one, yields null. Callers must handle that null.
         */
        fun getProductName(packageName: String): ProductName? {
            if (packageName == GO_PACKAGE_NAME) return ProductName.Go
            else if (packageName == BLACK_HOLE_PACKAGE_NAME) return ProductName.BlackHole
            return null
        }

        /**
         * Both this when and getPackageName are exhaustive over ProductName, so adding a product
         * forces a new branch in each, and also in Data's default productName.
         */
        fun getAppName(productName: ProductName): String {
            return when (productName) {
                ProductName.BlackHole -> BLACK_HOLE_NAME
                ProductName.Go -> GO_NAME
            }
        }

        fun getPackageName(productName: ProductName): String {
            return when (productName) {
                ProductName.BlackHole -> BLACK_HOLE_PACKAGE_NAME
                ProductName.Go -> GO_PACKAGE_NAME
            }
        }

        fun getPayMethodName(payMethod: PayMethod): String {
            return when(payMethod) {
                PayMethod.FREE_PAY_METHOD -> PAY_METHOD_FREE_NAME
                PayMethod.STANDARD_PAY_METHOD -> PAY_METHOD_STANDARD_NAME
                PayMethod.UNLIMITED_PAY_METHOD -> PAY_METHOD_UNLIMITED_NAME
            }
        }

        /**
         * The intervals are in milliseconds: 1,000 × 60 × 60 × 24 gives 86,400,000 for one day,
         * and the unlimited case multiplies that by 366 × 100 to get 3,162,240,000,000.
         */
        private const val STANDARD_VERIFY_TIME = 1_000 * 60 * 60 * 24L   // 标准验证为24小时验证一次
        private const val FREE_VERIFY_TIME = STANDARD_VERIFY_TIME * 366L * 100L  // 无限验证为100年验证一次
        private const val STANDARD_DEBUG_VERIFY_TIME = 1_000 * 60L  // 标准验证调试状态下1分钟验证一次
        private const val FREE_DEBUG_VERIFY_TIME = STANDARD_DEBUG_VERIFY_TIME * 2  // 无限验证调试状态下2分钟验证一次

        /**
         * Both the pay method and the verify method must be unlimited to get the longer interval.
         * Any other pairing, such as unlimited pay with standard verify, falls back to the
         * standard interval. Traced: debug with both unlimited returns 120,000; debug otherwise
         * returns 60,000; release with both unlimited returns 3,162,240,000,000; release otherwise
         * returns 86,400,000.
         */
        fun getVerifyTime(debug: Boolean, payMethod: PayMethod, verifyMethod: VerifyMethod): Long {
            if (debug) {
                if (payMethod == PayMethod.UNLIMITED_PAY_METHOD &&
                    verifyMethod == VerifyMethod.UNLIMITED_VERIFY_METHOD) {
                    return FREE_DEBUG_VERIFY_TIME
                }
                return STANDARD_DEBUG_VERIFY_TIME
            }
            if (payMethod == PayMethod.UNLIMITED_PAY_METHOD &&
                verifyMethod == VerifyMethod.UNLIMITED_VERIFY_METHOD) {
                return FREE_VERIFY_TIME
            }
            return STANDARD_VERIFY_TIME
        }

        /**
         * These values make up the logged-out record that isLogoutUserInfo compares field by
         * field. Changing any of them changes which stored records count as logged out.
         */
        private const val LOGOUT_NAME = ""
        private const val LOGOUT_EMAIL = ""
        private const val LOGOUT_PASSWORD = ""
        val LOGOUT_PAY_METHOD: PayMethod = PayMethod.FREE_PAY_METHOD
        const val LOGOUT_DEVICE_COUNT = 1
        val LOGOUT_VERIFY_METHOD: VerifyMethod = VerifyMethod.STANDARD_VERIFY_METHOD
        private const val LOGOUT_TOKEN = ""
        private const val LOGOUT_UUID = ""
        private const val LOGOUT_AUTHORIZATION_START_TIME = 0L
        private const val LOGOUT_AUTHORIZATION_END_TIME = 0L
        private const val LOGOUT_AUTHORIZATION_TIME = 0L

        /**
         * Clears every account field but copies token and uuid from the given record, so the
         * identity survives a logout of the account details.
         */
        fun getLogoutUserInfoUserData(userData: UserData): UserData {
            return UserData(
                name = LOGOUT_NAME,
                email = LOGOUT_EMAIL,
                password = LOGOUT_PASSWORD,
                payMethod = LOGOUT_PAY_METHOD,
                deviceCount = LOGOUT_DEVICE_COUNT,
                verifyMethod = LOGOUT_VERIFY_METHOD,
                authorizationStartTime = LOGOUT_AUTHORIZATION_START_TIME,
                authorizationEndTime = LOGOUT_AUTHORIZATION_END_TIME,
                authorizationTime = LOGOUT_AUTHORIZATION_TIME,
                token = userData.token,
                uuid = userData.uuid
            )
        }

        /**
         * Unlike getLogoutUserInfoUserData, this also replaces token and uuid with the logout
         * constants.
         */
        fun getLogoutAllUserData(): UserData {
            return UserData(
                name = LOGOUT_NAME,
                email = LOGOUT_EMAIL,
                password = LOGOUT_PASSWORD,
                payMethod = LOGOUT_PAY_METHOD,
                deviceCount = LOGOUT_DEVICE_COUNT,
                verifyMethod = LOGOUT_VERIFY_METHOD,
                authorizationStartTime = LOGOUT_AUTHORIZATION_START_TIME,
                authorizationEndTime = LOGOUT_AUTHORIZATION_END_TIME,
                authorizationTime = LOGOUT_AUTHORIZATION_TIME,
                token = LOGOUT_TOKEN,
                uuid = LOGOUT_UUID
            )
        }

        /**
         * token and uuid are not compared, so the records built by both getLogoutUserInfoUserData
         * and getLogoutAllUserData satisfy this check.
         */
        fun isLogoutUserInfo(userData: UserData): Boolean {
            return userData.name == LOGOUT_NAME &&
                    userData.email == LOGOUT_EMAIL &&
                    userData.password == LOGOUT_PASSWORD &&
                    userData.payMethod == LOGOUT_PAY_METHOD &&
                    userData.deviceCount == LOGOUT_DEVICE_COUNT &&
                    userData.verifyMethod == LOGOUT_VERIFY_METHOD &&
                    userData.authorizationStartTime == LOGOUT_AUTHORIZATION_START_TIME &&
                    userData.authorizationEndTime == LOGOUT_AUTHORIZATION_END_TIME &&
                    userData.authorizationTime == LOGOUT_AUTHORIZATION_TIME
        }
    }

    object Protocol {
        const val PROTOCOL_START = "lantevia-android://"
        /**
         * The user-data address begins with PROTOCOL_START followed by the user-data path.
         */
        const val USER_DATA_PROTOCOL = "lantevia-android://user-data/"
    }

    /**
     * getKeyName returns the entry's name, so renaming an entry changes the string key it
     * produces.
     */
    enum class Key {
        LogoutText,
        PackageName,
        AndroidId,
        Fingerprint,
        AndroidProductName,
        AuthorizationEndTime,
        AuthorizationStartTime,
        AuthorizationTime,
        UserData,
        AesKeyWithEncrypt,
        UserDataWithEncrypt,
        DeviceId,
        // User
        UserName,
        UserEmail,
        UserToken,
        UserUuid,
        UserWebToken,
        UserAndroidWebToken,
        UserPassword,
        UserDeviceCount,
        UserVerifyCode,
        UserVersionCode,
        UserTokenIndex,
        UserVerifyMethod,
        // Message State
        StateMessage,
        StateWhy,
        StateSuccess,
        // Pay Order
        PayOrder,
        PayMethod,
        PayToken
    }

    /**
     * productName defaults from the runtime type of appConfig, so a BlackHole config yields
     * ProductName.BlackHole and a Go config yields ProductName.Go. An explicit argument replaces
     * that default.
     */
    @Serializable
    data class Data(
        val userData: UserData,
        val appConfig: AppConfig,
        val productName: ProductName = when (appConfig) {
            is AppConfig.BlackHole -> ProductName.BlackHole
            is AppConfig.Go -> ProductName.Go
        },
        val classId: String = "0199fb79-800f-7983-848c-b9dd54140272",
    ) {
        companion object {
            const val name = "sss"
        }

        // The @SerialName values are the names written for each subtype in polymorphic
        // serialization. Renaming the Kotlin classes keeps the serialized form, but changing these
        // strings stops earlier data from decoding into the right subtype.
        @Serializable
        sealed class AppConfig {
            @Serializable
            @SerialName("BlackHole")
            data class BlackHole(val blackHoleConfig: BlackHoleConfig): AppConfig() {
                companion object
            }

            @Serializable
            @SerialName("Go")
            data class Go(val goConfig: GoConfig): AppConfig() {
                companion object
            }
        }

        // BlackHoleConfig and GoConfig share the same top-level fields and differ only in their
        // nested Device type.
        @Serializable
        data class BlackHoleConfig(
            val time: Long,
            val sign: String,
            val packageName: String,
            val versionCode: Int,
            val versionNameInfo: String,
            val buildConfigVersionName: String,
            val device: Device
        ) {
            companion object

            @Serializable
            data class Device(
                val id: String,
                val version: String,
                val root: Boolean, // true = 已复权，false = 未复权
                val admin: Boolean, // true = 有设备权限，false = 没有设备权限
                val disableCount: Int, // 一键冻结数量
                val stopCount: Int, // 一键停用数量
                val stopGlobal: Boolean, // 是否全局停用
                val disableGlobal: Boolean, // 是否全局冻结
                val theme: String,
                val autoSleep: Boolean, // 自动休眠
                val lazyWork: Boolean, // 懒惰模式
                val workToastPrompt: Boolean, // Toast 提示
                val workFloatPrompt: Boolean, // 悬浮球提示
                val workInterval: Int, // 工作间隔
                val enterPassword: String, // 锁屏密码
                val shortcut: Shortcut
            ) {
                companion object

                @Serializable
                data class Shortcut(
                    val count: Int, // 注册了几个功能
                    val disableAll: Boolean, // 一键冻结
                    val disableList: Boolean, // 一键冻结列表
                    val lockScreen: Boolean // 锁屏菜单
                ) {
                    companion object
                }
            }
        }

        @Serializable
        data class GoConfig(
            val time: Long,
            val sign: String,
            val packageName: String,
            val versionCode: Int,
            val versionNameInfo: String,
            val buildConfigVersionName: String,
            val device: Device
        ) {
            companion object

            @Serializable
            data class Device(
                val id: String,
                val level: Int,
                val score: Double
            ) {
                companion object
            }
        }
    }

    /**
     * With kotlinx.serialization, the enum fields are encoded by constant name, so renaming a
     * PayMethod or VerifyMethod constant breaks decoding of records stored earlier.
     */
    @Serializable
    data class UserData(
        val uuid: String,
        val token: String,
        val email: String,
        val name: String,
        val password: String,
        val payMethod: PayMethod,
        val deviceCount: Int,
        val verifyMethod: VerifyMethod,
        val authorizationStartTime: Long,
        val authorizationEndTime: Long,
        val authorizationTime: Long
    ) {
        companion object
    }

    /**
     * Only UNLIMITED_VERIFY_METHOD combined with UNLIMITED_PAY_METHOD changes the interval that
     * getVerifyTime returns.
     */
    enum class VerifyMethod {
        STANDARD_VERIFY_METHOD, // 标准验证
        UNLIMITED_VERIFY_METHOD; // 无限验证

        val isStandardVerifyMethod get() = this == STANDARD_VERIFY_METHOD
        val isUnlimitedVerifyMethod get() = this == UNLIMITED_VERIFY_METHOD
    }

    enum class ProductName {
        BlackHole,
        Go;

        val isBlackHole get() = this == BlackHole
        val isGo get() = this == Go
    }

    /**
     * alias delegates to Definition.getPayMethodName, whose exhaustive when needs a new branch for
     * each added constant.
     */
    enum class PayMethod {
        FREE_PAY_METHOD, // 免费版
        STANDARD_PAY_METHOD, // 标准版
        UNLIMITED_PAY_METHOD; // 无限版

        val isFreePayMethod get() = this == FREE_PAY_METHOD
        val isStandardPayMethod get() = this == STANDARD_PAY_METHOD
        val isUnlimitedPayMethod: Boolean get() = this == UNLIMITED_PAY_METHOD
        val alias: String get() = Definition.getPayMethodName(this)
    }

    /**
     * Returns the enum constant's name unchanged, for example "UserToken" for Key.UserToken.
     */
    fun getKeyName(key: Key): String = key.name

    fun test() {
    }
}
