package com.lanranex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.database.Cursor;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DiffDbTest {
    private static HashMap<String, Object> station(String name, String server, String id) {
        HashMap<String, Object> item = new HashMap<String, Object>();
        item.put("ni", name);
        item.put("nb", server);
        item.put("nc", "2101");
        item.put("nd", "usr");
        item.put("ne", "key");
        item.put("nf", "RTCM32");
        item.put("nh", id);
        return item;
    }

    @Test
    public void serverTableAddUpdateDeleteQuery() {
        DiffDb db = new DiffDb(RuntimeEnvironment.getApplication());
        db.Open_Server();
        String a = db.GenUsrId();
        String b = db.GenUsrId();
        assertEquals(32, a.length());
        assertNotEquals(a, b);
        db.AddDiff(station("A", "a.test", a), "na");
        db.AddDiff(station("B", "b.test", b), "na");

        db.UpdateDiff(station("A2", "a2.test", "ignored"), a, "na");
        Cursor row = db.QueryIdData(a, "na");
        row.moveToFirst();
        assertEquals("A2", row.getString(row.getColumnIndex("ni")));
        assertEquals("a2.test", row.getString(row.getColumnIndex("nb")));
        assertEquals(a, row.getString(row.getColumnIndex("nh")));

        db.DelDiff(a, "na");
        assertFalse(db.QueryIdData(a, "na").moveToFirst());
        assertEquals(1, db.FetchAllData("na").getCount());
        // The caster table is apart from the server table
        db.Open_Caster();
        assertEquals(0, db.FetchAllData("nj").getCount());
        db.Close();
    }
}
