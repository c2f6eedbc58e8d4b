/*
 * Fetches a configuration text over HTTP without blocking the caller. getConfiguration wraps an
 * OkHttp enqueue in a new m, and both the failure callback and handleResponse post the outcome to
 * a main-looper Handler. As a result, promise.t runs on the main thread with either the response
 * body or null.
 */
package com.melsalix.adIntegration.ExternalConfiguration;

import android.os.Handler;
import android.os.Looper;

import b.m;

import com.melsalix.adIntegration.Melsalix;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public class ExternalConfigFetcher {

  /**
   * One client is shared by every call made through this instance.
   */
  OkHttpClient client = new OkHttpClient();

  /** Runs on OkHttp's thread, where the body is read; settling is posted to mHandler. */
  private void handleResponse(m<String> promise, Response response, Handler mHandler) {
    // Non-2xx codes and a missing body both end with null; a present body is closed here because
    // it is never read.
    if (!response.isSuccessful() || response.body() == null) {
      Melsalix.log("Server returns error: " + response.code());
      if (response.body() != null) response.body().close();
      mHandler.post(() -> promise.t(null));
      return;
    }

    try {
      // string() reads the whole body into memory and closes it.
      String body = response.body().string();
      mHandler.post(() -> promise.t(body));
    } catch (IOException e) {
      Melsalix.log("Server returns error: " + e.getMessage());
      mHandler.post(() -> promise.t(null));
    }
  }

  public m<String> getConfiguration(String url) {
    return new m<>(promise -> {
      Handler mHandler = new Handler(Looper.getMainLooper());
      Request request = new Request.Builder().url(url).build();

      client.newCall(request).enqueue(new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
          mHandler.post(() -> {
            Melsalix.log(e.getMessage());
            promise.t(null);
          });
        }

        @Override
        public void onResponse(Call call, Response response) {
          handleResponse(promise, response, mHandler);
        }
      });
    });
  }
}
