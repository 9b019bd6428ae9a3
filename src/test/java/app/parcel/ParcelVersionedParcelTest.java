/*
 * Writes tagged fields 1, 2, 4 (holding a sub-parcel with field 7) and 3 into one Parcel, then
 * reads them back with fresh readers. It shows that a later tag can be sought directly, that a
 * nested field is reached through createSubParcel, and that a tag already passed or never written
 * is not found.
 */
package app.parcel;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Robolectric supplies a working android.os.Parcel on the plain JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class ParcelVersionedParcelTest {

    @Test
    public void taggedFieldsAreFoundAgain() {
        Parcel parcel = Parcel.obtain();
        ParcelVersionedParcel writer = new ParcelVersionedParcel(parcel, 0, 0, "");
        writer.startTag(1);
        parcel.writeString("one");
        writer.startTag(2);
        parcel.writeString("two");
        writer.startTag(4);
        VersionedParcel nested = writer.createSubParcel();
        nested.startTag(7);
        parcel.writeString("inner");
        nested.closeTag();
        writer.startTag(3);
        parcel.writeString("three");
        writer.closeTag();

        ParcelVersionedParcel reader = new ParcelVersionedParcel(parcel, 0, parcel.dataSize(), "");
        assertTrue(reader.seekToTag(3));
        assertEquals("three", reader.readString());

        // The first reader has moved past field 3, the last one written, so a new reader starts
        // again from the front.
        reader = new ParcelVersionedParcel(parcel, 0, parcel.dataSize(), "");
        assertTrue(reader.seekToTag(2));
        assertEquals("two", reader.readString());
        assertTrue(reader.seekToTag(4));
        VersionedParcel inner = reader.createSubParcel();
        assertTrue(inner.seekToTag(7));
        assertEquals("inner", inner.readString());
        assertFalse("fields are read forward only", reader.seekToTag(1));
        // Tag 9 was never written, so even a fresh reader fails.
        assertFalse(new ParcelVersionedParcel(parcel, 0, parcel.dataSize(), "").seekToTag(9));
        parcel.recycle();
    }
}
