// Stand-in: renamed androidx.work NetworkRequestCompat (androidx.work is not served here), wrapping
// an optional platform NetworkRequest.
package L2;

public final class f_2 {
    public final Object networkRequest;

    public f_2(Object networkRequest) {
        this.networkRequest = networkRequest;
    }
}
