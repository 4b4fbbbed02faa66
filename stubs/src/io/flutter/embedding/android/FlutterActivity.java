// Stand-in for the Flutter embedding's FlutterActivity: the Flutter engine is a host that
// can't be had here, so this is a plain Activity and starts no engine.
package io.flutter.embedding.android;

import android.app.Activity;

public class FlutterActivity extends Activity {
}
