/*
 * Pairs a transport name with the class spec of its implementation and carries both across a
 * Parcel as two strings. Only the spec's type string is written, so on read the spec is rebuilt
 * from that string alone, name first, in write order.
 */
package unified.vpn.sdk

import android.os.Parcel
import android.os.Parcelable
import com.anchorfree.toolkit.clz.ClassSpec

/** A VPN transport registered under [name]. */
class TransportConfig(val name: String, val transport: ClassSpec<out VpnTransport>) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(transport.type)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TransportConfig> {
            override fun createFromParcel(source: Parcel): TransportConfig =
                TransportConfig(source.readString()!!, ClassSpec(source.readString()!!))

            override fun newArray(size: Int): Array<TransportConfig?> = arrayOfNulls(size)
        }
    }
}
