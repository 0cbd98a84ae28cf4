/*
 * Uses the shared DbManager singleton to check that the summary table starts with its four fixed
 * tag rows and that an update to one of them reads back. It then checks that a row inserted into
 * the draw table can be counted, read and deleted. Query helpers take a whole clause starting with
 * "where", while update and delete take a bare selection with ? arguments.
 */
package com.talvator.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DbManagerTest {

    @Test
    public void createsTheSchemaAndReadsBackWhatItWrites() {
        DbManager db = DbManager.getInstance();
        // the summary rows the screens only ever update are there from the start
        for (String tag : new String[]{"sec", "num", "ct", "regularsummary"}) {
            // The tag doubles as the assertion message, so a failure names the row that is
            // missing.
            assertTrue(tag, db.exists("table_summary_tag", "where tag='" + tag + "'"));
        }
        ContentValues values = new ContentValues();
        values.put("data", "{\"issue\":\"26001\"}");
        assertTrue(db.update("table_summary_tag", values, "tag=?", new String[]{"num"}));
        // The JSON text is stored and read back as a plain string, with no parsing on either side.
        assertEquals("{\"issue\":\"26001\"}", db.queryString("table_summary_tag", "data", "where tag='num'"));

        ContentValues draw = new ContentValues();
        draw.put("cissue", "2099001");
        draw.put("issue", "26001");
        draw.put("one", "3");
        draw.put("time", "1767225600000");
        assertTrue(db.insert("table_numberdomain_v2", draw));
        // The row is counted and read by its cissue key. Deleting by the same key brings the count
        // back to 0, so the draw table is left as it was for that key.
        assertEquals(1, db.queryCount("table_numberdomain_v2", "where cissue='2099001'"));
        assertEquals("1767225600000", db.queryString("table_numberdomain_v2", "time", "where cissue='2099001'"));
        assertTrue(db.delete("table_numberdomain_v2", "cissue=?", new String[]{"2099001"}));
        assertEquals(0, db.queryCount("table_numberdomain_v2", "where cissue='2099001'"));
    }
}
