// Stand-in for a renamed camera library class (H.Y0_2; ServiceFactory names it
// surface.StreamCombination): a stream combination, the configurations added to it in order
// (a and addConfig are the one step under its two names).
package H;

import java.util.ArrayList;
import java.util.List;

public class Y0_2 {
    public final List<Object> configs = new ArrayList<>();

    public void a(Object config) {
        configs.add(config);
    }

    public void addConfig(Object config) {
        a(config);
    }
}
