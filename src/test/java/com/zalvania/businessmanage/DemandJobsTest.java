package com.zalvania.businessmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.zalvania.businessmanage.Demand.AllDemandActivity;
import com.zalvania.businessmanage.Demand.Bean.DemandBean;
import com.zalvania.businessmanage.Demand.DemandDetailsActivity;
import com.zalvania.businessmanage.Demand.DemandFragment;
import com.zalvania.businessmanage.Demand.SearchAddressActivity;
import com.zalvania.businessmanage.Public.LoginActivity;
import com.zalvania.businessmanage.Public.MainActivity;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Issue 7: the 需求 tab, all demands with their filters, demand details and the declared address search screen. */
public class DemandJobsTest extends AppTestCase {
    static final String DATE = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d";

    /** Opens the 需求 tab of MainActivity; its list holds the banner header and the demand rows. */
    static View demandTab(MainActivity a) {
        a.findViewById(R.id.layout_tab_friend).performClick();
        return fragment(a, DemandFragment.class).getView();
    }

    static Fragment fragment(MainActivity a, Class<?> c) {
        ShadowLooper.idleMainLooper();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (c.isInstance(f)) return f;
        throw new AssertionError("no " + c.getSimpleName());
    }

    /** Row i of a list once it is shown (for the demand tab, row 0 is the banner header). */
    static View row(ListView list, int i) {
        waitFor(() -> list.getChildCount() > i);
        return list.getChildAt(i);
    }

