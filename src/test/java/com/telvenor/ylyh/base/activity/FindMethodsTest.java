/*
 * Runs the method store screen under Robolectric against the backend rule. Each test opens
 * TreatmentStoreListActivity through open, which waits for loading to finish, advances the main
 * looper by 500 ms and waits for laid-out rows. The test then works the list through the list,
 * count, all, box and dialog helpers. The tests cover adding a method with a reminder time through
 * two stacked dialogs, narrowing the list by type and period, the six-method limit with its
 * over-limit and give-up dialogs, and the methods a health target adds on its own.
 */
package com.telvenor.ylyh.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.telvenor.ylyh.base.BackendRule;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.cache.StatusCache;
import com.telvenor.ylyh.base.cache.ThingsCache;
import com.telvenor.ylyh.base.datamodel.Things;
import com.telvenor.ylyh.base.dialog.AlarmAction;
import com.telvenor.ylyh.base.dialog.AlarmSetDialog;
import com.telvenor.ylyh.base.dialog.AutoAddMethodFragment;
import com.telvenor.ylyh.base.dialog.ConfirmDialogFragment;
import com.telvenor.ylyh.base.dialog.OverLimitDialog;
import com.telvenor.ylyh.base.model.ThingsExtend;
import com.telvenor.ylyh.base.util.ThingsManager;
import com.telvenor.ylyh.base.widget.FlowLayout;
import com.telvenor.ylyh.base.widget.wheel.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * Find methods: the store list as home opens it (home's list is being written, so
 * from its intent), the server's list, the filters, adding with a reminder time, the six-method
 * limit and the methods that a health target adds by itself.
 */
