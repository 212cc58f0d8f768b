package app.model

import com.google.gson.annotations.SerializedName

/** The asset/balance answer: how many seconds of the asked asset (voice training time) are left. */
class AssetBalanceResponse(
    @SerializedName("seconds") val seconds: Int = 0,
)
