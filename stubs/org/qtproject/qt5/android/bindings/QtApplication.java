// Stand-in for the Qt for Android host application: the real one loads the app's Qt/C++ side.
// Here it is a plain Application.
package org.qtproject.qt5.android.bindings;

import android.app.Application;

public class QtApplication extends Application
{
}
