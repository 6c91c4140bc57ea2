package com.lorrenia.quasato.config

/**
 * @Description 获取content reason
 */
enum class LoadConfigReason {
    /**
     * 主界面开屏页
     */
    SPLASH_PAGE,
    /**
     * 切换国家
     */
    SWITCH_COUNTRY,

    /**
     * 切换语言
     */
    SWITCH_LANGUAGE,

    /**
     * 登录成功以后获取content
     */
    LOGIN_IN,

    /**
     * Each reason reaches listeners through the ItemWrapper event posted after the config is
     * applied.
     */
    NOT_COUNTRY_INFO,

    /**
     * 常规事件触发获取content
     */
    DEAFULT
}
