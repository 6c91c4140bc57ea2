package com.lorrenia.config

/**
 * Build-wide settings: the product flavor, debug mode, version, and the server addresses that
 * depend on whether the test environment is chosen. configure() is called once from the
 * Application before anything reads these.
 */
object AppConfig {

    /**
     * The addresses of the servers the app talks to, and its names. A test environment only
     * changes the server addresses.
     */
    class AppConfigData(
        val appName: String,
        val baseUrl: String,
        val webBaseUrl: String,
        val payUrl: String,
        val downloadUrl: String
    )

    private const val FLAVOR_PRODUCT = "product"
    private const val FLAVOR_TVP = "tvp"
    private const val FLAVOR_INDIA = "india"

    /**
     * Features switched on per flavor; a flavor that is not listed has none of them.
     */
    private val flavorFeatures = mapOf(
        FLAVOR_PRODUCT to setOf("hottest_topic", "purse_task", "eighteen_plus", "tall_video"),
        FLAVOR_INDIA to setOf("purse_task", "hottest_topic", "country_entry_hidden")
    )

    private var flavor = FLAVOR_PRODUCT
    private var debug = false
    private var versionName = ""
    private var testEnv = false

    var appConfigData: AppConfigData = buildData(false)
        private set

    val appName: String
        get() = appConfigData.appName

    /**
     * The setting (system property) that stands in for every server address, so that local runs
     * and tests reach a server on this machine, e.g. "http://127.0.0.1:8080".
     */
    const val SERVER_SETTING = "app.server"

    /** The setting that names the IM server to connect to, e.g. "tcp://127.0.0.1:1883". */
    const val IM_SERVER_SETTING = "im.server"

    fun getIMHost(): String? = System.getProperty(IM_SERVER_SETTING)

    private fun buildData(testEnv: Boolean): AppConfigData {
        val server = System.getProperty(SERVER_SETTING)?.trimEnd('/')
        if (!server.isNullOrEmpty()) {
            return AppConfigData("quasato", server, server, "$server/", "$server/download")
        }
        return if (testEnv) {
            AppConfigData("quasato", "https://api-test.appserver.example", "https://m-test.app.example",
                "https://pay-test-box.example/", "https://m.app.example/download")
        } else {
            AppConfigData("quasato", "https://api.appserver.example", "https://m.app.example",
                "https://pay.appserver.example/", "https://m.app.example/download")
        }
    }

    fun configure(flavor: String, debug: Boolean, versionName: String, testEnv: Boolean) {
        this.flavor = flavor
        this.debug = debug
        this.versionName = versionName
        this.testEnv = testEnv
        appConfigData = buildData(testEnv)
    }

    private fun hasFeature(name: String): Boolean = flavorFeatures[flavor]?.contains(name) == true

    fun isDebugMode(): Boolean = debug

    fun getWebBaseUrl(): String = appConfigData.webBaseUrl

    fun getAppShowName(): String = "QuasaTo"

    /** The app's download link, tagged with the channel that shares it. */
    fun buildAppsflyerLink(channel: String): String = appConfigData.downloadUrl + "?c=" + channel

    fun getPrivacy(): String = getWebBaseUrl() + "/privacy"

    fun getTerms(): String = getWebBaseUrl() + "/terms"

    fun getFaq(): String = getWebBaseUrl() + "/faq"

    fun buildReportUserUrl(userId: String?): String = getWebBaseUrl() + "/report?type=user&target_id=" + (userId ?: "")

    fun buildReportRoomUrl(roomId: String?): String = getWebBaseUrl() + "/report?type=room&target_id=" + (roomId ?: "")

    /**
     * Folder under external storage, with its leading slash.
     */
    fun getExternalStoragePath(): String = "/" + getAppShowName()

    /**
     * Crash and error reports are only sent from release builds.
     */
    fun shouldReportErrors(): Boolean = !debug

    fun isProductFlavor(): Boolean = flavor == FLAVOR_PRODUCT

    fun isTvpBuild(): Boolean = flavor == FLAVOR_TVP

    fun isIndiaVersion(): Boolean = flavor == FLAVOR_INDIA

    fun isOptionalFeatureA(): Boolean = hasFeature("optional_a")

    fun isOptionalFeatureB(): Boolean = hasFeature("optional_b")

    fun isOptionalFeatureC(): Boolean = hasFeature("optional_c")

    fun isOptionalFeatureD(): Boolean = hasFeature("optional_d")

    fun isCountryEntryDisabled(): Boolean = isTvpBuild()

    fun isCountryEntryHidden(): Boolean = hasFeature("country_entry_hidden")

    fun isPurseTaskEnabled(): Boolean = hasFeature("purse_task")

    fun isHottestTopicEnabled(): Boolean = hasFeature("hottest_topic")

    fun isEighteenPlusEnabled(): Boolean = hasFeature("eighteen_plus")

    fun isTallVideoEnabled(): Boolean = hasFeature("tall_video")

    /**
     * Which of the maker's apps this build is: QuasaTo in every flavour (the others are builds of
     * their own).
     */
    fun isQuasaTo(): Boolean = true

    fun isTheVoice(): Boolean = false

    fun isSargam(): Boolean = false

    fun isSuaraku(): Boolean = false

    fun isJalebee(): Boolean = false
}
