/*
 * Wraps one banner view for a native owner identified by m_handler. load builds and configures the
 * view on the calling thread, posts the ad request to the UI thread and returns the view. The
 * listener then reports either the served size followed by loaded, or a named error, through the
 * static natives. reload and requestBitmap act on that view, and unload destroys it on the UI
 * thread so load can run again.
 */
package de.cyrobex.Mobile.SimpleAdmob;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.ArrayList;
import java.util.List;

public class AndroidGoogleAdmobBanner {
	/**
	 * Shared by all instances, so only the first banner built in the process initializes the ads
	 * SDK.
	 */
	private static boolean s_initialized = false;

	private Activity m_qtActivity = null;
	/**
	 * Set by load and cleared only by unload's UI-thread runnable; together with m_adView it
	 * limits each banner to one load until it is unloaded.
	 */
	boolean m_occupied = false;
	
	private AdSize m_adSize = null;
	private PublisherAdView m_adView = null;
	/**
	 * Opaque value handed back to every native callback so the native side can find its owner.
	 */
	private long m_handler = 0;

	private String m_unit = null;
	/**
	 * Flat width/height pairs, e.g. {320, 50, 300, 250} for two sizes; an odd length makes load
	 * read past the end and throw.
	 */
	private int[] m_sizes = null;
	
	public AndroidGoogleAdmobBanner(Activity activity, String unit, int[] sizes, long handler) {
		m_handler = handler;
		m_qtActivity = activity;
		m_adSize = new AdSize(321, 151);	// placeholder size until an ad is loaded
		m_unit = unit;
		m_sizes = sizes;
		if (!s_initialized) {
			s_initialized = true;
			MobileAds.initialize(activity);
	    }
	}

	public static void addCustomTargeting(PublisherAdRequest.Builder request, String key, ArrayList<String> value) {
	    if (value != null) {
	    	request.addCustomTargeting(key, value);
	    }
	}
	
	/**
	 * Keeps a pair only when both its width and height exceed the current best, starting from 0x0.
	 * For {320, 50, 300, 250, 728, 90} it takes 320x50, skips 300x250 because it is narrower, and
	 * ends at 728x90. An empty array yields 0x0.
	 */
	public static AdSize getLargestSize(int[] sizes) {
		if (sizes == null) {
			return null;
		}
		
		int width = 0;
		int height = 0;
		for (int i = 0, l = sizes.length; i < l; i += 2) {
			if (width < sizes[i] && height < sizes[i+1]) {
				width = sizes[i];
				height = sizes[i+1];
			}
		}
		
		return new AdSize(width, height);
	}
	
	private void onReceivedBitmap(Bitmap bitmap) {
		bitmap(m_handler, bitmap);
	}
	
	private void updateSize() {
		if (m_adView == null || m_adSize == null) {
			m_adView.setLayoutParams(new ViewGroup.LayoutParams(320, 150));
		} else {
			m_adView.setLayoutParams(new ViewGroup.LayoutParams(m_adSize.getWidth(), m_adSize.getHeight()));
		}
		
	}
	
	/**
	 * Returns null without any callback when unit or sizes are missing, a view already exists or a
	 * load is pending. Otherwise the view is returned before the ad arrives, since loadAd runs
	 * later on the UI thread.
	 */
	public PublisherAdView load(PublisherAdRequest adRequest) {
		if (m_unit == null || m_unit.isEmpty() || m_sizes == null) {
			System.out.println("AndroidGoogleAdmobBanner no unit or ad size set");
			return null;
		}

		if (m_adView != null) {
			System.out.println("AndroidGoogleAdmobBanner can't load banner again, destroy it first");
			return null;
		}

		if (m_occupied) {
			System.out.println("AndroidGoogleAdmobBanner already loading an ad");
			return null;
		}
		
		m_occupied = true;
		
		m_adView = new PublisherAdView(m_qtActivity);

		// hide the banner and its descendants from accessibility services
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			m_adView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
		}
		
		m_adView.setAdUnitId(m_unit);
		// The drawing cache is what requestBitmap reads on releases before Android P.
		m_adView.setDrawingCacheEnabled(true);
		
		List<AdSize> list = new ArrayList<>();
		for (int i = 0; i < m_sizes.length; i += 2) {
			list.add(new AdSize(m_sizes[i], m_sizes[i+1]));
		}
		
