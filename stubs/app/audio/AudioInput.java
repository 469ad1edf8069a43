// Stand-in for CameraX's AudioSource (renamed app.audio.AudioInput): its state, and whether it
// sends audio, which it does while started and ready to send, and the executor its work runs on.
package app.audio;

import java.util.concurrent.Executor;

public class AudioInput {
    public Executor executor = Runnable::run;
    public AudioInputState state = AudioInputState.CONFIGURED;
    public boolean readyToSend;
    public boolean sending;

    public void setState(AudioInputState state) {
        this.state = state;
    }

    public void updateSendingAudio() {
        if (state == AudioInputState.STARTED && readyToSend) {
            startSending();
        } else {
            sending = false;
        }
    }

    public void startSending() {
        sending = true;
    }
}
