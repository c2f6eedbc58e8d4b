/*
 * Runs the Play in-app review for native code: requestAndLaunch asks the ReviewManager for review
 * info, and its completion listener passes the task to launchReview, which starts the review flow
 * on the stored activity. A failed request, a thrown exception or the end of the flow each leads
 * to the native finished(), so the caller gets that callback on each of these paths.
 */
package de.cyrobex.Mobile.AppReview;

import android.app.Activity;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

public class AndroidAppReview {
	private Activity m_qtActivity = null;
	private ReviewManager m_manager = null;
	
	public AndroidAppReview(Activity activity) {
		m_qtActivity = activity;
		m_manager = ReviewManagerFactory.create(activity);
	}
	
	private void launchReview(Task<ReviewInfo> task) {
		if (task.isSuccessful()) {
	        try {
		        ReviewInfo reviewInfo = task.getResult();
		        Task<Void> flow = m_manager.launchReviewFlow(m_qtActivity, reviewInfo);
		        // The flow's result is not inspected, so finished reports that the flow ended, not
		        // whether a review was left.
		        flow.addOnCompleteListener(flowTask -> finished());
	        } catch (Exception e) {
	        	System.out.println("AndroidAppReview exception on launch: " + e.getMessage());
	        	finished();
	        }
	    } else {
            finished();
	    }
	}

	public void requestAndLaunch() {
		try {
			Task<ReviewInfo> request = m_manager.requestReviewFlow();
	        request.addOnCompleteListener(task -> launchReview(task));
        } catch (Exception e) {
        	System.out.println("AndroidAppReview exception on request: " + e.getMessage());
        	finished();
        }
	}
	
	public native static void finished();
}
