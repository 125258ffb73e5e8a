package com.zalvania.businessmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import androidx.recyclerview.widget.RecyclerView;
import backend.BackendServer;
import com.zalvania.businessmanage.Demand.AllDemandActivity;
import com.zalvania.businessmanage.Demand.Bean.DemandBean;
import com.zalvania.businessmanage.Demand.DemandDetailsActivity;
import com.zalvania.businessmanage.Demand.SearchAddressActivity;
import com.zalvania.businessmanage.Public.LoginActivity;
import com.zalvania.businessmanage.Public.MainActivity;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/** The 需求 tab, all demands with their filters, demand details and the declared address search screen. */
public class DemandJobsTest extends AppTestCase {
    /** The ids of the demands a list holds, in order. */
    private static String ids(ListView list) {
        // Only the adapter is waited for, not its data, so callers wrap ids in waitFor until the
        // list settles; an empty adapter gives the empty string, which the 今日 case checks for.
        waitFor(() -> list.getAdapter() != null);
        StringBuilder s = new StringBuilder();
        // Every item is cast to DemandBean, so the helper is used only on AllDemandActivity's
        // list; items with ids 1 and 4 give "1,4".
        for (int i = 0; i < list.getAdapter().getCount(); i++) s.append(i > 0 ? "," : "").append(
                ((DemandBean) list.getAdapter().getItem(i)).id);
        return s.toString();
    }

    @Test
    public void demandTabShowsBannersAndDemandsAndOpensTheDetails() {
        MainActivity a = open(MainActivity.class, null);
        View tab = demandTab(a);
        ListView list = tab.findViewById(R.id.list_view);
        // Position 1, not 0, because position 0 of the tab's list is the banner header.
        View first = row(list, 1);
        assertEquals("求购新鲜龙井", text(first, R.id.tv_title));
        assertEquals("想买两斤明前龙井，送人用", text(first, R.id.tv_content));
        assertEquals("杭州市西湖区文三路", text(first, R.id.tv_address));
        assertTrue(text(first, R.id.tv_time).matches(DATE));
        // No session is stored in this test, so the star is the empty one.
        assertEquals(R.mipmap.goods_comment_star_0, icon(first, R.id.iv_star));

        ViewGroup banner = tab.findViewById(R.id.convenientBanner);
        // The casts assume the banner's first child is the page RecyclerView and its second the
        // row of dots.
        RecyclerView pages = (RecyclerView) banner.getChildAt(0);
        ViewGroup dots = (ViewGroup) banner.getChildAt(1);
        waitFor(() -> pages.getAdapter().getItemCount() == 3 && pages.getChildCount() > 0);
        waitForPicture(pages.getChildAt(0).findViewById(R.id.ivPost));
        // Dot 0 carries the selected image before the banner has turned.
        assertEquals(R.mipmap.banner_round_1, icon(dots.getChildAt(0)));
        // Moving the clock three seconds lets the banner turn by itself, and the wait then expects
        // the selection on dot 1.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        waitFor(() -> icon(dots.getChildAt(1)) == R.mipmap.banner_round_1);

        // Without a session the star starts LoginActivity instead of calling the backend.
        click(first, R.id.iv_star);
        started(a, LoginActivity.class);

        // Tapping the row itself opens the details, with the demand id passed as a string extra.
        first.performClick();
        assertEquals("1", started(a, DemandDetailsActivity.class).getStringExtra("demandId"));
    }

    @Test
    public void demandTabStarFavouritesAndUnfavourites() {
        loginAs(1);
        View first = row(demandTab(open(MainActivity.class, null)).findViewById(R.id.list_view), 1);
        click(first, R.id.iv_star);
        waitFor(() -> icon(first, R.id.iv_star) == R.mipmap.goods_comment_star_1);
        // Opening the details afterwards shows the favourite reached the backend, not only the
        // row's icon.
        DemandDetailsActivity d = details("1");
        waitFor(() -> icon(root(d), R.id.iv_star) == R.mipmap.goods_comment_star_1);
        click(first, R.id.iv_star);
        waitFor(() -> icon(first, R.id.iv_star) == R.mipmap.goods_comment_star_0);
    }

    @Test
    public void aReusedRowOfBothDemandListsShowsNoPictureForADemandWithout() {
        MainActivity main = open(MainActivity.class, null);
        View tab = demandTab(main);
        // The same reuse check runs on the tab's list and then on AllDemandActivity's list,
        // reached through tv_demand_more.
        reuseRowOfDemand1ForDemand2(tab.findViewById(R.id.list_view));
        click(tab, R.id.tv_demand_more);
        reuseRowOfDemand1ForDemand2(openStarted(main, AllDemandActivity.class).findViewById(R.id.list_view));
    }

    /** Binds the row of demand 1 (with a picture) to demand 2 (without one), as a scrolled list reuses rows. */
    private static void reuseRowOfDemand1ForDemand2(ListView list) {
        // position gives the adapter index of a demand id, so the header offset of the tab's list
        // is accounted for.
        View row = row(list, position(list, 1));
        waitForPicture(row.findViewById(R.id.iv_pic));
        // Passing the old row as convertView imitates recycling; the adapter has to clear the
        // picture left over from demand 1.
        list.getAdapter().getView(position(list, 2), row, list);
        assertNull(((ImageView) row.findViewById(R.id.iv_pic)).getDrawable());
    }