    static int icon(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Waits until the activity has started the given screen (other started intents are passed over). */
    static Intent opened(Activity a, Class<?> screen) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent i; (i = nextStarted(a)) != null; )
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) found[0] = i;
            return found[0] != null;
        });
        return found[0];
    }

    /** The ids of the demands a list holds, in order. */
    static String ids(ListView list) {
        waitFor(() -> list.getAdapter() != null);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) s.append(i > 0 ? "," : "").append(
                ((DemandBean) list.getAdapter().getItem(i)).id);
        return s.toString();
    }

    @Test
    public void demandTabShowsBannersAndDemandsAndOpensTheDetails() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = demandTab(a);
        ListView list = tab.findViewById(R.id.list_view);
        View first = row(list, 1);
        assertEquals("求购新鲜龙井", text(first, R.id.tv_title));
        assertEquals("想买两斤明前龙井，送人用", text(first, R.id.tv_content));
        assertEquals("杭州市西湖区文三路", text(first, R.id.tv_address));
        assertTrue(text(first, R.id.tv_time).matches(DATE));
        assertEquals(R.mipmap.goods_comment_star_0, icon(first.findViewById(R.id.iv_star)));

        ViewGroup banner = tab.findViewById(R.id.convenientBanner);
        RecyclerView pages = (RecyclerView) banner.getChildAt(0);
        ViewGroup dots = (ViewGroup) banner.getChildAt(1);
        waitFor(() -> pages.getAdapter().getItemCount() == 3);
        assertEquals(R.mipmap.banner_round_1, icon(dots.getChildAt(0)));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        waitFor(() -> icon(dots.getChildAt(1)) == R.mipmap.banner_round_1);

        first.findViewById(R.id.iv_star).performClick();
        opened(a, LoginActivity.class);

        first.performClick();
        assertEquals("1", opened(a, DemandDetailsActivity.class).getStringExtra("demandId"));
    }

    @Test
    public void demandTabStarFavouritesAndUnfavourites() {
        loginAs(1);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        View star = row(demandTab(a).findViewById(R.id.list_view), 1).findViewById(R.id.iv_star);
        star.performClick();
        waitFor(() -> icon(star) == R.mipmap.goods_comment_star_1);
        DemandDetailsActivity d = details("1");
        waitFor(() -> icon(d.findViewById(R.id.iv_star)) == R.mipmap.goods_comment_star_1);
        star.performClick();
        waitFor(() -> icon(star) == R.mipmap.goods_comment_star_0);
    }

    static DemandDetailsActivity details(String id) {
        return Robolectric.buildActivity(DemandDetailsActivity.class, new Intent().putExtra("demandId", id)).setup().get();
    }

    @Test
    public void allDemandsNarrowByTimeAndAreaAndTheStarToggles() {
        loginAs(2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        demandTab(main).findViewById(R.id.tv_demand_more).performClick();
        AllDemandActivity a = Robolectric.buildActivity(AllDemandActivity.class, opened(main, AllDemandActivity.class)).setup().get();
        ListView list = a.findViewById(R.id.list_view);
        waitFor(() -> "1,2,3,4,5,6".equals(ids(list)));

        a.findViewById(R.id.layout_category_left).performClick();
        View times = popup();
        ListView timeList = times.findViewById(R.id.list_view);
        assertEquals("本季", text(row(timeList, 4), R.id.tv_title));
        row(timeList, 4).performClick();
        times.findViewById(R.id.tv_confirm).performClick();
        assertEquals("本季", text(a.findViewById(android.R.id.content), R.id.tv_category_left));
        waitFor(() -> "1,2,3,4".equals(ids(list)));

        a.findViewById(R.id.layout_category_right).performClick();
        View areas = popup();
        pick(areas.findViewById(R.id.province_list_view), "浙江省");
        pick(areas.findViewById(R.id.city_list_view), "杭州市");
        pick(areas.findViewById(R.id.area_list_view), "西湖区");
        assertEquals("西湖区", text(a.findViewById(android.R.id.content), R.id.tv_category_right));
        waitFor(() -> "1,4".equals(ids(list)));

        View star = row(list, 0).findViewById(R.id.iv_star);
        assertEquals(R.mipmap.goods_comment_star_1, icon(star));
        star.performClick();
        waitFor(() -> icon(star) == R.mipmap.goods_comment_star_0);
    }

    /** Taps the row of a popup list that shows the given name. */
    static void pick(ListView list, String name) {
        waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++)
                if (name.equals(text(list.getChildAt(i), R.id.tv_title))) return list.getChildAt(i).performClick();
            return false;
        });
    }

    @Test
    public void demandDetailsShowTheDemandAndTheStarToggles() {
        loginAs(2);
        DemandDetailsActivity d = details("2");
        View v = d.findViewById(android.R.id.content);
        waitForText(v, R.id.tv_title, "找木工做书架");
        assertEquals("一米二宽的实木书架", text(v, R.id.tv_content));
        assertEquals("南京市玄武区中山路", text(v, R.id.tv_address));
        assertTrue(text(v, R.id.tv_time).matches(DATE));
        assertEquals(R.mipmap.goods_comment_star_0, icon(v.findViewById(R.id.iv_star)));
        v.findViewById(R.id.layout_star).performClick();
        waitFor(() -> icon(v.findViewById(R.id.iv_star)) == R.mipmap.goods_comment_star_1);
        v.findViewById(R.id.layout_star).performClick();
        waitFor(() -> icon(v.findViewById(R.id.iv_star)) == R.mipmap.goods_comment_star_0);
    }

    @Test
    public void loggedOutStarsOpenLoginOrShowTheRefusalAndAMissingDemandIsReported() {
        DemandDetailsActivity d = details("1");
        waitForText(d.findViewById(android.R.id.content), R.id.tv_title, "求购新鲜龙井");
        d.findViewById(R.id.layout_star).performClick();
        opened(d, LoginActivity.class);

        AllDemandActivity all = Robolectric.buildActivity(AllDemandActivity.class).setup().get();
        row(all.findViewById(R.id.list_view), 0).findViewById(R.id.iv_star).performClick();
        waitForToast("请先登录");

        details("99");
        waitForToast("需求不存在");
    }

    @Test
    public void searchAddressOpensWithItsListAndBackCloses() {
        SearchAddressActivity a = Robolectric.buildActivity(SearchAddressActivity.class).setup().get();
        ListView list = a.findViewById(R.id.list_view);
        assertEquals(10, list.getAdapter().getCount());
        row(list, 0);
        a.findViewById(R.id.layout_back).performClick();
        assertTrue(a.isFinishing());
    }
}