		AdSize[] listArray = new AdSize[list.size()];
		list.toArray(listArray);
		m_adView.setAdSizes(listArray);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			m_adView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		
        m_adView.setAdListener(new AdListener() {
        	@Override
        	public void onAdFailedToLoad(int error) {
        		// Codes not matched below are reported as UNKNOWN.
        		String errorString = "UNKNOWN";
        		if (error == AdRequest.ERROR_CODE_INTERNAL_ERROR) {
        			errorString = "INTERNAL_ERROR";
        		} else if (error == AdRequest.ERROR_CODE_INVALID_REQUEST) {
        			errorString = "INVALID_REQUEST";
        		} else if (error == AdRequest.ERROR_CODE_NETWORK_ERROR) {
        			errorString = "NETWORK_ERROR";
        		} else if (error == AdRequest.ERROR_CODE_NO_FILL) {
        			errorString = "NO_FILL";
        		}

        		AndroidGoogleAdmobBanner.error(m_handler, errorString);
        	}
        	
        	@Override
        	public void onAdLoaded() {
        		// Replaces the placeholder with the size actually served; pixel and unscaled
        		// dimensions are sent before loaded().
        		m_adSize = m_adView.getAdSize();
        		AndroidGoogleAdmobBanner.size(m_handler, m_adSize.getWidthInPixels(m_qtActivity), m_adSize.getHeightInPixels(m_qtActivity), m_adSize.getWidth(), m_adSize.getHeight());
        		AndroidGoogleAdmobBanner.loaded(m_handler);
        	}
        });
        
		m_qtActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (m_adView != null) {
					m_adView.loadAd(adRequest);
				} else {
					System.out.println("AndroidGoogleAdmobBanner no ad");
				}
			}
		});

		return m_adView;
	}
	
	/**
	 * A true result only means the request was posted; a failure arrives later through error().
	 */
	public boolean reload(PublisherAdRequest adRequest) {
		if (m_adView == null) {
			System.out.println("AndroidGoogleAdmobBanner no banner can't reload");
			return false;
		}

		m_qtActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (m_adView != null) {
					m_adView.loadAd(adRequest);
				}
			}
		});
		
		return true;
	}
	
	/**
	 * Returns without calling bitmap() when there is no view, the view has no size, or an
	 * exception is thrown; otherwise the native side gets a bitmap or null.
	 */
	public void requestBitmap() {
		if (m_adView == null) {
			System.out.println("AndroidGoogleAdmobBanner no ad");
			return;
		}

		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				int width = m_adView.getWidth();
				int height = m_adView.getHeight();
				
				if (width <= 0 || height <= 0) {
					System.out.println("AndroidGoogleAdmobBanner invalid width or height");
					return;
				}
	        	
				Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				
				int[] location = new int[2];
				// PixelCopy reads window coordinates, so the source rectangle is offset by the
				// view's window position; a 320x50 view at (0, 1000) copies rect (0, 1000, 320,
				// 1050).
				m_adView.getLocationInWindow(location);
				int x = location[0];
				int y = location[1];
				
				Rect srcRect = new Rect(x, y, x + width, y + height);
				// The listener runs on the main looper after this method has returned.
				PixelCopy.request(m_qtActivity.getWindow(), srcRect, bitmap, new PixelCopy.OnPixelCopyFinishedListener() {
					@Override
					public void onPixelCopyFinished(int copyResult) {
						if (copyResult == PixelCopy.SUCCESS) {
							onReceivedBitmap(bitmap);
						} else {
							onReceivedBitmap(null);
							System.out.println("AndroidGoogleAdmobBanner failed to pixel copy bitmap");
						}
					}
				}, new Handler(Looper.getMainLooper()));
			} else {
				onReceivedBitmap(m_adView.getDrawingCache());
			}
		} catch (Exception e) {
			System.out.println("AndroidGoogleAdmobBanner exception on bitmap: " + e.getMessage());
			return;
		}
	}

	public void unload() {
		if (m_adView != null) {
			// Fields are reset inside the runnable, so a load issued before it runs is still
			// refused.
			m_qtActivity.runOnUiThread(new Runnable() {
				public void run() {
					if (m_adView != null) {
						m_adView.destroy();
					}
					
					m_adView = null;
					m_occupied = false;
				}
			});
		}
	}
	
	// natives
	public native static void bitmap(long handler, Bitmap bitmap);
	public native static void error(long handler, String errorCode);
	public native static void loaded(long handler);
	public native static void size(long handler, int widthPx, int heightPx, int width, int height);
}
