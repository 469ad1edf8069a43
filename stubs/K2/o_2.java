// Stand-in: a renamed androidx.work WorkSpec (androidx.work is not served here): j is the
// constraints, g the initial delay in milliseconds.
package K2;

public final class o_2 {
    public B2.e j;
    public long g;
}
