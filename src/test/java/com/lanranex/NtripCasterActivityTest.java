package com.lanranex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NtripCasterActivityTest {
    private static final int[] FIELDS = {R.id.DiffNameEditText, R.id.SvrEditText, R.id.PortEditText,
            R.id.AccessEditText, R.id.UsrEditText, R.id.KeyEditText};

    private NtripCasterActivity activity;

    private SharedPreferences prefs() {
        return new AppUtils(RuntimeEnvironment.getApplication()).GetAllprefs();
    }

    /** Stores stations in table nj the way the screen does, before it starts. */
    private String store(String name) {
        DiffDb db = new DiffDb(RuntimeEnvironment.getApplication());
        db.Open_Caster();
        HashMap<String, Object> item = new HashMap<String, Object>();
        String id = db.GenUsrId();
        item.put("ni", name);
        item.put("nb", "caster.test");
        item.put("nc", "2101");
        item.put("nf", "RTCM32");
        item.put("nd", "usr");
        item.put("ne", "");
        item.put("nh", id);
        db.AddDiff(item, "nj");
        db.Close();
        return id;
    }

    private void start() {
        activity = Robolectric.buildActivity(NtripCasterActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String label() {
        return ((TextView) activity.findViewById(R.id.ParamTextView)).getText().toString();
    }

    private ListView list() {
        return (ListView) activity.findViewById(R.id.paramlist);
    }

    private String string(int id) {
        return activity.getString(id);
    }

    /** A column of the station stored under id. */
    private String column(String id, String name) {
        Cursor c = activity.mDiffDb.QueryIdData(id, "nj");
        c.moveToFirst();
        return c.getString(c.getColumnIndex(name));
    }

    private void clickMenu(int item) {
        activity.findViewById(R.id.ImMenu).performClick();
        activity.mMenuPopupWindow.getContentView().findViewById(item).performClick();
        idle();
    }

    private void clickRowPopup(int position, int item) {
        idle();
        list().getChildAt(position).findViewById(R.id.img).performClick();
        activity.mEditPopupWindow.getContentView().findViewById(item).performClick();
        idle();
    }

    private void fillAndConfirm(String... values) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) dialog.findViewById(FIELDS[i])).setText(values[i]);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void add(String... values) {
        clickMenu(R.id.AddTextView);
        fillAndConfirm(values);
    }

    @Test
    public void opensOnStoredStationsAndCurrentName() {
        store("A");
        String b = store("B");
        prefs().edit().putString(NtripCasterActivity.CURRENT_DIFF_ID, b).commit();
        start();
        assertEquals(2, list().getCount());
        assertEquals("B", label());
    }

    @Test
    public void storedIdWithoutRowIsClearedAndNoneShows() {
        store("A");
        prefs().edit().putString(NtripCasterActivity.CURRENT_DIFF_ID, "gone").commit();
        start();
        assertEquals(string(R.string.maptxt203), label());
        assertNull(prefs().getString(NtripCasterActivity.CURRENT_DIFF_ID, null));
    }

    @Test
    public void addStoresStationAndMakesItCurrent() {
        start();
        add("Base1", "caster.test", "2101", "RTCM32", "usr", "");
        assertEquals(1, list().getCount());
        assertEquals("Base1", label());
        String id = prefs().getString(NtripCasterActivity.CURRENT_DIFF_ID, null);
        assertEquals("Base1", column(id, "ni"));
        assertEquals("2101", column(id, "nc"));
        assertEquals("", column(id, "ne"));
    }

    @Test
    public void addRefusesMissingFieldsTakenAndReservedNames() {
        start();
        add("Base1", "caster.test", "2101", "RTCM32", "", "key");
        assertEquals(string(R.string.bdbl31), ShadowToast.getTextOfLatestToast());
        add("Base1", "caster.test", "2101", "RTCM32", "usr", "key");
        add("Base1", "other.test", "2102", "RTCM30", "usr", "key");
        assertEquals(string(R.string.bdbl32), ShadowToast.getTextOfLatestToast());
        add(string(R.string.maptxt203), "caster.test", "2101", "RTCM32", "usr", "key");
        assertTrue(ShadowToast.showedToast(string(R.string.bdbl34)));
        assertEquals(1, list().getCount());
        assertEquals(1, activity.mDiffDb.FetchAllData("nj").getCount());
    }

    @Test
    public void editFromRowPopupRenamesCurrentAndUpdatesRow() {
        String id = store("A");
        prefs().edit().putString(NtripCasterActivity.CURRENT_DIFF_ID, id).commit();
        start();
        clickRowPopup(0, R.id.EditDiffTextView);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("caster.test", ((EditText) dialog.findViewById(R.id.SvrEditText)).getText().toString());
        fillAndConfirm("A2", "new.test", "2102", "RTCM30", "usr2", "k");
        assertEquals("A2", label());
        assertEquals("A2", column(id, "ni"));
        assertEquals("new.test", column(id, "nb"));
        assertEquals("k", column(id, "ne"));
    }

    @Test
    public void chooseCurrentFromRowPopupAndChooser() {
        store("A");
        String b = store("B");
        start();
        clickRowPopup(1, R.id.SetCurrentDiffTextView);
        assertEquals("B", label());
        assertEquals(b, prefs().getString(NtripCasterActivity.CURRENT_DIFF_ID, null));

        activity.findViewById(R.id.ParamLinearLayout).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, chooser.getListView().getCheckedItemPosition());
        shadowOf(chooser).clickOnItem(0);
        assertEquals(string(R.string.maptxt203), label());
        assertNull(prefs().getString(NtripCasterActivity.CURRENT_DIFF_ID, null));

        activity.findViewById(R.id.ParamLinearLayout).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("B", label());
        assertEquals(b, prefs().getString(NtripCasterActivity.CURRENT_DIFF_ID, null));
    }

    @Test
    public void deleteFromRowPopupAndTickedRows() {
        store("A");
        String b = store("B");
        store("C");
        String d = store("D");
        prefs().edit().putString(NtripCasterActivity.CURRENT_DIFF_ID, b).commit();
        start();
        clickRowPopup(1, R.id.DelDiffTextView);
        assertEquals(3, list().getCount());
        assertEquals(string(R.string.maptxt203), label());
        assertNull(prefs().getString(NtripCasterActivity.CURRENT_DIFF_ID, null));

        clickMenu(R.id.DelTextView);
        assertEquals("未选中条目", ShadowToast.getTextOfLatestToast());

        idle();
        ((CheckBox) list().getChildAt(0).findViewById(R.id.checked)).performClick();
        ((CheckBox) list().getChildAt(1).findViewById(R.id.checked)).performClick();
        clickMenu(R.id.DelTextView);
        assertEquals(1, list().getCount());
        Cursor all = activity.mDiffDb.FetchAllData("nj");
        assertTrue(all.moveToFirst());
        assertEquals(d, all.getString(all.getColumnIndex("nh")));
        assertFalse(all.moveToNext());
    }
}
