/*
 * Wraps an IntentSender with an optional Intent, a request code and flags so they can travel
 * through a Parcel. writeToParcel writes sender, intent, requestCode and flags in that order. The
 * Parcel constructor, reached through CREATOR, reads them back in the same order.
 */
package app.intent

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Intent
import android.content.IntentSender
import android.os.Parcel
import android.os.Parcelable

/**
 * A parcelable wrapper around [IntentSender], [Intent], request code and flags.
 */
@SuppressLint("BanParcelableUsage")
class IntentSenderParcel(
    val sender: IntentSender,
    val intent: Intent? = null,
    val requestCode: Int = 0,
    val flags: Int = 0
) : Parcelable {

    /**
     * Reads in exactly the order writeToParcel writes. The sender must be present because a null
     * read fails the non-null assertion, while the intent may be null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(IntentSender::class.java.classLoader)!!,
        parcel.readParcelable(Intent::class.java.classLoader),
        parcel.readInt(),
        parcel.readInt()
    )

    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, parcelFlags: Int) {
        dest.writeParcelable(sender, parcelFlags)
        dest.writeParcelable(intent, parcelFlags)
        dest.writeInt(requestCode)
        dest.writeInt(flags)
    }

    class Builder(val sender: IntentSender) {
        var requestCode: Int = 0
        var flags: Int = 0

        constructor(pendingIntent: PendingIntent) : this(pendingIntent.intentSender)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<IntentSenderParcel> {
            override fun createFromParcel(inParcel: Parcel): IntentSenderParcel {
                return IntentSenderParcel(inParcel)
            }

            override fun newArray(size: Int) = arrayOfNulls<IntentSenderParcel?>(size)
        }
    }
}
