package com.zalvania.businessmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import androidx.recyclerview.widget.RecyclerView;
import com.zalvania.businessmanage.Home.ConfirmOrderActivity;
import com.zalvania.businessmanage.Home.GoodsCommentActivity;
import com.zalvania.businessmanage.Home.HomeCityFragment;
import com.zalvania.businessmanage.Home.HomeFollowFragment;
import com.zalvania.businessmanage.Home.HomeRecommendFragment;
import com.zalvania.businessmanage.Home.MyFileNameGenerator;
import com.zalvania.businessmanage.Home.MyVideoPlayer;
import com.zalvania.businessmanage.Public.LoginActivity;
import com.zalvania.businessmanage.Public.MainActivity;
import java.time.Duration;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The three feeds, like / favourite / follow, the comments popup and the product popup. */
public class HomeJobsTest extends AppTestCase {
    /** A finger swipe up the list; the list then settles on the next item. */
    private static void swipeUp(RecyclerView rv) {
        // All events share the down time t and are 10 ms apart; the gesture climbs from 80% of the
        // height in ten steps of 6%, so on an 800 px list y goes from 640 to 160.
        long t = SystemClock.uptimeMillis();
        float x = rv.getWidth() / 2f, y = rv.getHeight() * 0.8f, step = rv.getHeight() * 0.06f;
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) rv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * step, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y - 10 * step, 0));
        // A second of main-looper time lets the list settle before the caller checks it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void recommendedFeedShowsAnItemAndOneMoreAfterEachScrollStop() {
        // The recommended feed starts with one item and grows by one after each scroll stop.
        MainActivity a = home(HomeRecommendFragment.class, 1);
        RecyclerView rv = feed(a, HomeRecommendFragment.class);
        View work = item(rv, 0);
        assertEquals("小林农场", text(work, R.id.tv_user));
        assertEquals("果园清晨采摘，露水还在", text(work, R.id.tv_title));
        // The share, like, view and comment counts are joined into one string so a single
        // assertion compares all four.
        assertEquals("3 1 150 1", text(work, R.id.tv_share) + " " + text(work, R.id.tv_like) + " " + text(work, R.id.tv_eye) + " " + text(work, R.id.tv_comment));
        assertEquals("杭州市西湖区龙井村", text(work, R.id.tv_address));
        assertEquals(View.VISIBLE, work.findViewById(R.id.layout_address).getVisibility());
        // This item has no linked product, so the mall strip is hidden but keeps its space.
        assertEquals(View.INVISIBLE, work.findViewById(R.id.layout_mall).getVisibility());

        swipeUp(rv);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        swipeUp(rv);
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        // Item 1 is a service linked to a product, so its mall strip shows.
        View service = item(rv, 1);
        assertEquals("明前龙井，当天采摘当天发货", text(service, R.id.tv_title));
        assertEquals(View.VISIBLE, service.findViewById(R.id.layout_mall).getVisibility());
    }

    @Test
    public void cityAndFollowFeedsShowTheirItemsWithTheirCovers() throws Exception {
        // User 2 uploads a PNG and publishes a work using it as picture and cover, which gives
        // user 1's follow feed a new first item.
        String cover = call("file/upload", "", 2).getString("data");
        call("goods/publish", "{type:1,content:'新作',pic:'" + cover + "',graph:'" + cover + "'}", 2);
        loginAs(1);
        // The 同城 feed holds five items here, one more than the four of the other tests, because of
        // the work just published.
        MainActivity a = home(HomeCityFragment.class, 5);
        assertEquals("果园清晨采摘，露水还在", text(item(feed(a, HomeCityFragment.class), 0), R.id.tv_title));
        RecyclerView follow = feed(a, HomeFollowFragment.class);
        waitFor(() -> follow.getAdapter().getItemCount() == 2 && follow.getChildCount() > 0);
        View first = item(follow, 0);
        assertEquals("阿青 新作", text(first, R.id.tv_user) + " " + text(first, R.id.tv_title));
        // Waiting for the player's thumbnail checks that the uploaded cover loads.
        waitForPicture(((MyVideoPlayer) first.findViewById(R.id.mp_video)).thumbImageView);
    }

    @Test
    public void likeFavouriteAndFollowFromAFeedItemToggleIconAndBackend() throws Exception {
        loginAs(3);
        MainActivity a = home(HomeRecommendFragment.class, 1);
        RecyclerView rv = feed(a, HomeRecommendFragment.class);
        click(item(rv, 0), R.id.iv_like);
        waitFor(() -> icon(item(rv, 0), R.id.iv_like) == R.mipmap.home_like_1);
        click(item(rv, 0), R.id.iv_collection);
        waitFor(() -> icon(item(rv, 0), R.id.iv_collection) == R.mipmap.home_collection_1);
        // Reading the goods as user 3 checks the backend: support and ct both read 1 after the
        // like and the favourite.
        JSONObject goods = call("goods/detail?id=1", null, 3).getJSONObject("data");
        assertEquals("1 1", goods.getString("support") + " " + goods.getInt("ct"));
        click(item(rv, 0), R.id.iv_like);
        waitFor(() -> icon(item(rv, 0), R.id.iv_like) == R.mipmap.home_like);
        assertEquals("0", call("goods/detail?id=1", null, 3).getJSONObject("data").getString("support"));

        // Three swipes grow the feed from one item to four, each count waited on before the next
        // swipe; count is copied because the lambda needs an effectively final value.
        for (int n = 2; n <= 4; n++) {
            swipeUp(rv);
            int count = n;
            waitFor(() -> rv.getAdapter().getItemCount() == count);
        }
        // Item 2 belongs to 阿青, user 2, whose follow button still shows for user 3.
        View other = item(rv, 2);
        assertEquals("阿青", text(other, R.id.tv_user));
        assertEquals(View.VISIBLE, other.findViewById(R.id.iv_follow).getVisibility());
        click(other, R.id.iv_follow);
        waitFor(() -> item(rv, 2).findViewById(R.id.iv_follow).getVisibility() == View.GONE);
        // The homepage of user 2, read as user 3, then reports mutual 3.
        assertEquals(3, call("user/homepage?otherId=2", null, 3).getJSONObject("data").getInt("mutual"));
    }

    @Test
    public void commentsPopupListsSendsAndLikesComments() {
        loginAs(2);
        MainActivity a = home(HomeRecommendFragment.class, 1);
        click(item(feed(a, HomeRecommendFragment.class), 0), R.id.layout_comment);
        ListView list = popup().findViewById(R.id.list_view);
        // The popup's list fills only once the comments arrive, so its count is waited on.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = row(list, 0);
        assertEquals("阿青 好美的果园", text(row, R.id.tv_user) + " " + text(row, R.id.tv_comment));
        assertTrue(text(row, R.id.tv_time).matches(DATE));
        assertEquals("0", text(row, R.id.tv_like_num));

        EditText et = popup().findViewById(R.id.et_comment);
        et.setText("真不错");
        // Sending goes through the editor's send action rather than a button, and the new comment
        // is listed first.
        et.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("真不错", text(row(list, 0), R.id.tv_comment));

        // Row 1 is now the seeded comment, whose like count goes from 0 to 1.
        click(row(list, 1), R.id.layout_like);
        waitFor(() -> "1".equals(text(row(list, 1), R.id.tv_like_num)));
        assertEquals(R.mipmap.pop_video_comment_like_1, icon(row(list, 1), R.id.iv_like));
    }

    @Test
    public void productPopupShowsTheServiceAndLeadsToBuyingAndAllComments() {
        loginAs(2);
        MainActivity a = home(HomeCityFragment.class, 4);
        RecyclerView rv = feed(a, HomeCityFragment.class);
        swipeUp(rv);
        item(rv, 1).findViewById(R.id.layout_mall).performClick();
        // Buy is tapped before the product details load, so the goods id already comes from the
        // feed item.
        popup().findViewById(R.id.layout_buy).performClick(); // before the details arrive
        assertEquals("2", started(a, ConfirmOrderActivity.class).getStringExtra("goodsId"));

        click(item(rv, 1), R.id.layout_mall);
        View pop = popup();
        waitForText(pop, R.id.tv_title, "现摘龙井茶");
        assertEquals("¥128.00", text(pop, R.id.tv_price));
        assertEquals("数量大于0时折扣为9.0折", text(pop, R.id.tv_discount));
        assertEquals("老王手作 包装不错", text(pop, R.id.tv_comment_user) + " " + text(pop, R.id.tv_comment_title));
        assertTrue(text(pop, R.id.tv_comment_time).matches(DATE));
        click(pop, R.id.layout_buy);
        assertEquals("2", started(a, ConfirmOrderActivity.class).getStringExtra("goodsId"));

        click(item(rv, 1), R.id.layout_mall);
        waitForText(popup(), R.id.tv_title, "现摘龙井茶");
        // The popup shows one comment; tv_comment_more opens the full list of two.
        click(popup(), R.id.tv_comment_more);
        ListView list = openStarted(a, GoodsCommentActivity.class).findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View row = row(list, 1);
        assertEquals("阿青 茶很香，回购了", text(row, R.id.tv_name) + " " + text(row, R.id.tv_comment));
        assertTrue(text(row, R.id.tv_time).matches(DATE));
    }

    @Test
    public void videosOfTheSameFileNameInOtherFoldersAreCachedApart() {
        // Two URLs with the same file name in different folders must give different cache names.
        MyFileNameGenerator names = new MyFileNameGenerator();
        assertNotEquals(names.generate("http://api.example:8285/a/clip_2026_0000000001.mp4"),
                names.generate("http://api.example:8285/b/clip_2026_0000000001.mp4"));
    }

    @Test
    public void loggedOutFeedActionsCommentsAndBuyingOpenLogin() {
        MainActivity a = home(HomeCityFragment.class, 4);
        RecyclerView rv = feed(a, HomeCityFragment.class);
        // With no session each of the three actions starts LoginActivity; started consumes that
        // start, so the next pass waits for a new one.
        for (int id : new int[] {R.id.iv_like, R.id.iv_collection, R.id.iv_follow}) {
            click(item(rv, 0), id);
            started(a, LoginActivity.class);
        }
        click(item(rv, 0), R.id.layout_comment);
        EditText et = popup().findViewById(R.id.et_comment);
        // An empty comment is refused with a toast before any login start; only a comment with
        // text leads to LoginActivity.
        et.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        et.setText("路过");
        et.onEditorAction(EditorInfo.IME_ACTION_SEND);
        started(a, LoginActivity.class);
        // Closing the popup lets the next taps reach the feed.
        click(popup(), R.id.layout_close);

        // After one swipe item 1, the service, is bound; its product details load without a
        // session, and only buying opens login.
        swipeUp(rv);
        click(item(rv, 1), R.id.layout_mall);
        waitForText(popup(), R.id.tv_title, "现摘龙井茶");
        click(popup(), R.id.layout_buy);
        started(a, LoginActivity.class);
    }
}
