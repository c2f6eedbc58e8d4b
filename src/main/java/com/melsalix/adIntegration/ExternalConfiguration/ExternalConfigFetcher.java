package com.melsalix.adIntegration.ExternalConfiguration;

import android.os.Handler;
import android.os.Looper;

import b.m;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.melsalix.adIntegration.Melsalix;

import j.d0;
import j.e_2;
import j.f0;
import j.f_2;
import j.h0;

import java.io.IOException;

/**
 * Settles each returned m on the main thread, with the body text on success and null on any
 * failure.
 */
public class ExternalConfigFetcher {

  d0 client = new d0();

  private void handleResponse(m<String> promise, h0 response) {
    if (!response.B0() || response.B() == null) {
      Melsalix.log("Server returns error: " + response.H());
      // Every failure path settles with null, never an error, so callers must treat null as "no
      // configuration".
      promise.t(null);
      return;
    }

    try {
      promise.t(response.B().H());
    } catch (IOException e) {
      Melsalix.log("Server returns error: " + e.getMessage());
      promise.t(null);
    }
  }

  public m<String> getConfiguration(String url) {
    return new m<>(promise -> {
      Handler mHandler = new Handler(Looper.getMainLooper());
      f0 request = new f0.a_2().B(url).b();

      FirebasePerfOkHttpClient.enqueue(client.a(request), new f_2() {
        @Override
        public void onFailure(e_2 call, IOException e) {
          // OkHttp runs callbacks on its own threads; posting here moves promise settling onto the
          // main thread.
          mHandler.post(() -> {
            Melsalix.log(e.getMessage());
            promise.t(null);
          });
        }

        @Override
        public void onResponse(e_2 call, h0 response) {
          mHandler.post(() -> {
            handleResponse(promise, response);
          });
        }
      });
    });
  }
}
