package de.cyrobex.Mobile;

import android.content.Context;

import androidx.multidex.MultiDex;

import org.qtproject.qt5.android.bindings.QtApplication;

public class ApeApplication extends QtApplication
{

  @Override
  protected void attachBaseContext(Context base)
  {
    // Runs first so this object already has its base context when it is passed to MultiDex.install.
    super.attachBaseContext(base);
    MultiDex.install(this);
  }
}
