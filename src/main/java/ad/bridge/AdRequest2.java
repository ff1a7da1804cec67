/*
 * Holds one ad request as an immutable value that can be passed through an Android Parcel. The
 * long constructor sets every field. The short one sets the two attempt counts and the two time
 * values to -1. writeToParcel and the Parcel constructor must use the same field order, and
 * CREATOR is how Parcel code rebuilds an instance.
 */
package ad.bridge;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public final class AdRequest2 implements Parcelable
{
    public final int id;
    public final String placementId;
    public final String adUnit;
    public final List<String> extras;

    /**
     * Both counts are -1 when the short constructor is used. No shown code reads them.
     */
    public final int maxAttempts;
    public final int retryLimit;

    /**
     * Both values are -1 when the short constructor is used.
     */
    public final long timeoutMs;
    public final long expiresAt;

    public AdRequest2(int id, String placementId, String adUnit, List<String> extras, int maxAttempts, int retryLimit, long timeoutMs, long expiresAt) {
        this.id = id;
        this.placementId = placementId;
        this.adUnit = adUnit;
        this.extras = extras;
        this.maxAttempts = maxAttempts;
        this.retryLimit = retryLimit;
        this.timeoutMs = timeoutMs;
        this.expiresAt = expiresAt;
    }

    /**
     * Callers that have no limits use this constructor, and all four numeric fields become -1.
     */
    public AdRequest2(int id, String placementId, String adUnit, List<String> extras){
        this.id = id;
        this.placementId = placementId;
        this.adUnit = adUnit;
        this.extras = extras;

        this.maxAttempts = -1;
        this.retryLimit = -1;
        this.timeoutMs = -1;
        this.expiresAt = -1;
    }

    // Parcelable ------------------------------------------------------------------------------
    protected AdRequest2(Parcel in) {
        // The read order must match writeToParcel exactly (int, string, string, string list, int,
        // int, long, long). A change to either side without the other shifts every later field.
        id = in.readInt();
        placementId = in.readString();
        adUnit = in.readString();
        extras = in.createStringArrayList();
        maxAttempts = in.readInt();
        retryLimit = in.readInt();
        timeoutMs = in.readLong();
        expiresAt = in.readLong();
    }

    @Override
    public final int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(placementId);
        dest.writeString(adUnit);
        // A null list is written as a marker and read back as null. Otherwise the reader gets a
        // new list holding the same strings, not the sender's list object.
        dest.writeStringList(extras);
        dest.writeInt(maxAttempts);
        dest.writeInt(retryLimit);
        dest.writeLong(timeoutMs);
        dest.writeLong(expiresAt);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<AdRequest2> CREATOR = new Parcelable.Creator<AdRequest2>() {
        @Override
        public final AdRequest2 createFromParcel(Parcel in) {
            return new AdRequest2(in);
        }

        @Override
        public final AdRequest2[] newArray(int size) {
            return new AdRequest2[size];
        }
    };
    // Parcelable ------------------------------------------------------------------------------
}