@RunWith(RobolectricTestRunner.class)
public class FindMethodsTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @Before
    public void user() throws Exception {
        // Device setup runs before the trial user is made, and both run before any screen is
        // built, because every screen reads that user when it is created.
        Screens.onDevice();
        Screens.trialUser(10);
    }

    @After
    public void closeDatabase() {
        // Closes the application's database helper after each test, so the next test does not
        // inherit an open connection.
        YlyhApplication.getInstance().dbHelper.close();
    }

    @Test
    public void addsAMethodWithItsReminderTime() throws Exception {
        // An empty intent opens the store as home would, with no health target in its extras.
        TreatmentStoreListActivity store = open(new Intent());
        // Adapter items are ThingsExtend objects. The first row's title is kept so it can be
        // matched against the stored reminder later.
        ThingsExtend first = (ThingsExtend) list(store).getAdapter().getItem(0);
        assertEquals("treatment", first.type);
        // Checking a row that has not been added opens the alarm dialog. Its time row then opens a
        // second picker dialog, found by its own tag, on top of it.
        box(store, 0).performClick();
        View alarm = dialog(store, AlarmSetDialog.ACTION).getView();
        alarm.findViewById(R.id.changedotimelayout).performClick();
        View picker = dialog(store, AlarmAction.ACTION_TAG).getView();
        ((WheelView) picker.findViewById(R.id.hour)).setCurrentItem(7);
        ((WheelView) picker.findViewById(R.id.minute)).setCurrentItem(5);
        // The assertion below expects hour index 7 and minute index 5 to read back as "7:05". The
        // picker's OK writes the time into the alarm dialog, and only the alarm dialog's OK stores
        // the method.
        picker.findViewById(R.id.btn_ok).performClick();
        alarm.findViewById(R.id.btn_ok).performClick();

        List<Things> mine = ThingsManager.getInstance().getRemindThings();
        // Exactly one reminded method must exist, so the two OK clicks stored it once and not
        // twice.
        assertEquals(1, mine.size());
        assertEquals(first.title, mine.get(0).title);
        assertEquals("7:05", mine.get(0).doTime);
        assertTrue(mine.get(0).is_remind);
        // box looks up the row again after the dialogs close, so the check reflects the list's
        // current row view.
        assertTrue(box(store, 0).isChecked());
    }

    @Test
    public void typeAndPeriodFilterTheServersList() throws Exception {
        final TreatmentStoreListActivity store = open(new Intent());
        // the first type chip is 理疗 (1); then the 经后期 box (period 1)
        ((FlowLayout) store.findViewById(R.id.treatmentfilterlayout)).getChildAt(0).performClick();
        // Each filter change reloads the list, so the test waits. all also needs at least one row,
        // and count reads 0 while loading is visible, so the wait cannot pass on an empty list
        // between loads.
        Screens.waitFor(() -> all(store, t -> t.category[0] == 1) && count(store) == 3);
        store.findViewById(R.id.jinghouperiodcheckbox).performClick();
        Screens.waitFor(() -> all(store, t -> t.category[0] == 1 && Arrays.asList(t.availablePeriods).contains("1"))
                && count(store) == 3);
        // A second period box narrows the three rows to the single row asserted by title.
        store.findViewById(R.id.xingjingperiodcheckbox).performClick();
        Screens.waitFor(() -> count(store) == 1);
        assertEquals("腹部顺时针按摩", ((ThingsExtend) list(store).getAdapter().getItem(0)).title);
    }

    @Test
    public void sixMethodsAreTheLimitAndOneIsGivenUpAfterTheConfirm() throws Exception {
        // The manager is created before the static addThings calls use it.
        ThingsManager.getInstance();
        for (int i = 1; i <= 6; i++) {
            ThingsExtend method = new ThingsExtend();
            method.type = "treatment";
            // Only the first method uses a store id. The other five use ids that match no row, so
            // exactly one row starts checked, and together they fill the six-method limit.
            method.type_id = i == 1 ? "t001" : "x" + i;
            method.title = "method " + i;
            method.availablePeriods = new String[] { "0", "1", "2", "3" };
            ThingsManager.addThings(method);
        }
        TreatmentStoreListActivity store = open(new Intent());
        int added = -1, other = -1;
        // added ends at the last checked row and other at the first unchecked row. With one
        // checked row, these are the stored method and any other row.
        for (int i = 0; i < count(store); i++) {
            if (box(store, i).isChecked()) {
                added = i;
            } else if (other < 0) {
                other = i;
            }
        }
        assertEquals("t001", ((ThingsExtend) list(store).getAdapter().getItem(added)).type_id);

        // A seventh method is refused: its box stays unchecked, no alarm dialog opens, and the
        // over-limit dialog shows instead.
        box(store, other).performClick();
        assertFalse(box(store, other).isChecked());
        assertNull(store.getSupportFragmentManager().findFragmentByTag(AlarmSetDialog.ACTION));
        // The over-limit OK opens the management screen with noShowCustomLayout set.
        dialog(store, OverLimitDialog.ACTION).getView().findViewById(R.id.btn_ok).performClick();
        Intent management = shadowOf(store).getNextStartedActivity();
        assertEquals(TreatmentManagementActivity.class.getName(), management.getComponent().getClassName());
        assertTrue(management.getBooleanExtra("noShowCustomLayout", false));

        // Clicking a checked row does not uncheck it at once. The box stays checked until the
        // give-up is confirmed, after which five methods remain and the box clears.
        box(store, added).performClick();
        assertTrue(box(store, added).isChecked());
        dialog(store, ConfirmDialogFragment.TAG).getView().findViewById(R.id.btn_ok).performClick();
        Screens.waitFor(() -> true);
        assertEquals(5, ThingsManager.getInstance().countRemindThings());
        assertFalse(box(store, added).isChecked());
    }

    @Test
    public void aHealthTargetFindsItsMethodsAndAddsTheDefaultOnes() throws Exception {
        // the health-target screen's 调理月经 (38)
        HealthTargetActivity targets = Robolectric.buildActivity(HealthTargetActivity.class).setup().get();
        ViewGroup boxes = (ViewGroup) targets.findViewById(R.id.targetlayout);
        for (int i = 0; i < boxes.getChildCount(); i++) {
            ((CheckBox) boxes.getChildAt(i)).setChecked(Integer.valueOf(38).equals(boxes.getChildAt(i).getTag()));
        }
        targets.findViewById(R.id.btn_ok).performClick();
        // The targets screen starts the store for a result. That intent carries the chosen target,
        // and open keeps its extras.
        TreatmentStoreListActivity store = open(shadowOf(targets).getNextStartedActivityForResult().intent);
        // More than three rows must appear, and every row must recommend matter "38".
        assertTrue(count(store) > 3 && all(store, t -> Arrays.asList(t.recommendMatters).contains("38")));
        final AutoAddMethodFragment auto = (AutoAddMethodFragment) dialog(store, AutoAddMethodFragment.TAG);
        // The auto-add fragment's list and its ListView adapter must both hold the same three
        // methods.
        assertEquals(3, auto.methods.size());
        assertEquals(3, ((ListView) auto.getView().findViewById(R.id.methodlist)).getAdapter().getCount());
        final List<Things> mine = ThingsManager.getInstance().getRemindThings();
        assertEquals(3, mine.size());
        for (Things t : mine) {
            // Methods of type jiankangrenwu are added without a reminder and all others with one.
            // All three share the time 20:30.
            assertEquals(!"jiankangrenwu".equals(t.type), t.is_remind);
            assertEquals("20:30", t.doTime);
        }
        // and their details are fetched and kept
        Screens.waitFor(() -> ThingsCache.getInstance().isThingsExisting(mine.get(0))
                && ThingsCache.getInstance().isThingsExisting(mine.get(2)));
    }

    @Test
    public void thePreparationModeListsTheMethodsOfTheReadinessMatters() throws Exception {
        // the wish 准备要宝宝; the readiness test's 未补叶酸 asks for 补充叶酸 (matter 2)
        YlyhApplication.getInstance().user.isPregnant = true;
        // The user's flag and the saved test result must both be in place before the store opens,
        // because the store picks its list from them at creation.
        YlyhApplication.getInstance().saveUser();
        StatusCache.getInstance().saveTestResult(new int[] { 214 }, 160, 55);
        TreatmentStoreListActivity store = open(new Intent());
        // the list is the one for the test's matters: 补充叶酸 among them
        assertFalse(all(store, t -> !Arrays.asList(t.recommendMatters).contains("2")));
    }

    private static TreatmentStoreListActivity open(Intent intent) throws Exception {
        // setClass points the given intent at the store and keeps whatever extras it already
        // holds, such as those from the health target.
        intent.setClass(YlyhApplication.getInstance(), TreatmentStoreListActivity.class);
        final TreatmentStoreListActivity store = Robolectric.buildActivity(TreatmentStoreListActivity.class, intent)
                .setup().get();
        Screens.waitFor(() -> store.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        // from a target the list is shown after 500 ms
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The test waits for both adapter items and laid-out child views, because box reads child
        // views and not adapter items.
        Screens.waitFor(() -> count(store) > 0 && list(store).getChildCount() > 0);
        return store;
    }

    static ListView list(TreatmentStoreListActivity store) {
        return (ListView) store.findViewById(R.id.findmethodlist);
    }

    static int count(TreatmentStoreListActivity store) {
        ListAdapter adapter = list(store).getAdapter();
        // getCount includes footer views, so they are subtracted. For example, 4 methods plus one
        // footer gives 5 − 1 = 4. The result is 0 while there is no adapter or loading is visible.
        return adapter == null || store.findViewById(R.id.loading_layout).getVisibility() == View.VISIBLE
                ? 0 : adapter.getCount() - list(store).getFooterViewsCount();
    }

    /**
     * all returns false for an empty list, so a check made during a reload never passes. count is
     * read again on every step.
     */
    private static boolean all(TreatmentStoreListActivity store, java.util.function.Predicate<ThingsExtend> p) {
        for (int i = 0; i < count(store); i++) {
            if (!p.test((ThingsExtend) list(store).getAdapter().getItem(i))) {
                return false;
            }
        }
        return count(store) > 0;
    }

    /**
     * row is an index into laid-out child views, not an adapter position. The wait blocks until
     * that many rows have been laid out.
     */
    private static CheckBox box(TreatmentStoreListActivity store, int row) throws Exception {
        Screens.waitFor(() -> list(store).getChildCount() > row);
        return (CheckBox) list(store).getChildAt(row).findViewById(R.id.method_check);
    }

    static DialogFragment dialog(FragmentActivity store, String tag) throws Exception {
        // Fragment transactions commit asynchronously, so the test waits until the tag is
        // registered before casting.
        Screens.waitFor(() -> store.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) store.getSupportFragmentManager().findFragmentByTag(tag);
    }
}
