/*
 * Walks the social screens with logged-in and logged-out users: the video screen opened from a
 * grid, another user's page, the friends lists and the favourites. The helpers page, grid and list
 * find a pager page and wait until its RecyclerView or ListView holds the expected number of
 * items. grid also waits until that many child views exist, so getChildAt can reach them. Follow
 * and like actions are checked on screen and, where a test calls the backend directly, in its
 * answer.
 */
package com.zalvania.businessmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import androidx.recyclerview.widget.RecyclerView;
import com.zalvania.businessmanage.Demand.DemandDetailsActivity;
import com.zalvania.businessmanage.Home.ConfirmOrderActivity;
import com.zalvania.businessmanage.Home.GoodsCommentActivity;
import com.zalvania.businessmanage.Home.HomeRecommendFragment;
import com.zalvania.businessmanage.Mine.MyCollectionActivity;
import com.zalvania.businessmanage.Mine.MyCollectionDemandFragment;
import com.zalvania.businessmanage.Mine.MyCollectionServiceFragment;
import com.zalvania.businessmanage.Mine.MyCollectionWorkFragment;
import com.zalvania.businessmanage.Mine.MyFansFragment;
import com.zalvania.businessmanage.Mine.MyFollowFragment;
import com.zalvania.businessmanage.Mine.MyFriendsActivity;
import com.zalvania.businessmanage.Mine.OtherHomePageActivity;
import com.zalvania.businessmanage.Mine.VideoActivity;
import com.zalvania.businessmanage.Public.LoginActivity;
import com.zalvania.businessmanage.Public.MainActivity;
import io.rong.imkit.conversation.RongConversationActivity;
import org.junit.Test;

/** The video screen, another user's page, friends and favourites. */
public class SocialJobsTest extends AppTestCase {

    /** Page i of a ViewPager of plain views (added in page order). */
    private static View page(View root, int i) {
        return ((ViewGroup) root.findViewById(R.id.view_pager)).getChildAt(i);
    }

