// Stand-in: renamed androidx.work ExistingWorkPolicy (androidx.work is not served here).
package B2;

public enum o_2 {
    KEEP
}
