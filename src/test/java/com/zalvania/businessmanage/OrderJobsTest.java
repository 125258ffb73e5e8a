/*
 * Drives the order screens end to end as logged-in users. It covers confirming an order from a
 * product popup, paying, choosing, adding, editing and deleting addresses, filtering and acting on
 * a buyer's orders, and shipping a shop's paid orders. The screens fill in from network answers
 * that arrive asynchronously, so each step waits on a list adapter, a text or a toast rather than
 * reading at once. The list helpers share one pattern: remember the adapter that is showing,
 * trigger a reload, and wait for a different adapter with the expected row count. The asked list
 * collects picture URLs from a replaced Picasso singleton for the picture test.
 */
package com.zalvania.businessmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import com.alipay.sdk.app.PayTask;
import com.squareup.picasso.Picasso;
import com.zalvania.businessmanage.Home.ConfirmOrderActivity;
import com.zalvania.businessmanage.Mine.AddAddressActivity;
import com.zalvania.businessmanage.Mine.MyAddressActivity;
import com.zalvania.businessmanage.Mine.MyOrderActivity;
import com.zalvania.businessmanage.Mine.ShopOrderActivity;
import com.zalvania.businessmanage.Mine.ShopOrderExpressActivity;
import com.zalvania.businessmanage.Mine.SubmitCommentActivity;
import com.zalvania.businessmanage.Public.MainActivity;
import io.rong.imkit.conversation.RongConversationActivity;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Confirm an order, my orders, shop orders and addresses, against the backend stand-in. */
public class OrderJobsTest extends AppTestCase {

