/*
 * Contract for the current session: callers push new details through updateSession and can query
 * the session's type and whether it is active.
 */
package app.session

interface SessionManager {
    /**
     * 更新当前的Session信息
     * @param sessionDetails Session信息
     */
    fun updateSession(sessionDetails: SessionDetails)

    /**
     * 获取当前的Session类型
     * @return Session类型
     */
    fun getSessionType(): SessionType

    fun isActive(): Boolean

    /**
     * Session类型
     */
    enum class SessionType {
        CRASHLYTICS,

        PERFORMANCE,

        MATT_SAYS_HI
    }

    data class SessionDetails(val sessionId: String)
}
