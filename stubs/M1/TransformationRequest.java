// Stand-in: media3 transformer's TransformationRequest (its renamed name is not in the tree): the
// int setting (a) and the output's audio (b) and video (c) MIME types; a() builds upon it.
package M1;

public final class TransformationRequest {
    public final int a;
    public final String b;
    public final String c;

    TransformationRequest(int setting, String audioMimeType, String videoMimeType) {
        this.a = setting;
        this.b = audioMimeType;
        this.c = videoMimeType;
    }

    public f_2 a() {
        return new f_2(this);
    }
}
