/*
 * Exercises the prediction-post flow under Robolectric at SDK 35. open() makes a server user,
 * stores it as the session and builds ActPostMianshen, which starts ActPostYuceFangan at once. One
 * test hands a built DigitPlan back as that result, submits, and checks the post the server
 * stored. Two tests build the plan screen from the started intent and click digit cells: one
 * checks the plan count and a readable row, the other loads a plan type and picks a main digit
 * through a dialog. The last test submits with no plans on both screens.
 */
package com.talvator.dgjqxc.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.DigitPlan;
import com.talvator.lottery.bean.UserInfo2;
import com.talvator.lottery.biz.UserSession;
import com.talvator.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import standin.server.CircleData;

/** A prediction post: plans chosen in ActPostYuceFangan, posted by ActPostMianshen. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PlanPostTest {

    @Rule
    public StandIn standIn = new StandIn();

    private ActPostMianshen open() throws Exception {
        String[] user = CircleData.addUser(standIn.server, "13800000021", "gus");
        // The session JSON is assembled from addUser's array: index 0 is the upk and index 1 the
        // token.
        UserSession.saveCurrentUser(new UserInfo2("{\"upk\":\"" + user[0] + "\",\"name\":\"gus\",\"token\":\"" + user[1] + "\"}"));
        UserSession.saveUserVersion();
        return Robolectric.buildActivity(ActPostMianshen.class).setup().get();
    }

    @Test
    public void postsTheChosenPlan() throws Exception {
        ActPostMianshen activity = open();
        // the screen asks for plans at once
        assertEquals(ActPostYuceFangan.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        DigitPlan plan = new DigitPlan();
        plan.type = "1";
        plan.qianSet.add(3);
        plan.qianSet.add(7);
        // The same digits appear in the set and in the number string, each digit followed by ";".
        // The string is what later shows up in the stored data JSON.
        plan.qianNumbers = "3;7;";
        ArrayList<DigitPlan> plans = new ArrayList<>();
        plans.add(plan);
        // Called directly with request code 1 and the list under "data", the shape the plan
        // screen's result takes here.
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("data", plans));
        activity.findViewById(R.id.btn_submit).performClick();

        StandIn.await(() -> CircleData.postCount(standIn.server) == 1);
        String[] post = CircleData.lastPost(standIn.server);
        assertEquals("1", post[1]);
        // The plan's "3;7;" string must reach the server inside the post's data JSON.
        assertTrue(CircleData.lastDataJson(standIn.server).contains("3;7;"));
    }

    @Test
    public void anAddedPlanIsCountedAndItsSelectedRowStaysReadable() throws Exception {
        ActPostYuceFangan plans = Robolectric.buildActivity(ActPostYuceFangan.class,
                shadowOf(open()).getNextStartedActivity()).setup().get();
        // the first type (头尾) takes a thousands and a units digit
        digit(plans, R.id.yuce_section1, 3).performClick();
        // The units digit lives in the fourth section, so the two clicks fill both positions this
        // type needs.
        digit(plans, R.id.yuce_section4, 7).performClick();
        plans.findViewById(R.id.yuce_add).performClick();
        assertEquals("1", ((TextView) plans.findViewById(R.id.planCount)).getText().toString());

        // The row is built with a fresh FrameLayout as parent. Its background must be a
        // ColorDrawable or the cast fails.
        View row = plans.adapter.getView(0, null, new FrameLayout(plans));
        int label = ((TextView) row.findViewById(R.id.label)).getCurrentTextColor();
        // calculateContrast gives a ratio from 1 to 21, so requiring at least 3 means the selected
        // row's label color differs enough from its background.
        assertTrue(ColorUtils.calculateContrast(label, ((ColorDrawable) row.getBackground()).getColor()) >= 3);
    }

    @Test
    public void aHundredsMainDigitCanBePicked() throws Exception {
        ActPostYuceFangan plans = Robolectric.buildActivity(ActPostYuceFangan.class,
                shadowOf(open()).getNextStartedActivity()).setup().get();
        // The whole list is scanned for the 中肚 item and it is loaded. There is no break, so if two
        // items carried that label, the later one would be loaded.
        for (int i = 0; i < plans.adapter.getCount(); i++) {
            if ("中肚".equals(plans.adapter.getItem(i).label)) {
                plans.loadPlanAt(i);
            }
        }
        // Two hundreds digits are chosen before z1 opens the main-digit picker.
        digit(plans, R.id.yuce_section2, 3).performClick();
        digit(plans, R.id.yuce_section2, 5).performClick();
        plans.findViewById(R.id.z1).performClick();
        Dialog pick = ShadowDialog.getLatestDialog();
        ArrayList<View> tiles = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains "3", case-insensitively,
        // across the dialog's window. The first match is clicked.
        pick.getWindow().getDecorView().findViewsWithText(tiles, "3", View.FIND_VIEWS_WITH_TEXT);
        tiles.get(0).performClick();
        // The cancel button only closes the picker; the choice already made shows in z1 as 主3.
        pick.findViewById(R.id.btncancel).performClick();

        assertEquals("主3", ((TextView) plans.findViewById(R.id.z1)).getText().toString());
    }

    /** The cell of a digit in one of the four sections. */
    private static View digit(Activity activity, int section, int digit) {
        ArrayList<View> cells = new ArrayList<>();
        activity.findViewById(section).findViewsWithText(cells, String.valueOf(digit), View.FIND_VIEWS_WITH_TEXT);
        // Text matching finds the text view, but the clickable cell is its parent. The first view
        // in the section containing the digit's text is taken.
        return (View) cells.get(0).getParent();
    }

    @Test
    public void submitWithoutPlansSaysSo() throws Exception {
        ActPostMianshen mianshen = open();
        mianshen.findViewById(R.id.btn_submit).performClick();
        // With no plan attached, submitting shows the tip_no_plan alert rather than posting.
        assertEquals(mianshen.getString(R.string.tip_no_plan),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Built without an intent. Submitting an empty plan list gives the post_plan_empty toast.
        ActPostYuceFangan plans = Robolectric.buildActivity(ActPostYuceFangan.class).setup().get();
        plans.findViewById(R.id.submit).performClick();
        assertEquals(plans.getString(R.string.post_plan_empty), ShadowToast.getTextOfLatestToast());
    }
}
