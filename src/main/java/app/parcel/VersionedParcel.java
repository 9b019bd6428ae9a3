package app.parcel;

import android.support.annotation.RestrictTo;

/**
 * A parcel of tagged fields: each field is written between startTag and closeTag and found again
 * with seekToTag.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public abstract class VersionedParcel {

    public abstract boolean seekToTag(int fieldId);

    /**
     * Each startTag must be matched by a closeTag before the next field starts.
     */
    public abstract void startTag(int fieldId);

    public abstract void closeTag();

    public abstract String readString();

    public abstract VersionedParcel createSubParcel();
}
