/*
 * Reads and writes tagged fields in an Android Parcel between the positions mStart and mEnd. Each
 * field is stored as an int size, an int field id, then its payload, and the size counts from the
 * size int to the end of the payload. startTag writes a zero size as a placeholder and remembers
 * where it went; closeTag later overwrites it with the real length. seekToTag walks these records
 * forward from mNextRead and leaves the parcel positioned at the payload of the matching field.
 */
package app.parcel;

import android.os.Parcel;
import android.support.annotation.RestrictTo;
import android.util.SparseIntArray;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class ParcelVersionedParcel extends VersionedParcel {

    /**
     * Maps a field id to the parcel position of its size placeholder, which closeTag back-fills.
     */
    public final SparseIntArray mPositionLookup = new SparseIntArray();
    public final Parcel mParcel;
    public final int mStart;
    public final String mPrefix;
    public final int mEnd;

    public int mNextRead;
    /**
     * A value of -1 means no tag is open, so the first startTag's closeTag writes nothing.
     */
    public int mCurOpen = -1;

    public ParcelVersionedParcel(Parcel p, int start, int end, String prefix) {
        mParcel = p;
        mStart = start;
        mEnd = end;
        mNextRead = mStart;
        mPrefix = prefix;
    }

    @Override
    public boolean seekToTag(int fieldId) {
        int result = -1;
        // Example: at mNextRead 100 a record of size 24 with id 3 is skipped when seeking id 5,
        // and mNextRead moves to 124. Because mNextRead only advances, a field lying before it is
        // not found again.
        while (mNextRead < mEnd) {
            mParcel.setDataPosition(mNextRead);
            int size = mParcel.readInt();
            int id = mParcel.readInt();
            mNextRead += size;
            if (id == fieldId) {
                // The current position is just past the two header ints, at the start of the
                // field's payload.
                result = mParcel.dataPosition();
                break;
            }
        }
        if (result == -1) {
            return false;
        }
        mParcel.setDataPosition(result);
        return true;
    }

    @Override
    public void startTag(int fieldId) {
        // Any open tag is closed first, so tags written through one instance follow one another
        // and never nest.
        closeTag();
        mCurOpen = fieldId;
        mPositionLookup.put(fieldId, mParcel.dataPosition());
        mParcel.writeInt(0); // Size placeholder
        mParcel.writeInt(fieldId);
    }

    @Override
    public String readString() {
        return mParcel.readString();
    }

    @Override
    public VersionedParcel createSubParcel() {
        int start = mParcel.dataPosition();
        // Before any seek, the sub-parcel reaches mEnd; after a seek, it ends at mNextRead, the
        // end of the record last found.
        int end = mNextRead == mStart ? mEnd : mNextRead;
        return new ParcelVersionedParcel(mParcel, start, end, mPrefix + "  ");
    }

    @Override
    public void closeTag() {
        if (mCurOpen >= 0) {
            int curPos = mPositionLookup.get(mCurOpen);
            int curEnd = mParcel.dataPosition();
            mParcel.setDataPosition(curPos);
            // Example: a placeholder at 200 with the writer now at 236 stores 36, then the
            // position returns to 236 so writing can continue.
            mParcel.writeInt(curEnd - curPos);
            mParcel.setDataPosition(curEnd);
        }

    }
}
