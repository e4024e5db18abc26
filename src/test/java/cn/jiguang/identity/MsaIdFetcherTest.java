package cn.jiguang.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MsaIdFetcherTest {

    /** The OAID SDK answers later, through the listener; the fetch waits for it and hands on its ids as JSON. */
    @Test
    public void fetchWaitsForTheListenerAndReturnsItsIds() throws Exception {
        String ids = (String) new MsaIdFetcher(RuntimeEnvironment.getApplication()).call();
        // the JSON keys are hidden (blank), so the three ids land under one key
        assertEquals(1, new JSONObject(ids).length());
        assertTrue(new JSONObject(ids).getString("").length() > 0);
    }
}
