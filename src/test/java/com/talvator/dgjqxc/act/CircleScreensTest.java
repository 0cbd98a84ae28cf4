/*
 * Builds single circle screens under Robolectric on SDK 35. Users, posts, favourites and comments
 * are seeded on the StandIn server through CircleData, and a user is logged in where the screen
 * needs one. Most checks wait for an adapter count from the server's answer or read the intent a
 * click queues. The picture tests instead check the "current/total" page label and the image
 * matrix of a bottom-aligned picture.
 */
package com.talvator.dgjqxc.act;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talvator.common.components.ScaleImageView;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.ImageRef;
import com.talvator.lottery.bean.UserInfo2;
import com.talvator.lottery.biz.UserSession;
import com.talvator.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import standin.server.CircleData;

/** The smaller screens of the circle: favourites, user search, the post-type choice, pictures. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CircleScreensTest {

    @Rule
    public StandIn standIn = new StandIn();

    /**
     * CircleData.addUser returns the new user's upk at index 0 and token at index 1. Those are put
     * with the name into a UserInfo2 JSON string, saved as the current user together with its
     * version, and the pair is returned so tests can use index 0 as the upk.
     */
    private String[] login(String phone, String name) throws Exception {
        String[] user = CircleData.addUser(standIn.server, phone, name);
        UserSession.saveCurrentUser(new UserInfo2("{\"upk\":\"" + user[0] + "\",\"name\":\"" + name + "\",\"token\":\"" + user[1] + "\"}"));
        UserSession.saveUserVersion();
        return user;
    }

    @Test
    public void favouritesListTheFavouritePosts() throws Exception {
        String[] me = login("13800000011", "dan");
        // Three posts of type "3" by the same user; only the first and third are favourited, so
        // the middle one must not appear.
        String first = CircleData.addPost(standIn.server, me[0], "3", "收藏一");
        CircleData.addPost(standIn.server, me[0], "3", "没收藏");
        String third = CircleData.addPost(standIn.server, me[0], "3", "收藏二");
        CircleData.favourite(standIn.server, first, me[0]);
        CircleData.favourite(standIn.server, third, me[0]);

        ActFavorite activity = Robolectric.buildActivity(ActFavorite.class).setup().get();
        // one issue header and its two posts
        StandIn.await(() -> activity.adapter.getCount() == 3);

        // the author has posted, so takes rewards: paid from the amount screen
        View rewardButton = activity.adapter.getView(1, null, new FrameLayout(activity)).findViewById(R.id.action_reward);
        // Position 1 is the first post after the issue header; the FrameLayout serves only as the
        // parent the row is inflated against.
        assertEquals(View.VISIBLE, rewardButton.getVisibility());
        rewardButton.performClick();
        // The author here is the logged-in user, so the reward intent must name that user's own
        // upk and name.
        Intent reward = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActDashangAmountSelect.class.getName(), reward.getComponent().getClassName());
        assertEquals(me[0], reward.getStringExtra("toUpk"));
        assertEquals("dan", reward.getStringExtra("toName"));
    }

    @Test
    public void searchFindsUsersByName() throws Exception {
        login("13800000012", "eve");
        // Both new names contain "彩友" and the logged-in "eve" does not, so the search should
        // return exactly two users.
        CircleData.addUser(standIn.server, "13800000013", "彩友甲");
        CircleData.addUser(standIn.server, "13800000014", "彩友乙");

        ActSearchCircle activity = Robolectric.buildActivity(ActSearchCircle.class).setup().get();
        ((EditText) activity.findViewById(R.id.search_input)).setText("彩友");
        activity.findViewById(R.id.btnSearch).performClick();
        StandIn.await(() -> activity.resultAdapter.getCount() == 2);
    }

    @Test
    public void postTypeChoiceOpensItsPostingScreen() throws Exception {
        login("13800000015", "fay");
        ActPostTypeSelect activity = Robolectric.buildActivity(ActPostTypeSelect.class).setup().get();
        activity.findViewById(R.id.post_btn_laomuji).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActPostLaomuji.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void galleryCountsThePictures() {
        ArrayList<ImageRef> urls = new ArrayList<>();
        urls.add(new ImageRef("http://127.0.0.1:1/a.jpg", "a"));
        urls.add(new ImageRef("http://127.0.0.1:1/b.jpg", "b"));
        // "currentPage" is zero-based: page 1 of two pictures is expected to show as "2/2". The
        // title depends only on the list size and the start page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActGalleryExplore.class)
                .putExtra("urls", urls).putExtra("currentPage", 1);
        ActGalleryExplore activity = Robolectric.buildActivity(ActGalleryExplore.class, intent).setup().get();
        assertEquals("2/2", ((TextView) activity.findViewById(R.id.menu_title)).getText().toString());
    }

    @Test
    public void moreCommentsListTheUsersCommentsOnThePost() throws Exception {
        String[] me = login("13800000016", "gil");
        String[] other = CircleData.addUser(standIn.server, "13800000017", "hal");
        // The post belongs to the other user, but three comments are added: two by the logged-in
        // user and one by the author.
        String rid = CircleData.addPost(standIn.server, other[0], "3", "帖子");
        CircleData.addComment(standIn.server, rid, me[0], "一楼");
        CircleData.addComment(standIn.server, rid, other[0], "二楼");
        CircleData.addComment(standIn.server, rid, me[0], "三楼");

        // The intent names the post and the logged-in user's upk, and the list must hold only that
        // user's two comments.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActMoreComment.class)
                .putExtra("rid", rid).putExtra("upk", me[0]);
        ActMoreComment activity = Robolectric.buildActivity(ActMoreComment.class, intent).setup().get();
        android.widget.ListView list = (android.widget.ListView) ((com.talvator.common.components.stay.pull.lib.PullToRefreshListView)
                activity.findViewById(R.id.list)).getRefreshableView();
        // The adapter is null until the first load sets it. Header and footer views are counted by
        // the list's adapter, so they are subtracted to count only comment rows.
        StandIn.await(() -> list.getAdapter() != null
                && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
    }

    @Test
    public void collectionOpensTheFavourites() {
        ActMyCollection activity = Robolectric.buildActivity(ActMyCollection.class).setup().get();
        activity.findViewById(R.id.ll_favorite).performClick();
        assertEquals(ActFavorite.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pictureAndLocalGalleryOpen() {
        ArrayList<ImageRef> urls = new ArrayList<>();
        urls.add(new ImageRef("http://127.0.0.1:1/a.jpg", "a"));
        ActPictureExplore picture = Robolectric.buildActivity(ActPictureExplore.class,
                new Intent(RuntimeEnvironment.getApplication(), ActPictureExplore.class).putExtra("urls", urls)).setup().get();
        // One picture with no "currentPage" extra opens on the first page, shown as "1/1".
        assertEquals("1/1", ((TextView) picture.findViewById(R.id.tv_title)).getText().toString());

        ArrayList<String> ids = new ArrayList<>();
        ids.add("41");
        ids.add("42");
        // Two local ids opening on the first gives "1/2".
        ActGalleryLocalExplore local = Robolectric.buildActivity(ActGalleryLocalExplore.class,
                new Intent(RuntimeEnvironment.getApplication(), ActGalleryLocalExplore.class).putStringArrayListExtra("ids", ids)).setup().get();
        assertEquals("1/2", ((TextView) local.findViewById(R.id.menu_title)).getText().toString());
    }

    @Test
    public void aBottomAlignedPictureTallerThanTheViewShowsItsBottom() {
        ArrayList<ImageRef> urls = new ArrayList<>();
        urls.add(new ImageRef("http://127.0.0.1:1/a.jpg", "a"));
        // With selected set, this picture is expected to align to the bottom of its view.
        urls.get(0).selected = true;
        ActPictureExplore picture = Robolectric.buildActivity(ActPictureExplore.class,
                new Intent(RuntimeEnvironment.getApplication(), ActPictureExplore.class).putExtra("urls", urls)).setup().get();
        ScaleImageView view = picture.findViewById(R.id.iv_picture_explore);
        // A 100 by 1000 bitmap scaled to the view's width is 10 × width tall. To show its bottom,
        // the Y translation must be height − 10 × width; for a view 320 wide and 470 high that is
        // 470 − 3200 = −2730, checked within half a pixel.
        view.setImageBitmap(Bitmap.createBitmap(100, 1000, Bitmap.Config.ARGB_8888));
        float[] m = new float[9];
        view.getImageMatrix().getValues(m);
        assertEquals(view.getHeight() - 1000f * view.getWidth() / 100, m[Matrix.MTRANS_Y], 0.5f);
    }
}
