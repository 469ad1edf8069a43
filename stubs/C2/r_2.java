// Stand-in: a renamed androidx.work WorkManagerImpl (androidx.work is not served here). d(context)
// is getInstance; c(policy, request) is the app's unique enqueue, whose unique name was inlined
// into the call and is lost, so this stand-in keeps the app's one unique work in one slot. With
// KEEP, work already enqueued stays and the new request is dropped. There is no scheduler here:
// enqueued work waits for its constraints and is not run.
package C2;

import android.content.Context;

public final class r_2 {
    private static r_2 instance;

    private B2.K_2 work;

    public static synchronized r_2 d(Context context) {
        if (instance == null) {
            instance = new r_2();
        }
        return instance;
    }

    public synchronized void c(B2.o_2 policy, B2.K_2 request) {
        if (work == null || policy != B2.o_2.KEEP) {
            work = request;
        }
    }

    /** The unique work now enqueued, or null. */
    public synchronized B2.K_2 getWork() {
        return work;
    }
}
