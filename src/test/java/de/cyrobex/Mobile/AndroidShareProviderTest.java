/*
 * Checks AndroidShareProvider against an ApeActivity built by Robolectric: each test calls mail,
 * share or shareService and then reads back the intent the activity was asked to start. Started
 * intents queue up on the activity's shadow. The sent helper takes them oldest first, requires
 * each to be a chooser and returns the intent wrapped inside it, so each call that opens a chooser
 * is matched by one sent in the same order. JUnit makes a new instance for each test method, so
 * every test gets its own activity and provider.
 */
package de.cyrobex.Mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.StrictMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class AndroidShareProviderTest
{
    /**
     * setup takes the activity through create, start and resume before the provider is given it.
     */
    private final ApeActivity activity = Robolectric.buildActivity(ApeActivity.class).setup().get();
    private final AndroidShareProvider provider = new AndroidShareProvider(activity);

    /**
     * Pops the oldest unread started intent. If nothing was started, getNextStartedActivity
     * returns null and the getAction call fails with a NullPointerException rather than an
     * assertion message.
     */
    private Intent sent()
    {
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void mailAndShareTextWithLink()
    {
        // Per the assertions below, the fourth and fifth arguments come back as the EXTRA_EMAIL
        // and EXTRA_CC extras, each as a one-element array.
        assertTrue(provider.mail("Send", "Subject", "Body", "a@example.org", "b@example.org"));
        Intent mail = sent();
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"a@example.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertArrayEquals(new String[]{"b@example.org"}, mail.getStringArrayExtra(Intent.EXTRA_CC));

        assertTrue(provider.share("Share", "Subject", "Hi", "https://example.org/x", ""));
        Intent text = sent();
        assertEquals("text/plain", text.getType());
        assertEquals("Hi\n\nhttps://example.org/x", text.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(text.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void assetImageIsReadableThroughTheProvider() throws Exception
    {
        // An assets:/ path is expected to come back as a content URI under the app's authority,
        // keeping the file name share.png, with image/jpeg as its type.
        provider.share("Share", "Subject", "Hi", "", "assets:/share.png");
        Intent image = sent();
        assertEquals("image/jpeg", image.getType());
        Uri uri = image.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://de.oblatro.mobillife/share.png", uri.toString());
        // Opening the URI through the content resolver shows that it really yields the asset's
        // bytes: the first four must be the PNG signature 0x89 'P' 'N' 'G'.
        try ( InputStream in = activity.getContentResolver().openInputStream(uri) )
        {
            byte[] head = new byte[4];
            assertEquals(4, in.read(head));
            assertArrayEquals(new byte[]{(byte)0x89, 'P', 'N', 'G'}, head);
        }
    }

    @Test
    public void shareServiceStartsOnlyWhenAPackageMatches()
    {
        // With no installed package matching, shareService answers false and starts nothing, which
        // the null next activity confirms.
        assertFalse(provider.shareService("com.example.chat", "Hi", "Subject", "", ""));
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());

        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.chat.app";
        info.activityInfo.name = "Share";
        // Registers an ACTION_SEND text/plain handler in the package com.example.chat.app. The
        // intent is then expected to be aimed at that full package name, although the call asked
        // for com.example.chat.
        Shadows.shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);

        // as Android 7 and later do for the app, a file: URI leaving it throws
        StrictMode.enableDeathOnFileUriExposure();
        // Death on file URI exposure is on only for this call and is switched off in finally, so
        // the StrictMode setting cannot reach later tests. The call passing shows that the cache
        // file is not sent as a file: URI.
        try {
            assertTrue(provider.shareService("com.example.chat", "Hi", "Subject", "", new File(activity.getCacheDir(), "pic.png").getPath()));
        } finally {
            StrictMode.disableDeathOnFileUriExposure();
        }
        Intent service = sent();
        assertEquals("com.example.chat.app", service.getPackage());
        assertEquals("Hi", service.getStringExtra(Intent.EXTRA_TEXT));
        // A file in the cache dir is expected as a content URI under the fileprovider authority,
        // with temp as its path segment.
        assertEquals(Uri.parse("content://de.oblatro.mobillife.fileprovider/temp/pic.png"), service.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
