package com.talvator.dgjqxc.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.talvator.common.components.stay.pull.lib.PullToRefreshListView;
import com.talvator.common.net.HttpClient;
import com.talvator.common.utils.DataCache;
import com.talvator.common.utils.DbManager;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.bean.DrawEntry;
import com.talvator.lottery.bean.UserInfo2;
import com.talvator.lottery.biz.UserSession;
import com.talvator.testing.StandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class ActZixuanguiTest {

    /** The database file outlives the test (its path is a static), so the synced draws go with it. */
    @After
    public void forgetTheDraws() {
        DbManager.getInstance().delete("table_numberdomain_v2", null, null);
    }

    @Rule
    public StandIn standIn = new StandIn();

    /** Registers a user on the stand-in server (the SMS code read off its console) and logs the app in. */
    private static String logIn() throws Exception {
        String phone = "13900000001";
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            HttpClient.request(ApiEndpoints.getSmsUserNewUrl(), "POST", new JSONObject().put("phone", phone));
        } finally {
            // The console is restored in finally even if the request throws, so later output is
            // not swallowed.
            System.setOut(console);
        }
        // Group 1 captures only the digits of the code sent to this phone.
        Matcher m = Pattern.compile("SMS to " + phone + ": (\\d+)").matcher(printed.toString("UTF-8"));
        assertTrue(m.find());
        // The code must be validated before registryUrl accepts the registration.
        HttpClient.request(ApiEndpoints.validateSmsUrl(), "POST", new JSONObject().put("phone", phone).put("sms", m.group(1)));
        // The response's "ret" field is itself a JSON string, so it is parsed a second time before
        // its "result" user is read.
        JSONObject ret = new JSONObject(HttpClient.request(ApiEndpoints.registryUrl(), "POST",
                new JSONObject().put("phone", phone).put("name", "规").put("sex", "1").put("pwd", "pw")).getString("ret"));
        UserSession.saveCurrentUser(new UserInfo2(ret.getJSONObject("result")));
        UserSession.saveUserVersion();
        return ret.getJSONObject("result").getString("upk");
    }

    /** The test's own grant of membership on the stand-in server, where nothing can be paid. */
    private void makeMember(String upk) throws Exception {
        // The chain is server.store.vip; each hop is a private field opened by reflection.
        Field storeField = standIn.server.getClass().getDeclaredField("store");
        storeField.setAccessible(true);
        Object store = storeField.get(standIn.server);
        Field vipField = store.getClass().getDeclaredField("vip");
        vipField.setAccessible(true);
        Object vip = vipField.get(store);
        Method grant = Class.forName("standin.server.VipEndpoints").getDeclaredMethod("grantVip", vip.getClass(), String.class, String.class);
        grant.setAccessible(true);
        // grantVip is static, so it is invoked with a null receiver, granting the user with this
        // upk under "v1".
        grant.invoke(null, vip, upk, "v1");
    }

    private static Intent query(ActZixuangui activity) throws Exception {
        activity.findViewById(R.id.button_new_zhixuangui).performClick();
        // The query runs asynchronously, so the test waits for the result screen's start request
        // before taking it.
        StandIn.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aMembersQueryListsItsRulesAndARuleIsKeptAsAFavourite() throws Exception {
        makeMember(logIn());
        ActZixuangui activity = Robolectric.buildActivity(ActZixuangui.class).setup().get();
        Intent result = query(activity);
        assertEquals(ActZixuanguiResult.class.getName(), result.getComponent().getClassName());
        // The members' query carries msgID 5, while the non-members' demo below carries 110.
        assertEquals(5, result.getIntExtra("msgID", 0));
        assertTrue(DataCache.getItems().size() > 0);
        DrawEntry first = DataCache.getItems().get(0);
        assertEquals("对应规", first.regularName);
        assertEquals("2", first.hit);

        ActZixuanguiResult page = Robolectric.buildActivity(ActZixuanguiResult.class, result).setup().get();
        ListView list = (ListView) page.findViewById(R.id.zhixuangui_result_list);
        assertEquals(DataCache.getItems().size(), list.getAdapter().getCount());
        // The first click saves the top rule as a favourite and toasts commit_result_3.
        list.getAdapter().getView(0, null, list).findViewById(R.id.zhixuangui_result_list_item_btn).performClick();
        StandIn.await(() -> page.getString(R.string.commit_result_3).equals(ShadowToast.getTextOfLatestToast()));
        // The clock moves on 2 s before the second click, so pending main-thread work from the
        // first save runs first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Clicking the same row again toasts commit_result_1 instead of commit_result_3.
        list.getAdapter().getView(0, null, list).findViewById(R.id.zhixuangui_result_list_item_btn).performClick();
        StandIn.await(() -> page.getString(R.string.commit_result_1).equals(ShadowToast.getTextOfLatestToast()));

        ActFavoriteZhinenggui favourites = Robolectric.buildActivity(ActFavoriteZhinenggui.class).setup().get();
        ListView saved = ((PullToRefreshListView) favourites.findViewById(R.id.favorite_list_fragment_alv)).getRefreshableView();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The list fills asynchronously; it is read only once its adapter exists and holds two
        // entries.
        StandIn.await(() -> saved.getAdapter() != null && saved.getAdapter().getCount() == 2);
        assertEquals(first.name, ((DrawEntry) saved.getAdapter().getItem(1)).name);
        assertEquals(first.issue, ((DrawEntry) saved.getAdapter().getItem(0)).issue);
    }

    @Test
    public void aNonMembersQueryShowsTheDemo() throws Exception {
        logIn();
        ActZixuangui activity = Robolectric.buildActivity(ActZixuangui.class).setup().get();
        Intent result = query(activity);
        assertEquals(110, result.getIntExtra("msgID", 0));
        // A non-member gets a single demo item whose comment is the choice_number_term string.
        assertEquals(1, DataCache.getItems().size());
        assertEquals(activity.getString(R.string.choice_number_term), DataCache.getItems().get(0).listComment);
    }

    @Test
    public void clearingAnEmptyFavouriteListSaysItIsEmpty() throws Exception {
        logIn();
        ActFavoriteZhinenggui favourites = Robolectric.buildActivity(ActFavoriteZhinenggui.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The clear button's dialog appears synchronously, so it is read straight away.
        favourites.findViewById(R.id.alv_clear).performClick();
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(favourites.getString(R.string.err_empty_list), shadowOf(dialog).getMessage().toString());
    }
}
