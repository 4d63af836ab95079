package com.sap.cloud.mobile.foundation.remotenotification

import android.os.Parcel
import android.os.Parcelable
import androidx.core.app.NotificationCompat
import java.io.Serializable

/**
 * To keep Mobile Services SDK agnostic and to ease mapping to multiple keys in AED, defined this AED agnostic object
 * Every server SDK have their predefined keys which has to be considered as constants and cannot be
 * controlled.
 */
class PushRemoteMessage() : Parcelable, Serializable {

    var title: String? = null
    var alert: String? = null
    var notificationID: String? = null
    var androidNotificationID: Int = 0
    var data: HashMap<String, String> = HashMap<String,String>()
    /**
     * Marked transient and left out of the parcel, so it is lost on both serialization and
     * parcelling.
     */
    @Transient
    var extender: NotificationCompat.Extender? = null

    /**
     * Badge count carried by this message.
     */
    var badge: Int = 0
    /**
     * True if this message is badge update message.
     */
    var isBadgeMessage = false

    var notificationStatus: NotificationStatus? = null

    enum class NotificationStatus: Serializable {
        RECEIVED, CONSUMED, STASHED
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them; badge, isBadgeMessage
     * and extender are not parcelled and come back as defaults.
     */
    constructor(input: Parcel) : this() {
        this.title = input.readString()
        this.alert = input.readString()
        this.notificationID = input.readString()
        this.androidNotificationID = input.readInt()
        // Serialized enum may be null, so the cast is to a nullable type.
        this.notificationStatus = input.readSerializable() as NotificationStatus?
        input.readMap(this.data, HashMap::class.java.classLoader)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(alert)
        dest.writeString(notificationID)
        dest.writeInt(androidNotificationID)
        dest.writeSerializable(notificationStatus)
        // Written last, so it must also stay last in the reading constructor.
        dest.writeMap(data)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * Changing this breaks deserializing instances written with the current value.
         */
        private const val serialVersionUID = 1L

        /**
         * Parcelable lookup needs this as a static CREATOR field on the class.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<PushRemoteMessage> = object : Parcelable.Creator<PushRemoteMessage> {

            override fun createFromParcel(input: Parcel): PushRemoteMessage {
                return PushRemoteMessage(input)
            }

            override fun newArray(size: Int): Array<PushRemoteMessage?> {
                return arrayOfNulls(size)
            }
        }
    }
}