    private static RecyclerView grid(View page, int items) {
        RecyclerView rv = page.findViewById(R.id.recyclerView);
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == items && rv.getChildCount() == items);
        return rv;
    }

    private static ListView list(View root, int rows) {
        ListView lv = root.findViewById(R.id.list_view);
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows);
        return lv;
    }

    @Test
    public void videoScreenOpensAtTheTappedGridItemWithTheFeedJobsAndBack() {
        loginAs(1);
        MainActivity a = mine().get();
        // The second of the two items on Mine's services page is tapped, so the video screen opens
        // at position 1.
        click(grid(page(mineView(a), 1), 2).getChildAt(1), R.id.iv_cover);
        VideoActivity v = openStarted(a, VideoActivity.class);
        RecyclerView rv = v.findViewById(R.id.recyclerView);
        assertEquals("明前龙井，当天采摘当天发货", text(item(rv, 1), R.id.tv_title));
        click(item(rv, 1), R.id.iv_like);
        // The like icon turns lit once the backend answers.
        waitFor(() -> icon(item(rv, 1), R.id.iv_like) == R.mipmap.home_like_1);

        click(item(rv, 1), R.id.layout_comment);
        ListView comments = list(popup(), 2);
        EditText et = popup().findViewById(R.id.et_comment);
        et.setText("想买");
        // The keyboard's send action posts the comment; the list grows from two to three, with
        // user 1's comment first.
        et.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitFor(() -> comments.getAdapter().getCount() == 3);
        assertEquals("小林农场", text(row(comments, 0), R.id.tv_user));
        click(row(comments, 0), R.id.iv_like);
        // Liking that comment raises its count to 1.
        waitFor(() -> "1".equals(text(row(comments, 0), R.id.tv_like_num)));
        popupWindow().dismiss(); // a tap outside

        click(item(rv, 1), R.id.layout_mall);
        waitForText(popup(), R.id.tv_comment_user, "小林农场");
        // The comment time must match the date pattern the tests share.
        assertTrue(text(popup(), R.id.tv_comment_time).matches(DATE));
        click(popup(), R.id.tv_comment_more);
        // Both the more-comments link and the buy button carry goods 2.
        assertEquals("2", started(v, GoodsCommentActivity.class).getStringExtra("goodsId"));
        click(item(rv, 1), R.id.layout_mall);
        waitForText(popup(), R.id.tv_title, "现摘龙井茶");
        click(popup(), R.id.layout_buy);
        assertEquals("2", started(v, ConfirmOrderActivity.class).getStringExtra("goodsId"));

        click(root(v), R.id.layout_back);
        assertTrue(v.isFinishing());
    }

    @Test
    public void anotherUsersPageShowsProfileTabsFollowAndChat() throws Exception {
        loginAs(2);
        // User 2 opens user 1's page from the first item of the recommended feed, whose author
        // user 2 follows.
        MainActivity a = home(HomeRecommendFragment.class, 1);
        click(item(feed(a, HomeRecommendFragment.class), 0), R.id.iv_user);
        OtherHomePageActivity p = openStarted(a, OtherHomePageActivity.class);
        View root = root(p);
        waitForText(root, R.id.tv_name, "小林农场");
        // The page's texts are joined with spaces to check them in one assertion: city, fans,
        // likes, favourites and follow state.
        assertEquals("杭州市 2 3 1 已关注", text(root, R.id.tv_user_info) + " " + text(root, R.id.tv_fans_num) + " "
                + text(root, R.id.tv_like_num) + " " + text(root, R.id.tv_collection_num) + " " + text(root, R.id.tv_follow));
        // The four tab counts 1, 2, 2 and 1 match the item counts the pages then show.
        assertEquals("1 2 2 1", text(root, R.id.tv_category_0) + " " + text(root, R.id.tv_category_1) + " "
                + text(root, R.id.tv_category_2) + " " + text(root, R.id.tv_category_3));
        grid(page(root, 1), 2);
        grid(page(root, 3), 1);
        View demand = row(list(page(root, 2), 2), 0);
        assertEquals("招募短视频剪辑", text(demand, R.id.tv_title));
        assertTrue(text(demand, R.id.tv_time).matches(DATE));

        click(root, R.id.layout_follow);
        waitForText(root, R.id.tv_follow, "关注");
        // After unfollowing, the backend's homepage answer for user 2 has mutual 0.
        assertEquals(0, call("user/homepage?otherId=1", null, 2).getJSONObject("data").getInt("mutual"));
        click(root, R.id.layout_follow);
        waitForText(root, R.id.tv_follow, "已关注");

        click(root, R.id.layout_chat);
        Intent chat = started(p, RongConversationActivity.class);
        assertEquals("小林农场 1", chat.getStringExtra("title") + " " + chat.getStringExtra("targetId"));

        // Page 0's single work opens the video screen at it.
        click(grid(page(root, 0), 1).getChildAt(0), R.id.iv_cover);
        VideoActivity v = openStarted(p, VideoActivity.class);
        assertEquals("果园清晨采摘，露水还在", text(item(v.findViewById(R.id.recyclerView), 0), R.id.tv_title));
    }

    @Test
    public void friendsListFollowsAndFansWithFollowBackAndChat() throws Exception {
        loginAs(1);
        MainActivity a = mine().get();
        click(mineView(a), R.id.iv_top_friend);
        MyFriendsActivity f = openStarted(a, MyFriendsActivity.class);
        // User 1 follows one user and is followed by two.
        ListView follows = list(fragmentView(f, MyFollowFragment.class), 1);
        assertEquals("阿青 已关注", text(row(follows, 0), R.id.tv_user) + " " + text(row(follows, 0), R.id.tv_status));
        click(row(follows, 0), R.id.layout_status);
        waitFor(() -> "关注".equals(text(row(follows, 0), R.id.tv_status)));
        // Unfollowing is checked in the backend too: user 1's follow list comes back empty.
        assertEquals(0, call("follow/follows", null, 1).getJSONArray("data").length());
        click(row(follows, 0), R.id.layout_status);
        waitFor(() -> "已关注".equals(text(row(follows, 0), R.id.tv_status)));

        ListView fans = list(fragmentView(f, MyFansFragment.class), 2);
        assertEquals("阿青 已互关", text(row(fans, 0), R.id.tv_user) + " " + text(row(fans, 0), R.id.tv_status));
        assertEquals("老王手作 回关", text(row(fans, 1), R.id.tv_user) + " " + text(row(fans, 1), R.id.tv_status));
        // Following back the second fan turns its status to mutual.
        click(row(fans, 1), R.id.layout_status);
        waitFor(() -> "已互关".equals(text(row(fans, 1), R.id.tv_status)));
        assertEquals(3, call("user/homepage?otherId=3", null, 1).getJSONObject("data").getInt("mutual"));

        // Tapping a fan's row opens a chat with that user.
        click(row(fans, 1), R.id.layout_item);
        Intent chat = started(f, RongConversationActivity.class);
        assertEquals("老王手作 3", chat.getStringExtra("title") + " " + chat.getStringExtra("targetId"));
    }

    @Test
    public void favouritesListWorksServicesAndDemandsAndOpenThem() {
        // User 2's favourites hold two services, one demand and one work.
        MyCollectionActivity c = fromMineMore(2, R.id.layout_cell_4, MyCollectionActivity.class);
        grid(fragmentView(c, MyCollectionServiceFragment.class), 2);
        ListView demands = list(fragmentView(c, MyCollectionDemandFragment.class), 1);
        assertEquals("求购新鲜龙井", text(row(demands, 0), R.id.tv_title));
        click(row(demands, 0), R.id.layout_item);
        // The favourite demand opens its detail with demandId 1.
        assertEquals("1", started(c, DemandDetailsActivity.class).getStringExtra("demandId"));

        click(grid(fragmentView(c, MyCollectionWorkFragment.class), 1).getChildAt(0), R.id.iv_cover);
        VideoActivity v = openStarted(c, VideoActivity.class);
        assertEquals("果园清晨采摘，露水还在", text(item(v.findViewById(R.id.recyclerView), 0), R.id.tv_title));
    }

    @Test
    public void loggedOutFollowOnAUserPageAndVideoScreenActionsOpenLogin() {
        // Logged out, the recommended feed's first author page shows the follow button unfollowed.
        MainActivity a = home(HomeRecommendFragment.class, 1);
        click(item(feed(a, HomeRecommendFragment.class), 0), R.id.iv_user);
        OtherHomePageActivity p = openStarted(a, OtherHomePageActivity.class);
        waitForText(root(p), R.id.tv_follow, "关注");
        click(root(p), R.id.layout_follow);
        started(p, LoginActivity.class);

        click(grid(page(root(p), 1), 2).getChildAt(1), R.id.iv_cover);
        VideoActivity v = openStarted(p, VideoActivity.class);
        RecyclerView rv = v.findViewById(R.id.recyclerView);
        // On the video screen, like, favourite and follow each start login instead of acting.
        for (int id : new int[] {R.id.iv_like, R.id.iv_collection, R.id.iv_follow}) {
            click(item(rv, 1), id);
            started(v, LoginActivity.class);
        }
        click(item(rv, 1), R.id.layout_mall);
        waitForText(popup(), R.id.tv_title, "现摘龙井茶");
        // Buying from the product popup also starts login.
        click(popup(), R.id.layout_buy);
        started(v, LoginActivity.class);
    }
}
