// Stand-in: renamed androidx.work NetworkType (androidx.work is not served here).
package B2;

public enum C_2 {
    CONNECTED
}
