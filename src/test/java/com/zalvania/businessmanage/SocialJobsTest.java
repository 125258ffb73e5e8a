package com.zalvania.businessmanage;

import static com.zalvania.businessmanage.HomeJobsTest.DATE;
import static com.zalvania.businessmanage.HomeJobsTest.call;
import static com.zalvania.businessmanage.HomeJobsTest.feed;
import static com.zalvania.businessmanage.HomeJobsTest.home;
import static com.zalvania.businessmanage.HomeJobsTest.icon;
import static com.zalvania.businessmanage.HomeJobsTest.item;
import static com.zalvania.businessmanage.HomeJobsTest.popup;
import static com.zalvania.businessmanage.HomeJobsTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.zalvania.businessmanage.Demand.DemandDetailsActivity;
import com.zalvania.businessmanage.Home.ConfirmOrderActivity;
import com.zalvania.businessmanage.Home.GoodsCommentActivity;
import com.zalvania.businessmanage.Home.HomeRecommendFragment;
import com.zalvania.businessmanage.Mine.MineFragment;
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
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Issue 5, social: the video screen, another user's page, friends and favourites. */
public class SocialJobsTest extends AppTestCase {

    private static MainActivity mineTab(int user) {
        loginAs(user);
        MainActivity a = home(HomeRecommendFragment.class, 1);
        a.findViewById(R.id.layout_tab_mine).performClick();
        ShadowLooper.idleMainLooper();
        return a;
    }

    private static View fragmentView(FragmentActivity a, Class<? extends Fragment> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f.getView();
        throw new AssertionError("no " + type);
    }

    /** Page i of a ViewPager of plain views (added in page order). */
    private static View page(View root, int i) {
        return ((ViewGroup) root.findViewById(R.id.view_pager)).getChildAt(i);
    }

