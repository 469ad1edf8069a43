// Stand-in: a renamed androidx.work OneTimeWorkRequest (androidx.work is not served here): an id and
// the WorkSpec it was built with.
package B2;

import java.util.UUID;

public final class K_2 {
    public final UUID id = UUID.randomUUID();
    public final K2.o_2 spec;

    K_2(K2.o_2 spec) {
        this.spec = spec;
    }
}
