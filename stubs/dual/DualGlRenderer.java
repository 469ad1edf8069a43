// Stand-in for CameraX's DualOpenGlRenderer (renamed dual.DualGlRenderer), joined to the
// GlRenderer stand-in as its subtype: it adds the primary and secondary camera textures.
package dual;

import render.GlRenderer;

public class DualGlRenderer extends GlRenderer {
    public int primaryTextureId;
    public int secondaryTextureId;
}
