// Stand-in: media3 transformer's Effects (renamed d2.E_2): the audio processors and video effects
// of an edited item; `c` has none. The transcode stand-in applies no effects.
package d2;

import com.google.common.collect.ImmutableList;

import java.util.List;

public final class E_2 {
    public static final E_2 c = new E_2(ImmutableList.of(), ImmutableList.of());

    public E_2(List<Object> audioProcessors, List<?> videoEffects) {
    }
}
