/*
 * Stand-in for the Android host: Robolectric plays the device. This launcher does the host's part and
 * no more: it starts the stand-in server, points the app's online config at it, starts the launcher
 * activity of the manifest, runs the main looper (following each activity the app starts, on a back
 * stack as the host keeps it), then prints which activity shows with its visible texts and saves a PNG
 * of the screen to target/screen.png. On a first run it pages through the guide and taps its button, as
 * the user would.
 * Run: mvn -q test -Dtest=StartApp   (seconds to run: -Dstart.seconds=N, default 8)
 */
package standin.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.biz.OnlineConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private static final String[] SERVICES = {"advertise", "activity", "ct", "circle", "dream", "num", "professor",
            "qxc", "sec", "smartregular", "smartregular_2", "system", "user", "form", "share"};

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start(0, new File("stubs/server/draws.json"), new File("stubs/server/operator.json"));
        System.out.println("stand-in server: " + server.baseUrl());
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5f2b1c9e0a7d4e31");
        JSONObject uris = new JSONObject();
        for (String service : SERVICES) {
            uris.put(service, server.baseUrl());
        }
        OnlineConfig.saveConfig(new JSONObject().put("a_uri_setting", uris.toString()).toString());
        ApiEndpoints.loadBaseUrls();

        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        if (launchers.isEmpty()) {
            System.out.println("the manifest declares no launcher activity yet");
            server.stop();
            return;
        }
        // The host's back stack: an activity started by the app goes on top of the one showing, and
        // when the top one finishes, the one below it shows again.
        List<ActivityController<? extends Activity>> stack = new ArrayList<>();
        ActivityController<? extends Activity> first = launch(main.setClassName(RuntimeEnvironment.getApplication(), launchers.get(0).activityInfo.name));
        if (first == null) {
            server.stop();
            return;
        }
        stack.add(first);
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 8);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // the user's part first, so what it starts or finishes is followed in this same pass
            passGuide(stack.get(stack.size() - 1).get());
            // Robolectric hands back the newest start first; these are launched in the app's order.
            List<Intent> started = new ArrayList<>();
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                started.add(0, next);
            }
            for (Intent next : started) {
                if (next.getComponent() == null) {
                    continue;
                }
                System.out.println("started " + next.getComponent().getClassName());
                ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
                if (!below.get().isFinishing()) {
                    below.pause();
                }
                ActivityController<? extends Activity> controller = launch(next);
                if (controller != null) {
                    stack.add(controller);
                }
            }
            boolean topFinished = false;
            for (int i = stack.size() - 1; i >= 0 && stack.size() > 1; i--) {
                if (stack.get(i).get().isFinishing()) {
                    topFinished |= i == stack.size() - 1;
                    stack.remove(i);
                }
            }
            if (topFinished) {
                stack.get(stack.size() - 1).resume();
            }
            Thread.sleep(50);
        }
        Activity shown = stack.get(stack.size() - 1).get();
        System.out.println("showing: " + shown.getClass().getName());
        View root = shown.getWindow().getDecorView();
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to " + png.getAbsolutePath());
        server.stop();
    }

    private static ActivityController<? extends Activity> launch(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup();
        } catch (Exception | LinkageError e) {
            System.out.println("cannot start " + intent.getComponent().getClassName() + ": " + e);
            return null;
        }
    }

    /** The user's part on a first run: page the guide (pager vpGuide) to its end and tap its button btnSkip. */
    private static void passGuide(Activity activity) {
        String pkg = activity.getPackageName();
        View pager = activity.findViewById(activity.getResources().getIdentifier("vpGuide", "id", pkg));
        View skip = activity.findViewById(activity.getResources().getIdentifier("btnSkip", "id", pkg));
        if (!(pager instanceof ViewPager) || skip == null || activity.isFinishing()) {
            return;
        }
        ViewPager guide = (ViewPager) pager;
        guide.setCurrentItem(guide.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        if (skip.getVisibility() == View.VISIBLE) {
            System.out.println("paged through the guide and tapped its button");
            skip.performClick();
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
