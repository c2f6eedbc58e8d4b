/*
 * Builds ACTION_SEND intents and opens a system chooser for mail, for a general share, or for a
 * share aimed at one installed app. shareService first calls available, which saves the matched
 * package in m_servicePackage, and then restricts the intent to that package. Each public method
 * returns true once the chooser has been started. The only false result comes from shareService
 * when no package matches.
 */
package de.cyrobex.Mobile;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.List;

public class AndroidShareProvider
{
    Activity m_qtActivity;
    // The installed package that available() matched last.
    String m_servicePackage;

    public AndroidShareProvider(final Activity qtActivity) {
        System.out.println("Initializing Share Provider");

        m_qtActivity = qtActivity;
    }

    /**
     * Lists the activities that accept text/plain ACTION_SEND and takes the first whose package
     * name starts with service, so "com.example" matches "com.example.app". If none matches, it
     * returns false and leaves m_servicePackage unchanged.
     */
    private boolean available(final String service) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        PackageManager pm = m_qtActivity.getPackageManager();
        List<ResolveInfo> activityList = pm.queryIntentActivities(intent, 0);
        if ( !activityList.isEmpty() ) {
            for ( ResolveInfo info : activityList ) {
                if ( info.activityInfo.packageName.startsWith(service) ) {
                    m_servicePackage = info.activityInfo.packageName;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The message/rfc822 type limits the chooser to mail handlers. The to and cc strings each
     * become a one-element array, and popup_title titles the chooser.
     */
    public boolean mail(final String popup_title, final String title, final String content, final String to, final String cc)
    {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_SUBJECT, title);
        i.putExtra(Intent.EXTRA_TEXT, content);
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        i.putExtra(Intent.EXTRA_CC, new String[]{cc});

        m_qtActivity.startActivity(Intent.createChooser(i, popup_title));

        return true;
    }

    /**
     * All string arguments must be non-null, because isEmpty is called on them. A non-empty link
     * is added after a blank line, so content "Hi" with link "x" becomes "Hi\n\nx".
     */
    public boolean share(final String popup_title, final String title, final String content, final String link, final String string_image_uri)
    {
        String text = content;

        Intent i = new Intent(Intent.ACTION_SEND);

        if(!string_image_uri.isEmpty()) {
            i.setType("image/jpeg");
        } else {
            i.setType("text/plain");
        }

        i.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

        if(!link.isEmpty()) {
            text += "\n\n" + link;
        }

        i.putExtra(Intent.EXTRA_SUBJECT, title);
        i.putExtra(Intent.EXTRA_TEXT, text);

        if ( !string_image_uri.isEmpty() )
        {
            Uri bmpUri = Uri.parse(string_image_uri);
            if ( string_image_uri.startsWith("assets:/") )
            {
                // Relative asset path
                bmpUri = Uri.parse("content://" + m_qtActivity.getApplicationContext().getPackageName() + "/" + string_image_uri.substring(8));
            }

            i.putExtra(Intent.EXTRA_STREAM, bmpUri);
        }

        m_qtActivity.startActivity(Intent.createChooser(i, popup_title));

        return true;
    }

    public boolean shareService( final String service, final String content, final String subject, final String image_url, final String image_temp_path)
    {
        if(!available(service)) {
            return false;
        }

        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        i.putExtra(Intent.EXTRA_TEXT, content);
        // When both image_url and image_temp_path are given, the second putExtra overwrites
        // EXTRA_STREAM, so the temp file is the one shared.
        if(!image_url.isEmpty()) {
            i.putExtra(Intent.EXTRA_STREAM, Uri.parse(image_url));
        }
        if(!image_temp_path.isEmpty()) {
            // A file: URI may not leave the app since Android 7; FileProvider shares the cache.
            i.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(m_qtActivity, m_qtActivity.getPackageName() + ".fileprovider", new File(image_temp_path)));
        }
        // Restricts delivery to the installed package that available matched.
        i.setPackage(m_servicePackage);
        // subject is used only as the chooser title and is never put as EXTRA_SUBJECT.
        m_qtActivity.startActivity(Intent.createChooser(i, subject));

        return true;
    }

}
