// Stand-in for a renamed camera library class (H.Y0_2): a stream combination, the configurations
// added to it in order.
package H;

import java.util.ArrayList;
import java.util.List;

public class Y0_2 {
    public final List<Object> configs = new ArrayList<>();

    public void a(Object config) {
        configs.add(config);
    }
}
