package com.zalvania.businessmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import androidx.recyclerview.widget.RecyclerView;
import com.zalvania.businessmanage.Mine.MallActivity;
import com.zalvania.businessmanage.Mine.MyOrderActivity;
import com.zalvania.businessmanage.Mine.MyVipActivity;
import com.zalvania.businessmanage.Mine.MyWalletActivity;
import com.zalvania.businessmanage.Mine.WalletRechargeActivity;
import com.zalvania.businessmanage.Mine.WalletWithdrawActivity;
import com.zalvania.businessmanage.Public.MainActivity;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;
import org.junit.Test;

/** Wallet, VIP and mall, reached from Mine, against the backend stand-in. */
public class WalletJobsTest extends AppTestCase {

    @Test
    public void walletFromMineShowsBalancesAndRecords() {
        View wallet = root(fromMineMore(1, R.id.layout_cell_0, MyWalletActivity.class));
        // The profit shown is income minus expense records, so 1280 earned and 780 withdrawn leave
        // 500; the wait figure is the user's waitSettle value.
        waitForText(wallet, R.id.tv_profit, "¥500.0");
        assertEquals("¥1280.0", text(wallet, R.id.tv_total));
        assertEquals("¥60.0", text(wallet, R.id.tv_wait));
        ListView records = wallet.findViewById(R.id.list_view);
        waitFor(() -> records.getChildCount() == 2);
        // Records come newest first, so the withdrawal sits above the older income row.
        assertEquals("提现", text(records.getChildAt(0), R.id.tv_info));
        assertEquals("-780.0", text(records.getChildAt(0), R.id.tv_num));
        assertEquals("+1280.0", text(records.getChildAt(1), R.id.tv_num));
    }

    @Test
    public void withdrawLowersTheBalanceAndASumOverItIsRefused() {
        loginAs(2);
        MyWalletActivity wallet = open(MyWalletActivity.class, null);
        click(root(wallet), R.id.layout_withdraw);
        WalletWithdrawActivity withdraw = openStarted(wallet, WalletWithdrawActivity.class);
        View form = root(withdraw);
        // An empty amount gets its own toast, not the backend's zero-amount message.
        click(form, R.id.layout_confirm);
        waitForToast("金额不能为空");
        // User 2 holds 88.5, since withdrawing 80.5 below leaves 8.0; 100 exceeds that, so it is
        // refused and the screen stays open.
        type(form, R.id.et_money, "100");
        click(form, R.id.layout_confirm);
        waitForToast("余额不足");
        assertFalse(withdraw.isFinishing());
        type(form, R.id.et_money, "80.5");
        click(form, R.id.layout_confirm);
        waitForToast("提现申请已提交");
        assertTrue(withdraw.isFinishing());

        View again = root(open(MyWalletActivity.class, null));
        waitForText(again, R.id.tv_profit, "¥8.0");
        ListView records = again.findViewById(R.id.list_view);
        waitFor(() -> records.getAdapter() != null && records.getAdapter().getCount() == 3);
        // Newest first, the fresh withdrawal is row 0 of the three records.
        assertEquals("-80.5", text(row(records, 0), R.id.tv_num));
    }

    @Test
    public void rechargeEndsInPaymentFailedWithTheUnpaidStandIn() {
        loginAs(2);
        MyWalletActivity wallet = open(MyWalletActivity.class, null);
        click(root(wallet), R.id.layout_recharge);
        WalletRechargeActivity recharge = openStarted(wallet, WalletRechargeActivity.class);
        type(root(recharge), R.id.et_money, "50");
        click(root(recharge), R.id.layout_confirm);
        waitForToast("支付失败");
        assertFalse(recharge.isFinishing());
    }

    @Test
    public void vipFromMineShowsTheStateAndAnUnpaidPlanLeavesItAndANonMemberIsInvited() {
        loginAs(1);
        MainActivity main = mine().get();
        click(mineView(main), R.id.layout_my_vip);
        View screen = root(openStarted(main, MyVipActivity.class));
        String ends = "当前会员到期时间为：" + new SimpleDateFormat("yyyy-MM-dd").format(new Date(Instant.now().toEpochMilli() + 200 * 86400000L));
        waitForText(screen, R.id.tv_hint, ends);
        click(screen, R.id.layout_type_2);
        click(screen, R.id.layout_buy);
        waitForToast("支付失败");
        // Reopening shows the same date because the VIP pay route builds an order without changing
        // the user's membership end.
        waitForText(root(open(MyVipActivity.class, null)), R.id.tv_hint, ends);
        loginAs(2);
        // User 2 has no running membership, so the hint invites them to join instead of showing a
        // date.
        waitForText(root(open(MyVipActivity.class, null)), R.id.tv_hint, "开启会员解锁更多权限");
    }

    @Test
    public void mallFromMineOpensAndAllOrdersOpensMyOrders() {
        loginAs(2);
        MainActivity main = mine().get();
        click(mineView(main), R.id.layout_mall);
        MallActivity mall = openStarted(main, MallActivity.class);
        RecyclerView sections = mall.findViewById(R.id.recyclerView);
        // The mall list holds a single section, and its all-orders cell is expected to start
        // MyOrderActivity.
        waitFor(() -> sections.getChildCount() == 1);
        click(sections.getChildAt(0), R.id.layout_order_all);
        started(mall, MyOrderActivity.class);
    }
}
