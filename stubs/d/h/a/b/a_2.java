/*
 * Stand-in for the QR scanner library's scan settings (the library is not served), under the name
 * the app uses for it. The app switches all five options on; the stand-in scanner keeps them.
 */
package d.h.a.b;

import java.io.Serializable;

public class a_2 implements Serializable {
    public boolean a;
    public boolean b;
    public boolean c;
    public boolean d_3;
    public boolean e;
}
