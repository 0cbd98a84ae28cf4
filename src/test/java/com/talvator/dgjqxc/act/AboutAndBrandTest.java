/*
 * Checks the about screen's title, version text and regulation link, and that settings and
 * favourites open their screens. It also checks that a browsable dgjqxc link resolves to an
 * exported web splash, and that the brand screen closes after three seconds or when skipped.
 * Started activities are only inspected through their intents and are never run.
 */
package com.talvator.dgjqxc.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvator.common.utils.DeviceUtils;
import com.talvator.dgjqxc.ActSplashWelcomeFromWeb;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.biz.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AboutAndBrandTest {

    @Test
    public void aboutShowsTheVersionAndOpensTheRegulation() {
        ActAbout act = Robolectric.buildActivity(ActAbout.class).setup().get();
        String version = DeviceUtils.getVersionName(act.getApplication());
        // The title is the app name, then " V", then the version name read from the package, so
        // the test follows whatever version the build carries.
        assertEquals(act.getString(R.string.app_name) + " V" + version,
                ((TextView) act.findViewById(R.id.app_name)).getText().toString());
        assertEquals(version, ((TextView) act.findViewById(R.id.app_version)).getText().toString());

        act.findViewById(R.id.regulation_btn_lay).performClick();
        Intent page = shadowOf(act).getNextStartedActivity();
        assertEquals(ActWebView.class.getName(), page.getComponent().getClassName());
        // The regulation page is a bundled asset opened with upk=0 as its query, and its title
        // comes from the regulation string.
        assertEquals("file:///android_asset/regulation.html?upk=0", page.getStringExtra("url"));
        assertEquals(act.getString(R.string.regulation), page.getStringExtra("title"));
    }

    @Test
    public void theAboutPageTheSmartRuleFavouritesAndWebLinksOpenAsOnADevice() {
        // a device throws for a screen the manifest doesn't declare
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ActSetting settings = Robolectric.buildActivity(ActSetting.class).setup().get();
        settings.findViewById(R.id.layout_about_ui).performClick();
        // With activity checking on, this start would throw if ActAbout were not declared in the
        // manifest.
        assertEquals(ActAbout.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        ActMyCollection collection = Robolectric.buildActivity(ActMyCollection.class).setup().get();
        collection.findViewById(R.id.rl_favorite_zhinenggui).performClick();
        assertEquals(ActFavoriteZhinenggui.class.getName(),
                shadowOf(collection).getNextStartedActivity().getComponent().getClassName());

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("dgjqxc://open")).addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving with flags 0 goes through the merged manifest, so this checks the intent
        // filter on the web splash. Exported must be true for another app, such as a browser, to
        // start it.
        ResolveInfo web = settings.getPackageManager().resolveActivity(link, 0);
        assertEquals(ActSplashWelcomeFromWeb.class.getName(), web.activityInfo.name);
        assertTrue(web.activityInfo.exported);
    }

    @Test
    public void theBrandShowsForThreeSecondsUnlessSkipped() {
        // the splash saves the screen size before it shows the brand
        AppPreferences.saveScreenResolution(1080, 1836, 3f);
        ActShowBrand brand = Robolectric.buildActivity(ActShowBrand.class).setup().get();
        // With the saved size of 1080 by 1836 at density 3, the brand image must come from the
        // splash17 drawable.
        assertEquals(R.drawable.splash17, shadowOf(((ImageView) brand.findViewById(R.id.brandImage)).getDrawable())
                .getCreatedFromResId());
        // At 2900 ms the brand is still open, and another 100 ms, reaching 3000, closes it, which
        // pins the timeout between 2.9 and 3.0 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertFalse(brand.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(brand.isFinishing());

        ActShowBrand skipped = Robolectric.buildActivity(ActShowBrand.class).setup().get();
        // A fresh brand screen closes on the skip tap without waiting out its timer; the idle runs
        // whatever the click posts.
        skipped.findViewById(R.id.skipView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(skipped.isFinishing());
    }
}
