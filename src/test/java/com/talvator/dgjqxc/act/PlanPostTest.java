package com.talvator.dgjqxc.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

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
        plan.qianNumbers = "3;7;";
        ArrayList<DigitPlan> plans = new ArrayList<>();
        plans.add(plan);
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("data", plans));
        activity.findViewById(R.id.btn_submit).performClick();

        StandIn.await(() -> CircleData.postCount(standIn.server) == 1);
        String[] post = CircleData.lastPost(standIn.server);
        assertEquals("1", post[1]);
        assertTrue(CircleData.lastDataJson(standIn.server).contains("3;7;"));
    }

    @Test
    public void submitWithoutPlansSaysSo() throws Exception {
        ActPostMianshen mianshen = open();
        mianshen.findViewById(R.id.btn_submit).performClick();
        assertEquals(mianshen.getString(R.string.tip_no_plan),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ActPostYuceFangan plans = Robolectric.buildActivity(ActPostYuceFangan.class).setup().get();
        plans.findViewById(R.id.submit).performClick();
        assertEquals(plans.getString(R.string.post_plan_empty), ShadowToast.getTextOfLatestToast());
    }
}