    private static <T extends Activity> T open(Activity from, Class<T> screen) {
        T t = Robolectric.buildActivity(screen, started(from, screen)).setup().get();
        ShadowLooper.idleMainLooper();
        return t;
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

    private static View row(ListView lv, int i) {
        return lv.getAdapter().getView(i, null, lv);
    }

    @Test
    public void videoScreenOpensAtTheTappedGridItemWithTheFeedJobsAndBack() {
        MainActivity a = mineTab(1);
        grid(page(fragmentView(a, MineFragment.class), 1), 2).getChildAt(1).findViewById(R.id.iv_cover).performClick();
        VideoActivity v = open(a, VideoActivity.class);
        RecyclerView rv = v.findViewById(R.id.recyclerView);
        assertEquals("明前龙井，当天采摘当天发货", text(item(rv, 1), R.id.tv_title));
        item(rv, 1).findViewById(R.id.iv_like).performClick();
        waitFor(() -> icon(item(rv, 1), R.id.iv_like) == R.mipmap.home_like_1);

        item(rv, 1).findViewById(R.id.layout_comment).performClick();
        ListView comments = list(popup(), 2);
        EditText et = popup().findViewById(R.id.et_comment);
        et.setText("想买");
        et.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitFor(() -> comments.getAdapter().getCount() == 3);
        row(comments, 0).findViewById(R.id.iv_like).performClick();
        waitFor(() -> "1".equals(text(row(comments, 0), R.id.tv_like_num)));
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss(); // a tap outside

        item(rv, 1).findViewById(R.id.layout_mall).performClick();
        waitForText(popup(), R.id.tv_comment_user, "小林农场");
        assertTrue(text(popup(), R.id.tv_comment_time).matches(DATE));
        popup().findViewById(R.id.tv_comment_more).performClick();
        assertEquals("2", started(v, GoodsCommentActivity.class).getStringExtra("goodsId"));
        item(rv, 1).findViewById(R.id.layout_mall).performClick();
        waitForText(popup(), R.id.tv_title, "现摘龙井茶");
        popup().findViewById(R.id.layout_buy).performClick();
        assertEquals("2", started(v, ConfirmOrderActivity.class).getStringExtra("goodsId"));

        v.findViewById(R.id.layout_back).performClick();
        assertTrue(v.isFinishing());
    }

    @Test
    public void anotherUsersPageShowsProfileTabsFollowAndChat() throws Exception {
        loginAs(2);
        MainActivity a = home(HomeRecommendFragment.class, 1);
        item(feed(a, HomeRecommendFragment.class), 0).findViewById(R.id.iv_user).performClick();
        OtherHomePageActivity p = open(a, OtherHomePageActivity.class);
        View root = p.findViewById(android.R.id.content);
        waitForText(root, R.id.tv_name, "小林农场");
        assertEquals("杭州市 2 3 1 已关注", text(root, R.id.tv_user_info) + " " + text(root, R.id.tv_fans_num) + " "
                + text(root, R.id.tv_like_num) + " " + text(root, R.id.tv_collection_num) + " " + text(root, R.id.tv_follow));
        assertEquals("1 2 2 1", text(root, R.id.tv_category_0) + " " + text(root, R.id.tv_category_1) + " "
                + text(root, R.id.tv_category_2) + " " + text(root, R.id.tv_category_3));
        grid(page(root, 1), 2);
        grid(page(root, 3), 1);
        View demand = row(list(page(root, 2), 2), 0);
        assertEquals("招募短视频剪辑", text(demand, R.id.tv_title));
        assertTrue(text(demand, R.id.tv_time).matches(DATE));

        p.findViewById(R.id.layout_follow).performClick();
        waitForText(root, R.id.tv_follow, "关注");
        assertEquals(0, call("user/homepage?otherId=1", null, 2).getJSONObject("data").getInt("mutual"));
        p.findViewById(R.id.layout_follow).performClick();
        waitForText(root, R.id.tv_follow, "已关注");

        p.findViewById(R.id.layout_chat).performClick();
        Intent chat = started(p, RongConversationActivity.class);
        assertEquals("小林农场 1", chat.getStringExtra("title") + " " + chat.getStringExtra("targetId"));

        grid(page(root, 0), 1).getChildAt(0).findViewById(R.id.iv_cover).performClick();
        VideoActivity v = open(p, VideoActivity.class);
        assertEquals("果园清晨采摘，露水还在", text(item(v.findViewById(R.id.recyclerView), 0), R.id.tv_title));
    }

    @Test
    public void friendsListFollowsAndFansWithFollowBackAndChat() throws Exception {
        MainActivity a = mineTab(1);
        a.findViewById(R.id.iv_top_friend).performClick();
        MyFriendsActivity f = open(a, MyFriendsActivity.class);
        ListView follows = list(fragmentView(f, MyFollowFragment.class), 1);
        assertEquals("阿青 已关注", text(row(follows, 0), R.id.tv_user) + " " + text(row(follows, 0), R.id.tv_status));
        row(follows, 0).findViewById(R.id.layout_status).performClick();
        waitFor(() -> "关注".equals(text(row(follows, 0), R.id.tv_status)));
        assertEquals(0, call("follow/follows", null, 1).getJSONArray("data").length());
        row(follows, 0).findViewById(R.id.layout_status).performClick();
        waitFor(() -> "已关注".equals(text(row(follows, 0), R.id.tv_status)));

        ListView fans = list(fragmentView(f, MyFansFragment.class), 2);
        assertEquals("阿青 已互关", text(row(fans, 0), R.id.tv_user) + " " + text(row(fans, 0), R.id.tv_status));
        assertEquals("老王手作 回关", text(row(fans, 1), R.id.tv_user) + " " + text(row(fans, 1), R.id.tv_status));
        row(fans, 1).findViewById(R.id.layout_status).performClick();
        waitFor(() -> "已互关".equals(text(row(fans, 1), R.id.tv_status)));
        assertEquals(3, call("user/homepage?otherId=3", null, 1).getJSONObject("data").getInt("mutual"));

        row(fans, 1).findViewById(R.id.layout_item).performClick();
        Intent chat = started(f, RongConversationActivity.class);
        assertEquals("老王手作 3", chat.getStringExtra("title") + " " + chat.getStringExtra("targetId"));
    }

    @Test
    public void favouritesListWorksServicesAndDemandsAndOpenThem() {
        MainActivity a = mineTab(2);
        a.findViewById(R.id.iv_top_more).performClick();
        popup().findViewById(R.id.layout_cell_4).performClick();
        MyCollectionActivity c = open(a, MyCollectionActivity.class);
        grid(fragmentView(c, MyCollectionServiceFragment.class), 2);
        ListView demands = list(fragmentView(c, MyCollectionDemandFragment.class), 1);
        assertEquals("求购新鲜龙井", text(row(demands, 0), R.id.tv_title));
        row(demands, 0).findViewById(R.id.layout_item).performClick();
        assertEquals("1", started(c, DemandDetailsActivity.class).getStringExtra("demandId"));

        grid(fragmentView(c, MyCollectionWorkFragment.class), 1).getChildAt(0).findViewById(R.id.iv_cover).performClick();
        VideoActivity v = open(c, VideoActivity.class);
        assertEquals("果园清晨采摘，露水还在", text(item(v.findViewById(R.id.recyclerView), 0), R.id.tv_title));
    }

    @Test
    public void loggedOutFollowOnAUserPageAndVideoScreenActionsOpenLogin() {
        MainActivity a = home(HomeRecommendFragment.class, 1);
        item(feed(a, HomeRecommendFragment.class), 0).findViewById(R.id.iv_user).performClick();
        OtherHomePageActivity p = open(a, OtherHomePageActivity.class);
        waitForText(p.findViewById(android.R.id.content), R.id.tv_follow, "关注");
        p.findViewById(R.id.layout_follow).performClick();
        waitFor(() -> shadowOf(p).peekNextStartedActivity() != null);
        started(p, LoginActivity.class);

        grid(page(p.findViewById(android.R.id.content), 1), 2).getChildAt(1).findViewById(R.id.iv_cover).performClick();
        VideoActivity v = open(p, VideoActivity.class);
        RecyclerView rv = v.findViewById(R.id.recyclerView);
        for (int id : new int[] {R.id.iv_like, R.id.iv_collection, R.id.iv_follow}) {
            item(rv, 1).findViewById(id).performClick();
            waitFor(() -> shadowOf(v).peekNextStartedActivity() != null);
            started(v, LoginActivity.class);
        }
        item(rv, 1).findViewById(R.id.layout_mall).performClick();
        waitForText(popup(), R.id.tv_title, "现摘龙井茶");
        popup().findViewById(R.id.layout_buy).performClick();
        started(v, LoginActivity.class);
    }
}