    private static int position(ListView list, int id) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        // Items that are not DemandBean, such as the banner header, are passed over.
        for (int i = 0; ; i++) if (list.getAdapter().getItem(i) instanceof DemandBean && ((DemandBean) list.getAdapter().getItem(i)).id == id) return i;
    }

    private static DemandDetailsActivity details(String id) {
        return open(DemandDetailsActivity.class, new Intent().putExtra("demandId", id));
    }

    @Test
    public void allDemandsNarrowByTimeAndAreaAndTheStarToggles() {
        // the stand-in's clock at Friday 2026-12-18 01:19: demand 1 was made yesterday 23:19, 4 on 16 October
        BackendServer.resetAt(LocalDateTime.of(2026, 12, 18, 1, 19).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        // With user 2's session the first row later shows a filled star.
        loginAs(2);
        MainActivity main = open(MainActivity.class, null);
        click(demandTab(main), R.id.tv_demand_more);
        AllDemandActivity a = openStarted(main, AllDemandActivity.class);
        ListView list = a.findViewById(R.id.list_view);
        // Unfiltered, all six seeded demands are listed in id order.
        waitFor(() -> "1,2,3,4,5,6".equals(ids(list)));

        // Index 1 is 今日; demand 1, made two hours before the pinned clock, falls on the previous
        // day, so the list empties.
        chooseTime(a, 1, "今日");
        waitFor(() -> "".equals(ids(list)));
        // Index 4 is 本季, which keeps demands 1 to 4 and drops 5 and 6.
        chooseTime(a, 4, "本季");
        waitFor(() -> "1,2,3,4".equals(ids(list)));

        // The area popup is chained: each pick waits for a row of the next list, so province, city
        // and area are picked in that order.
        click(root(a), R.id.layout_category_right);
        View areas = popup();
        pick(areas, R.id.province_list_view, "浙江省");
        pick(areas, R.id.city_list_view, "杭州市");
        pick(areas, R.id.area_list_view, "西湖区");
        assertEquals("西湖区", text(root(a), R.id.tv_category_right));
        // Both filters apply together: with 本季 still chosen, 西湖区 leaves demands 1 and 4.
        waitFor(() -> "1,4".equals(ids(list)));

        // Row 0 is demand 1, already favourited for user 2, so one tap unfavourites it.
        View first = row(list, 0);
        assertEquals(R.mipmap.goods_comment_star_1, icon(first, R.id.iv_star));
        click(first, R.id.iv_star);
        waitFor(() -> icon(first, R.id.iv_star) == R.mipmap.goods_comment_star_0);
    }

    /**
     * Tapping a row only marks it; the choice takes effect on tv_confirm, after which the label
     * shows on the category bar.
     */
    private static void chooseTime(AllDemandActivity a, int index, String label) {
        click(root(a), R.id.layout_category_left);
        View times = popup();
        View row = row(times.findViewById(R.id.list_view), index);
        assertEquals(label, text(row, R.id.tv_title));
        row.performClick();
        click(times, R.id.tv_confirm);
        assertEquals(label, text(root(a), R.id.tv_category_left));
    }

    @Test
    public void demandDetailsShowTheDemandAndTheStarToggles() {
        loginAs(2);
        DemandDetailsActivity d = details("2");
        View v = root(d);
        waitForText(v, R.id.tv_title, "找木工做书架");
        assertEquals("一米二宽的实木书架", text(v, R.id.tv_content));
        assertEquals("南京市玄武区中山路", text(v, R.id.tv_address));
        assertTrue(text(v, R.id.tv_time).matches(DATE));
        assertEquals(R.mipmap.goods_comment_star_0, icon(v, R.id.iv_star));
        // On the details screen the tap target is layout_star, while iv_star only shows the state.
        click(v, R.id.layout_star);
        waitFor(() -> icon(v, R.id.iv_star) == R.mipmap.goods_comment_star_1);
        click(v, R.id.layout_star);
        waitFor(() -> icon(v, R.id.iv_star) == R.mipmap.goods_comment_star_0);
    }

    @Test
    public void loggedOutStarsOpenLoginOrShowTheRefusalAndAMissingDemandIsReported() {
        // No session here: the details star starts LoginActivity, while the star in
        // AllDemandActivity's list only shows a toast.
        DemandDetailsActivity d = details("1");
        waitForText(root(d), R.id.tv_title, "求购新鲜龙井");
        click(root(d), R.id.layout_star);
        started(d, LoginActivity.class);

        AllDemandActivity all = open(AllDemandActivity.class, null);
        click(row(all.findViewById(R.id.list_view), 0), R.id.iv_star);
        waitForToast("请先登录");

        // An id that is not in the seed is answered with the 需求不存在 toast.
        details("99");
        waitForToast("需求不存在");
    }

    @Test
    public void searchAddressOpensWithItsListAndBackCloses() {
        SearchAddressActivity a = open(SearchAddressActivity.class, null);
        ListView list = a.findViewById(R.id.list_view);
        // The ten rows are counted right after setup, with no wait on the backend.
        assertEquals(10, list.getAdapter().getCount());
        row(list, 0);
        click(root(a), R.id.layout_back);
        assertTrue(a.isFinishing());
    }
}
