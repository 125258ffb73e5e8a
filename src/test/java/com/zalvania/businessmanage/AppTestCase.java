package com.zalvania.businessmanage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.tabs.TabLayout;
import com.zalvania.businessmanage.Demand.DemandFragment;
import com.zalvania.businessmanage.Home.HomeCityFragment;
import com.zalvania.businessmanage.Mine.MineFragment;
import com.zalvania.businessmanage.Public.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import backend.BackendServer;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Base of the end-to-end tests: the backend stand-in runs with its seed, the app talks to it over HTTP. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static final String DATE = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d";
    /** A 1x1 PNG. */
    protected static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    @Before
    public void startBackend() {
        BackendServer.start();
        BackendServer.reset();
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("userInfoFile", Context.MODE_PRIVATE);
    }

    /** Stores a seeded session (stubs/backend/seed.json) as LoginActivity would. */
    protected static void loginAs(int userId) {
        prefs().edit().putBoolean("isLogin", true).putString("token", "seed-token-" + userId)
                .putString("im_token", "ry-" + userId).commit();
    }

    /** Calls the backend stand-in as the given seeded user (a body means POST; path file/upload sends a PNG). */
    protected static JSONObject call(String path, String body, int user) throws Exception {
        boolean file = path.equals("file/upload");
        Request.Builder b = new Request.Builder().url("http://api.example:8285/rest/" + path).addHeader("token", "seed-token-" + user);
        if (body != null) b.post(RequestBody.create(MediaType.parse(file ? "image/png" : "application/json"),
                file ? Base64.getDecoder().decode(PNG) : body.getBytes()));
        try (Response r = new OkHttpClient().newCall(b.build()).execute()) {
            return new JSONObject(r.body().string());
        }
    }

    /** Runs the main looper until the condition holds (answers of the backend arrive on other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.nanoTime() + 10_000_000_000L;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            if (System.nanoTime() > end) throw new AssertionError("timed out waiting");
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /** waitFor with the clock moving on, as Picasso hands its results over in timed batches. */
    protected static void waitForPicasso(BooleanSupplier condition) {
        waitFor(() -> {
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    protected static void waitForPicture(ImageView image) {
        waitForPicasso(() -> image.getDrawable() != null);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void waitForText(View root, int id, String expected) {
        waitFor(() -> expected.equals(text(root, id)));
    }

    protected static void waitForToast(String expected) {
        waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static View root(Activity a) {
        return a.findViewById(android.R.id.content);
    }

    protected static void type(View root, int id, String s) {
        ((EditText) root.findViewById(id)).setText(s);
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The resource an ImageView shows. */
    protected static int icon(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    protected static int icon(View root, int id) {
        return icon(root.findViewById(id));
    }

    protected static PopupWindow popupWindow() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The content of the latest popup. */
    protected static View popup() {
        return popupWindow().getContentView();
    }

    /** Checks the latest AlertDialog's message and taps its positive button. */
    protected static void confirmDialog(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Row i of a list, once the list shows it. */
    protected static View row(ListView list, int i) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > i);
        waitFor(() -> list.getChildCount() > i - list.getFirstVisiblePosition());
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }

    /** Taps the row that shows name in a list of the given popup. */
    protected static void pick(View popup, int listId, String name) {
        ListView list = popup.findViewById(listId);
        waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++)
                if (name.equals(text(list.getChildAt(i), R.id.tv_title))) return list.getChildAt(i).performClick();
            return false;
        });
        ShadowLooper.idleMainLooper();
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent i) {
        T t = Robolectric.buildActivity(screen, i).setup().get();
        ShadowLooper.idleMainLooper();
        return t;
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits until the activity has started the given screen, passing over other starts (the location settings
     * MainActivity opens when GPS is off): the Intent. */
    protected static Intent started(Activity a, Class<?> screen) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent i; found[0] == null && (i = nextStarted(a)) != null; )
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) found[0] = i;
            return found[0] != null;
        });
        return found[0];
    }

    protected static <T extends Activity> T openStarted(Activity from, Class<T> screen) {
        return open(screen, started(from, screen));
    }

    /** The view of the activity's fragment of the given type (nested ones included). */
    protected static View fragmentView(FragmentActivity a, Class<? extends Fragment> type) {
        ShadowLooper.idleMainLooper();
        View v = fragmentView(a.getSupportFragmentManager().getFragments(), type);
        if (v == null) throw new AssertionError("no " + type.getSimpleName());
        return v;
    }

    private static View fragmentView(List<Fragment> fragments, Class<? extends Fragment> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f)) return f.getView();
            View v = f.isAdded() ? fragmentView(f.getChildFragmentManager().getFragments(), type) : null;
            if (v != null) return v;
        }
        return null;
    }

    /** MainActivity with the Mine tab shown. */
    protected static ActivityController<MainActivity> mine() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        click(root(c.get()), R.id.layout_tab_mine);
        return c;
    }

    /** The Mine tab's own views (the hidden Home feed has views with the same ids). */
    protected static View mineView(MainActivity m) {
        return fragmentView(m, MineFragment.class);
    }

    /** Logs in as the user, taps a cell of the Mine tab's more menu: the screen it opens. */
    protected static <T extends Activity> T fromMineMore(int user, int cell, Class<T> screen) {
        loginAs(user);
        MainActivity m = mine().get();
        click(mineView(m), R.id.iv_top_more);
        click(popup(), cell);
        return openStarted(m, screen);
    }

    /** Opens the 需求 tab of MainActivity; its list holds the banner header and the demand rows. */
    protected static View demandTab(MainActivity a) {
        click(root(a), R.id.layout_tab_friend);
        return fragmentView(a, DemandFragment.class);
    }

    protected static RecyclerView feed(MainActivity a, Class<? extends Fragment> tab) {
        return fragmentView(a, tab).findViewById(R.id.recyclerView);
    }

    /** MainActivity once the given home feed shows its items. */
    protected static MainActivity home(Class<? extends Fragment> tab, int items) {
        MainActivity a = open(MainActivity.class, null);
        RecyclerView rv = feed(a, tab);
        waitFor(() -> rv.getAdapter().getItemCount() == items && rv.getChildCount() > 0);
        return a;
    }

    protected static View item(RecyclerView rv, int position) {
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Item p of the 同城 feed, scrolled to once the tab shows its items. */
    protected static View cityItem(MainActivity a, int items, int p) {
        ((TabLayout) a.findViewById(R.id.tab_category)).getTabAt(1).select();
        RecyclerView city = feed(a, HomeCityFragment.class);
        waitFor(() -> city.getAdapter().getItemCount() == items);
        city.scrollToPosition(p);
        waitFor(() -> city.findViewHolderForAdapterPosition(p) != null);
        return item(city, p);
    }
}
