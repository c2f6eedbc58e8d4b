/*
 * Provides a WebView that reports its page lifecycle to a native owner identified by m_handler.
 * The constructor stores the handler and runs init, which configures settings and clears cached
 * and stored data. init also installs clients that forward page start, finish, error, progress and
 * link clicks through the static natives, and then registers the view with native init. dispose
 * zeroes the handler before tearing the view down.
 */
package de.cyrobex.Mobile.SimpleView;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Objects;

public class AndroidWebView extends WebView {
	protected Activity m_activity = null;
	/**
	 * Sent with every native callback; it is zero after dispose.
	 */
	protected long m_handler = 0;
	private boolean m_isDebug = false;
	
	private boolean m_singlePageMode = true;
	public String m_url = null;
	
	public AndroidWebView(Activity activity, long nativeHandler, boolean isDebug) {
		super(activity);
		m_activity = activity;
		m_handler = nativeHandler;
		m_isDebug = isDebug;
		
		init();
	}
	
	/**
	 * CookieManager and WebStorage are app-wide singletons, so this clears data for every WebView
	 * in the process, not just this one.
	 */
	public void clearEverything() {
		CookieManager cookieManager = CookieManager.getInstance();
		if (cookieManager != null) {
			cookieManager.removeAllCookies(null);
		    cookieManager.removeSessionCookies(null);
		}
		
		WebStorage wStorage = WebStorage.getInstance();
		if (wStorage != null) {
			wStorage.deleteAllData();
		}
	}
	
	public void dispose() {
		try {
			// Zeroed first so any callback fired during teardown carries 0 instead of the old
			// owner.
			m_handler = 0;
			stopLoading();
			
			ViewGroup parent = ((ViewGroup)this.getParent());
			if (parent != null) {
				parent.removeView(this);
			}
			
			clearHistory();
			clearCache(true);
			removeAllViews();
			
			destroy();
		} catch (Exception e) {
			log("dispose failed: " + e.toString());
		}
	}
	
	protected void error(String message, int code) {
		error(m_handler, message, code);
	}
	
	protected void finished(String url) {
		// Title and back/forward availability are reported as they stand when the page finishes.
		finished(m_handler, url, getTitle(), canGoBack(), canGoForward());
	}
	
	public void init() {
		android.view.ViewGroup.LayoutParams params = new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		setLayoutParams(params);
		setBackgroundColor(Color.WHITE);

		if (m_isDebug) {
			WebView.setWebContentsDebuggingEnabled(true);
		}
		
		clearCache(true);
		clearHistory();
		
		WebSettings settings = getSettings();

		// caching disabled
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setJavaScriptEnabled(true);
		
		settings.setAllowContentAccess(true);
		
		// File URLs may load, but scripts in them get no access to other file URLs or origins.
		settings.setAllowFileAccess(true);
		settings.setAllowFileAccessFromFileURLs(false);
		settings.setAllowUniversalAccessFromFileURLs(false);
		
		settings.setJavaScriptCanOpenWindowsAutomatically(false);

		setWebViewClient(new WebViewClient() {
		      @Override
		      public void onPageFinished(WebView view, String url) {
		    	  finished(url);
		    	  
		    	  log("page finished");
		      }
		      
		      @Override
		      public void onPageStarted(WebView view, String url, Bitmap favicon) {
		    	  // The started URL becomes the reference for the single-page link check below.
		    	  m_url = url;
		    	  
		    	  started(url);
		    	  
		    	  log("loading page");
		      }
		      
		      @Override
		      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		    	  error(description, errorCode);
		    	  
		    	  log("received error");
		      }
		      
		      @Override
		      public boolean shouldOverrideUrlLoading(WebView view, String url) {
		          // in single page mode, links to other pages are handed to the native side
		          if (m_singlePageMode && !Objects.equals(m_url, url)) {
		              log("overrided url loading for: " + url);
		              linkActivated(m_handler, url);
		              // Returning true cancels the navigation in the view: with m_url at "page-a",
		              // a link to "page-b" goes to linkActivated and the view stays on page-a,
		              // while a link to "page-a" itself loads normally.
		              return true;
		          } 
		          
		          return false;
		      }
		});

		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int percent) {
				progress(percent);
			}
		});

		clearEverything();
		
		// Runs last, after the clients are installed, so the native side receives a fully
		// configured view; m_handler is already set because the constructor assigns it before
		// calling init.
		init(m_handler, this);
	}
	
	public void log(String message) {
		if (m_isDebug) {
			System.out.println("SimpleView::AndroidWebView \u2013 " + message);
		}
	}
	
	protected void progress(int percent) {
		progress(m_handler, percent);
	}
	
	public void setSinglePageMode(boolean enabled) {
	    m_singlePageMode = enabled;
	}
	
	protected void started(String url) {
		started(m_handler, url);
	}
	
	// natives
	public static native void error(long handler, String message, int code);
	public static native void finished(long handler, String url, String title, boolean backEnabled, boolean forwardEnabled);
	public static native void init(long handler, WebView view);
	public static native void linkActivated(long handler, String url);
	public static native void progress(long handler, int percent);
	public static native void started(long handler, String url);
}
