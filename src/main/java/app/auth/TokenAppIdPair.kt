/*
 * Pairs an access token string with an application id so the pair can be serialized and compared
 * by value. Serialization writes a TokenAppIdProxy instead of this class, and the proxy's
 * readResolve rebuilds a TokenAppIdPair, so the token normalization below runs again on read.
 */
package app.auth

import com.facebook.internal.Utility
import java.io.Serializable
import com.facebook.AccessToken
import com.facebook.FacebookSdk

class TokenAppIdPair(
    tokenString: String?,
    @JvmField val applicationId: String
) : Serializable {
    /**
     * An empty token is stored as null, so an empty token and a null token produce equal pairs
     * with the same hash.
     */
    @JvmField
    val accessToken: String? = if (Utility.isNullOrEmpty(tokenString)) null else tokenString

    constructor(accessToken: AccessToken) : this(
        accessToken.token,
        FacebookSdk.getApplicationId()
    )

    private fun writeReplace(): Any = TokenAppIdProxy(accessToken, applicationId)

    class TokenAppIdProxy constructor(
        @JvmField val accessToken: String?,
        @JvmField val appId: String
    ) : Serializable {
        private fun readResolve(): Any = TokenAppIdPair(accessToken, appId)

        companion object {
            private const val serialVersionUID = -2488473066578201069L
        }
    }

    override fun equals(other: Any?): Boolean {
        if (other !is TokenAppIdPair) {
            return false
        }
        return other.accessToken == accessToken && other.applicationId == applicationId
    }

    override fun hashCode(): Int =  (accessToken?.hashCode() ?: 0) xor applicationId.hashCode()

    companion object {
        private const val serialVersionUID = 1L
    }
}
