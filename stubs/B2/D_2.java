// Stand-in: a renamed androidx.work OneTimeWorkRequest.Builder (androidx.work is not served here)
// for the app's background worker, whose class was baked in and is not visible. Field b is the
// WorkSpec being built; b() builds the request.
package B2;

public final class D_2 {
    public final K2.o_2 b = new K2.o_2();

    public K_2 b() {
        return new K_2(b);
    }
}
