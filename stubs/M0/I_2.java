// Stand-in: media3's MediaItem (renamed M0.I_2): a media id and its local configuration, which
// says where the media is; `g` is the empty item.
package M0;

public final class I_2 {
    public static final I_2 g = new I_2("", new C_2(new A_2()), null, new E_2(new D_2()), L_2.B_3, G_2.a);

    public final String a;
    public final F_2 b;

    public I_2(String mediaId, C_2 clippingConfiguration, F_2 localConfiguration, E_2 liveConfiguration,
            L_2 mediaMetadata, G_2 requestMetadata) {
        this.a = mediaId;
        this.b = localConfiguration;
    }
}