    @Test
    public void confirmOrderFromTheProductPopupRepricesWithTheChosenAddressAndStaysUnpaid() {
        loginAs(2);
        MainActivity main = open(MainActivity.class, null);
        click(cityItem(main, 4, 1), R.id.layout_mall); // 同城: goods 1, 2, 3, 6
        waitForText(popup(), R.id.tv_title, "现摘龙井茶");
        // Buying from the popup starts ConfirmOrderActivity from the main screen, and the next
        // line opens the activity that main started.
        click(popup(), R.id.layout_buy);

        ConfirmOrderActivity c = openStarted(main, ConfirmOrderActivity.class);
        View confirm = root(c);
        waitForText(confirm, R.id.tv_goods_name, "现摘龙井茶");
        assertEquals("¥128.00", text(confirm, R.id.tv_goods_price));
        assertEquals("¥128.00", text(confirm, R.id.tv_total));
        assertEquals("90%", text(confirm, R.id.tv_discount));
        // The pay line is the total after the discount: 128.00 × 90% = 115.20.
        assertEquals("¥115.20", text(confirm, R.id.tv_pay));
        assertEquals("浙江省杭州市西湖区龙井路1号", text(confirm, R.id.tv_address));

        click(confirm, R.id.layout_address);
        // Choosing an address is a start-for-result. The captured intent opens the list, and its
        // result is fed back to the confirm screen by hand, since Robolectric does not pass
        // results between activities on its own.
        ShadowActivity.IntentForResult pick = shadowOf(c).getNextStartedActivityForResult();
        MyAddressActivity addresses = open(MyAddressActivity.class, pick.intent);
        // Tapping the second address finishes the list with it as the result, and the confirm
        // screen then shows that address and receiver.
        click(row(addresses, 1), R.id.layout_item);
        assertTrue(addresses.isFinishing());
        shadowOf(c).receiveResult(pick.intent, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
        waitForText(confirm, R.id.tv_address, "浙江省杭州市滨江区江南大道100号");
        assertEquals("阿青（公司）", text(confirm, R.id.tv_name));

        // With the real Alipay SDK the payment does not succeed here, yet the order has already
        // been created. It heads My Orders unpaid, its price shown without the trailing zero as
        // ¥115.2.
        click(confirm, R.id.layout_submit);
        waitForToast("支付失败");
        View newest = row(open(MyOrderActivity.class, null), 0);
        assertEquals("现摘龙井茶", text(newest, R.id.tv_goods_name));
        assertEquals("待支付", text(newest, R.id.tv_status));
        assertEquals("¥115.2", text(newest, R.id.tv_goods_price));
    }

    @Test
    @Config(shadows = PaidPayTask.class, instrumentedPackages = "com.alipay.sdk.app")
    public void paidOrderSaysSoAndOpensMyOrders() {
        loginAs(2);
        // Goods 2 is the tea the popup offers, as the video screen's buy intent with goodsId 2
        // shows, so the pay figure is again ¥115.20.
        ConfirmOrderActivity confirm = confirmScreen("2");
        waitForText(root(confirm), R.id.tv_pay, "¥115.20");
        click(root(confirm), R.id.layout_submit);
        waitForToast("支付成功");
        // A paid answer sends the user to My Orders and closes the confirm screen.
        started(confirm, MyOrderActivity.class);
        assertTrue(confirm.isFinishing());
    }

    @Test
    public void deletingTheOnlyAddressLeavesTheOrderWithoutOneAndItIsRefused() {
        // User 3 has a single address, so deleting it leaves none to fall back on.
        loginAs(3);
        ConfirmOrderActivity confirm = confirmScreen("2");
        View screen = root(confirm);
        waitForText(screen, R.id.tv_address, "江苏省南京市玄武区中山路18号");
        click(screen, R.id.layout_address);
        MyAddressActivity addresses = openStarted(confirm, MyAddressActivity.class);
        View only = row(addresses, 0);
        assertEquals("王师傅", text(only, R.id.tv_name));
        click(only, R.id.layout_del);
        ListView list = addresses.findViewById(R.id.list_view);
        // The delete has been answered once the list's adapter counts zero rows.
        waitFor(() -> list.getAdapter().getCount() == 0);

        // A fresh confirm screen, opened after the delete, has no address to preselect.
        screen = root(confirmScreen("2"));
        waitForText(screen, R.id.tv_address, "请选择地址");
        click(screen, R.id.layout_submit);
        waitForToast("请选择收货地址");
        // Switching to the wallet and submitting again is answered with the balance toast instead
        // of the address one.
        click(screen, R.id.layout_wallet);
        click(screen, R.id.layout_submit);
        waitForToast("钱包余额不足");
    }

    @Test
    public void addAddressWithTheAreaPickerAndTheDefaultTick() {
        loginAs(2);
        ActivityController<MyAddressActivity> list = addressList();
        // Before adding, the first address holds the default tick.
        assertEquals(R.mipmap.address_choose_1, icon(row(list.get(), 0), R.id.iv_default));
        click(root(list.get()), R.id.layout_add);
        AddAddressActivity add = openStarted(list.get(), AddAddressActivity.class);
        View form = root(add);
        assertEquals("新建地址", text(form, R.id.tv_nav));
        type(form, R.id.et_user, "小周");
        type(form, R.id.et_phone, "13900000009");
        type(form, R.id.et_address, "中山北路3号");
        click(form, R.id.layout_area);
        View picker = popup();
        pick(picker, R.id.province_list_view, "江苏省");
        pick(picker, R.id.city_list_view, "南京市");
        pick(picker, R.id.area_list_view, "鼓楼区");
        assertEquals("江苏省南京市鼓楼区", text(form, R.id.tv_choose_area));
        // Two taps toggle the default tick off and back on, so the new address is saved as
        // default.
        click(form, R.id.layout_default);
        assertEquals(R.mipmap.address_choose_0, icon(form, R.id.iv_default));
        click(form, R.id.layout_default);
        assertEquals(R.mipmap.address_choose_1, icon(form, R.id.iv_default));
        click(form, R.id.layout_confirm);
        waitForToast("添加成功");
        assertTrue(add.isFinishing());

        // A new default address moves the tick: the added third row has it and the first row loses
        // it.
        backTo(list);
        View added = row(list.get(), 2);
        assertEquals("江苏省南京市鼓楼区中山北路3号", text(added, R.id.tv_address));
        assertEquals("小周", text(added, R.id.tv_name));
        assertEquals(R.mipmap.address_choose_1, icon(added, R.id.iv_default));
        assertEquals(R.mipmap.address_choose_0, icon(row(list.get(), 0), R.id.iv_default));
    }

    @Test
    public void editAddressFillsTheFormFromItsDetailAndUpdates() {
        loginAs(2);
        ActivityController<MyAddressActivity> list = addressList();
        // The second address, the one the confirm test picks, is edited; its form fills from its
        // detail and shows no default tick.
        click(row(list.get(), 1), R.id.layout_edit);
        AddAddressActivity edit = openStarted(list.get(), AddAddressActivity.class);
        View form = root(edit);
        assertEquals("编辑地址", text(form, R.id.tv_nav));
        waitForText(form, R.id.et_user, "阿青（公司）");
        assertEquals("13800000002", text(form, R.id.et_phone));
        assertEquals("浙江省杭州市滨江区", text(form, R.id.tv_choose_area));
        assertEquals("江南大道100号", text(form, R.id.et_address));
        assertEquals(R.mipmap.address_choose_0, icon(form, R.id.iv_default));
        type(form, R.id.et_address, "江南大道200号");
        click(form, R.id.layout_confirm);
        waitForToast("修改成功");

        backTo(list);
        // Editing updates in place, so the list still has two rows.
        assertEquals(2, rows(list.get()));
        assertEquals("浙江省杭州市滨江区江南大道200号", text(row(list.get(), 1), R.id.tv_address));
    }

    @Test
    public void editingAnAddressDeletedMeanwhileIsToldAndLeavesNoWorkerWaiting() throws Exception {
        loginAs(2);
        ActivityController<MyAddressActivity> list = addressList();
        // Address 2 is deleted through the backend as user 2 while the list still shows it, so the
        // edit screen asks for an address that no longer exists.
        call("user/address/del", "{id:2}", 2);
        click(row(list.get(), 1), R.id.layout_edit);
        openStarted(list.get(), AddAddressActivity.class);
        waitForToast("地址不存在");
        // The wait passes only when no thread whose name starts with OkHttp sits in Looper.loop,
        // so the failed lookup must not leave a network worker running a looper.
        waitFor(() -> Thread.getAllStackTraces().entrySet().stream().noneMatch(t -> t.getKey().getName().startsWith("OkHttp")
                && Arrays.stream(t.getValue()).anyMatch(f -> f.getClassName().equals("android.os.Looper") && f.getMethodName().equals("loop"))));
    }

    @Test
    public void addressFormRefusesEmptyFields() {
        loginAs(2);
        // An empty addressId opens the form for a new address.
        AddAddressActivity add = open(AddAddressActivity.class, new Intent().putExtra("addressId", ""));
        View form = root(add);
        // The fields are checked in form order (receiver, phone, area, detail), and each toast
        // names the first one still empty.
        click(form, R.id.layout_confirm);
        waitForToast("收货人不能为空");
        type(form, R.id.et_user, "小周");
        click(form, R.id.layout_confirm);
        waitForToast("联系方式不能为空");
        type(form, R.id.et_phone, "13900000009");
        click(form, R.id.layout_confirm);
        waitForToast("地区不能为空");
        click(form, R.id.layout_area);
        View picker = popup();
        pick(picker, R.id.province_list_view, "浙江省");
        pick(picker, R.id.city_list_view, "杭州市");
        pick(picker, R.id.area_list_view, "上城区");
        click(form, R.id.layout_confirm);
        waitForToast("详细地址不能为空");
        // None of the refusals closes the form.
        assertFalse(add.isFinishing());
    }

    @Test
    public void myOrdersFromMineFilterByTab() {
        // The Mine shortcut opens My Orders, whose five orders all show on the first tab.
        MyOrderActivity orders = fromMineMore(2, R.id.layout_cell_1, MyOrderActivity.class);
        assertEquals(5, rows(orders));
        // Tab 1 holds the single unpaid order, which offers a button to finish paying; tab 2's one
        // order has no bottom button.
        tab(orders, R.id.layout_category_1, 1);
        assertEquals("待支付", text(row(orders, 0), R.id.tv_status));
        assertEquals("完成支付", text(row(orders, 0), R.id.tv_bottom));
        tab(orders, R.id.layout_category_2, 1);
        assertEquals("有机草莓礼盒", text(row(orders, 0), R.id.tv_goods_name));
        assertEquals(View.INVISIBLE, row(orders, 0).findViewById(R.id.layout_bottom_btn).getVisibility());
        // Tab 3 holds one shipped order with its shop name and a receipt button; tab 4 holds two,
        // one still to review and one already reviewed.
        tab(orders, R.id.layout_category_3, 1);
        assertEquals("老王手作 >", text(row(orders, 0), R.id.tv_ship_name));
        assertEquals("确认收货", text(row(orders, 0), R.id.tv_bottom));
        tab(orders, R.id.layout_category_4, 2);
        assertEquals("填写评论", text(row(orders, 0), R.id.tv_bottom));
        assertEquals("联系售后", text(row(orders, 1), R.id.tv_bottom));
        assertEquals("共12件", text(row(orders, 1), R.id.tv_goods_num));
    }

    @Test
    public void confirmReceiptAfterTheDialog() {
        loginAs(2);
        MyOrderActivity orders = open(MyOrderActivity.class, null);
        tab(orders, R.id.layout_category_3, 1);
        // Confirming receipt moves the order out of tab 3 and into tab 4, which grows from two to
        // three rows with it on top marked done.
        click(row(orders, 0), R.id.layout_bottom_btn);
        confirmDialog("确定已经收到货");
        waitFor(() -> rows(orders) == 0);
        tab(orders, R.id.layout_category_4, 3);
        assertEquals("手工木勺定制", text(row(orders, 0), R.id.tv_goods_name));
        assertEquals("已完成", text(row(orders, 0), R.id.tv_status));
    }

    @Test
    public void deleteAnOrderAfterTheDialog() {
        loginAs(2);
        MyOrderActivity orders = open(MyOrderActivity.class, null);
        assertEquals("现摘龙井茶", text(row(orders, 0), R.id.tv_goods_name));
        // Deleting the newest order leaves four, with the next one on top.
        click(row(orders, 0), R.id.iv_del);
        confirmDialog("确定删除订单");
        waitFor(() -> rows(orders) == 4);
        assertEquals("有机草莓礼盒", text(row(orders, 0), R.id.tv_goods_name));
    }

    @Test
    public void reviewAnOrderThenItsAfterSalesOpensTheSellerChat() {
        loginAs(2);
        MyOrderActivity orders = open(MyOrderActivity.class, null);
        tab(orders, R.id.layout_category_4, 2);
        click(row(orders, 0), R.id.layout_bottom_btn);
        SubmitCommentActivity review = openStarted(orders, SubmitCommentActivity.class);
        View form = root(review);
        assertEquals("现摘龙井茶", text(form, R.id.tv_goods_name));
        assertEquals("共1件", text(form, R.id.tv_goods_num));
        // An empty review is refused before any star or text is given.
        click(form, R.id.layout_confirm);
        waitForToast("内容不能为空");
        // Tapping the first star lights only it, a one-star rating.
        click(form, R.id.iv_star_1);
        assertEquals(R.mipmap.goods_comment_star_1, icon(form, R.id.iv_star_1));
        assertEquals(R.mipmap.goods_comment_star_0, icon(form, R.id.iv_star_2));
        type(form, R.id.et_comment, "茶香不错，物流慢了点");
        click(form, R.id.layout_confirm);
        waitForToast("评价成功");
        assertTrue(review.isFinishing());

        // A fresh My Orders shows the reviewed order offering after-sales instead, which opens a
        // chat with its seller, user 1.
        orders = open(MyOrderActivity.class, null);
        tab(orders, R.id.layout_category_4, 2);
        View reviewed = row(orders, 0);
        assertEquals("联系售后", text(reviewed, R.id.tv_bottom));
        click(reviewed, R.id.layout_bottom_btn);
        Intent chat = started(orders, RongConversationActivity.class);
        assertEquals("1", chat.getStringExtra("targetId"));
        assertEquals("小林农场", chat.getStringExtra("title"));
    }

    @Test
    public void shopOrdersFromMineFilterByTab() {
        // User 1's shop has four orders. The paid tab's rows show buyer name and phone in one
        // field with a start-service button, which the done tab hides.
        ShopOrderActivity shop = fromMineMore(1, R.id.layout_cell_2, ShopOrderActivity.class);
        assertEquals(4, rows(shop));
        tab(shop, R.id.layout_category_2, 2);
        View paid = row(shop, 0);
        assertEquals("王师傅     13800000003", text(paid, R.id.tv_name));
        assertEquals("江苏省南京市玄武区中山路18号", text(paid, R.id.tv_address));
        assertEquals(View.VISIBLE, paid.findViewById(R.id.layout_start).getVisibility());
        tab(shop, R.id.layout_category_4, 1);
        assertEquals(View.GONE, row(shop, 0).findViewById(R.id.layout_start).getVisibility());
    }

    @Test
    public void startServiceShipsAPaidOrderWithACourier() {
        loginAs(1);
        ShopOrderActivity shop = open(ShopOrderActivity.class, null);
        tab(shop, R.id.layout_category_2, 2);
        // Starting service on the first paid order opens the courier form for it.
        click(row(shop, 0), R.id.layout_start);
        ShopOrderExpressActivity express = openStarted(shop, ShopOrderExpressActivity.class);
        View form = root(express);
        assertEquals("现摘龙井茶", text(form, R.id.tv_goods_name));
        pickCourier(express, "中通快递");
        assertEquals("中通快递", text(form, R.id.tv_type));
        type(form, R.id.et_no, "ZT900001");
        click(form, R.id.layout_start);
        waitForToast("发货成功");
        assertTrue(express.isFinishing());

        // Once shipped, the order is the only row in the shipped tab.
        shop = open(ShopOrderActivity.class, null);
        tab(shop, R.id.layout_category_3, 1);
        assertEquals("王师傅     13800000003", text(row(shop, 0), R.id.tv_name));
    }

    @Test
    public void shippingRefusesAMissingCourierOrNumber() {
        loginAs(1);
        ShopOrderActivity shop = open(ShopOrderActivity.class, null);
        // The all-orders tab's second row is used, its start button opening the courier form.
        click(row(shop, 1), R.id.layout_start);
        ShopOrderExpressActivity express = openStarted(shop, ShopOrderExpressActivity.class);
        View form = root(express);
        // The courier is checked before the number: a number without a courier gets the courier
        // toast, and a courier with the number cleared gets the number toast.
        type(form, R.id.et_no, "SF1");
        click(form, R.id.layout_start);
        waitForToast("物流类型不能为空");
        type(form, R.id.et_no, "");
        pickCourier(express, "顺丰速运");
        click(form, R.id.layout_start);
        waitForToast("物流编号不能为空");
        assertFalse(express.isFinishing());
    }

    @Test
    public void orderScreensAskForTheGoodsPicture() throws Exception {
        // Picasso's static singleton is replaced by reflection, so screens loading pictures
        // through the shared instance send each request through the recording transformer.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true); // a Picasso that reports each picture it is asked for
        singleton.set(null, new Picasso.Builder(RuntimeEnvironment.getApplication())
                .requestTransformer(request -> { asked.add(request.uri.toString()); return request; }).build());
        loginAs(2);
        MyOrderActivity orders = open(MyOrderActivity.class, null);
        tab(orders, R.id.layout_category_4, 2);
        // Asking for row 1 waits until both tab-4 rows are on screen, so both goods pictures have
        // been requested.
        row(orders, 1);
        asked("service2.png", "service4.png");
        click(row(orders, 0), R.id.layout_bottom_btn);
        openStarted(orders, SubmitCommentActivity.class);
        asked("service2.png");

        // Switching to user 1 checks the shop screens the same way.
        loginAs(1);
        ShopOrderActivity shop = open(ShopOrderActivity.class, null);
        tab(shop, R.id.layout_category_2, 2);
        row(shop, 1);
        asked("service2.png", "service6.png");
        click(row(shop, 1), R.id.layout_start);
        openStarted(shop, ShopOrderExpressActivity.class);
        asked("service6.png");
    }

    /**
     * A copy-on-write list, so the transformer's adds and the test's reads and clear need no
     * locking.
     */
    private final List<String> asked = new CopyOnWriteArrayList<>();

    /** Waits until each seed picture has been asked for, then forgets them. */
    private void asked(String... files) {
        // Each expected URL is the backend's file path followed by the given name; waitForPicasso
        // polls until Picasso has asked for it.
        for (String f : files) waitForPicasso(() -> asked.contains("http://api.example:8285/rest/file/" + f));
        // Clearing lets the next check see only requests made after it.
        asked.clear();
    }

    private static ConfirmOrderActivity confirmScreen(String goodsId) {
        return open(ConfirmOrderActivity.class, new Intent().putExtra("goodsId", goodsId));
    }

    private static ActivityController<MyAddressActivity> addressList() {
        // Built as a controller rather than opened, so backTo can pause and resume it. isOrder
        // opens the list as it is opened from an order, and asking for row 1 waits until both
        // addresses show.
        ActivityController<MyAddressActivity> c = Robolectric.buildActivity(MyAddressActivity.class,
                new Intent().putExtra("isOrder", true)).setup();
        row(c.get(), 1);
        return c;
    }

    /** Back on the address list: it reloads in onResume. */
    private static void backTo(ActivityController<MyAddressActivity> c) {
        ListView list = c.get().findViewById(R.id.list_view);
        // The adapter showing now is kept so the wait can tell the reload's answer from the old
        // list.
        Object shown = list.getAdapter();
        c.pause().resume();
        waitFor(() -> list.getAdapter() != shown);
    }

    /** Opens the courier popup once the couriers have come (the popup shows the list as it was when opened). */
    private static void pickCourier(ShopOrderExpressActivity express, String name) {
        click(root(express), R.id.layout_type);
        ListView list = popup().findViewById(R.id.list_view);
        // Three couriers are expected.
        waitFor(() -> list.getAdapter().getCount() == 3);
        // A list that counts entries but has no child views means the popup was built before the
        // couriers came; cancelling and reopening shows the full list.
        if (list.getChildCount() == 0) {
            click(popup(), R.id.tv_cancle);
            click(root(express), R.id.layout_type);
        }
        pick(popup(), R.id.list_view, name);
        click(popup(), R.id.tv_confirm);
    }

    private static void tab(Activity a, int tab, int expectedRows) {
        ListView list = a.findViewById(R.id.list_view);
        rows(a); // the list loaded on opening has come, so it cannot cover the tab's answer
        Object shown = list.getAdapter();
        click(root(a), tab);
        // Both a new adapter and the expected count are needed, since the count alone could match
        // the previous tab.
        waitFor(() -> list.getAdapter() != shown && rows(a) == expectedRows);
    }

    private static int rows(Activity a) {
        ListView list = a.findViewById(R.id.list_view);
        // Any adapter at all means the first load has come.
        waitFor(() -> list.getAdapter() != null);
        return list.getAdapter().getCount();
    }

    /** The Alipay SDK answering paid: only for the test that follows the paid path. */
    @Implements(PayTask.class)
    public static class PaidPayTask {
        @Implementation
        protected Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
            Map<String, String> result = new HashMap<>();
            result.put("resultStatus", "9000");
            result.put("result", orderInfo);
            return result;
        }
    }

    /** Row i of the screen's list, once the list shows it. */
    private static View row(Activity a, int i) {
        return row((ListView) a.findViewById(R.id.list_view), i);
    }
}
