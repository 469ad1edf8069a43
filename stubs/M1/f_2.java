// Stand-in: media3 transformer's TransformationRequest builder (renamed M1.f_2): the output's
// audio (i) and video (j) MIME types and one int setting (a) the stand-in keeps but does not use;
// b() builds the request.
package M1;

public final class f_2 {
    public int a;
    String audioMimeType;
    String videoMimeType;

    public f_2(int setting) {
        this.a = setting;
    }

    f_2(TransformationRequest request) {
        this.a = request.a;
        this.audioMimeType = request.b;
        this.videoMimeType = request.c;
    }

    public f_2 i(String audioMimeType) {
        this.audioMimeType = audioMimeType;
        return this;
    }

    public f_2 j(String videoMimeType) {
        this.videoMimeType = videoMimeType;
        return this;
    }

    public TransformationRequest b() {
        return new TransformationRequest(a, audioMimeType, videoMimeType);
    }
}
