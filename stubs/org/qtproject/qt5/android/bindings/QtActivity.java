// Stand-in for the Qt for Android host activity: the real one starts the app's Qt/C++ side and
// shows its surface. Here it is a plain Activity.
package org.qtproject.qt5.android.bindings;

import android.app.Activity;

public class QtActivity extends Activity
{
}
