// Stand-in for the Flutter embedding's FlutterActivity (io.flutter.embedding.android): an Activity
// that makes its FlutterEngine in onCreate, hands it to configureFlutterEngine, and calls
// onFlutterUiDisplayed once, after the first resume, when Flutter would have drawn its first frame.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;
    private boolean uiDisplayed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this);
        configureFlutterEngine(flutterEngine);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (!uiDisplayed) {
            uiDisplayed = true;
            new Handler(Looper.getMainLooper()).post(this::onFlutterUiDisplayed);
        }
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public void onFlutterUiDisplayed() {
    }
}
