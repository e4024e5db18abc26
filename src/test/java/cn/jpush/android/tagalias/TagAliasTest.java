/*
 * Tests how tag and alias requests are answered, time out, or are refused. pending() registers a
 * CallBackParams with CallBackManager's shared instance under a sequence number, whose callback
 * appends the code and alias to results. The manager is a singleton, so each test removes any
 * entry it leaves behind. broadcastsToApp counts broadcasts addressed to ShadowMessageReceiver,
 * which is how a timed-out or refused request reaches the app.
 */
package cn.jpush.android.tagalias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import cn.jpush.android.action.ActionHandler;
import cn.jpush.android.api.CallBackParams;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.io.TagAliasChecker;
import com.evnodor.org.ShadowMessageReceiver;

@RunWith(RobolectricTestRunner.class)
public class TagAliasTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Object[]> results = new ArrayList<>();

    private CallBackParams pending(int sequence, String alias) {
        // Records [code, alias] for each call, so tests can tell which sequence was answered and
        // with what code.
        CallBackParams params = new CallBackParams(sequence, alias, null,
                (code, a, tags) -> results.add(new Object[] {code, a}), 2, 0);
        CallBackManager.getInstance().addCallback(app, (long) sequence, params);
        return params;
    }

    @Test
    public void anAnswerReachesTheCallbackOfItsSequence() {
        pending(41, "first");
        pending(42, "second");
        CallBackManager.getInstance().handleResponse(app, 42, 0, new Intent());
        assertEquals(1, results.size());
        assertEquals(0, results.get(0)[0]);
        assertEquals("second", results.get(0)[1]);
        // Sequence 41 got no answer and stays registered, so it is removed by hand to leave the
        // singleton empty for other tests.
        assertTrue(CallBackManager.getInstance().getCallbacks().containsKey(41L));
        CallBackManager.getInstance().removeParams(41);
    }

    /** How many broadcasts went to the app's receiver. */
    private int broadcastsToApp() {
        int n = 0;
        for (Intent i : Shadows.shadowOf(app).getBroadcastIntents()) {
            // Broadcasts with no explicit component are skipped.
            if (i.getComponent() != null && ShadowMessageReceiver.class.getName().equals(i.getComponent().getClassName())) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void aRequestWithoutAnswerTimesOut() {
        long sequence = 81;
        ActionRequestManager.getInstance().addPendingAction(2, 2, sequence, null, "alias");
        // A timeout for sequence 81 is expected to send one broadcast to the app and leave no
        // pending action of type 2.
        new ActionHandler().dispatchTimeOutMessage(app, null, sequence, 29);
        assertEquals(1, broadcastsToApp());
        assertTrue(ActionRequestManager.getInstance().hasNoPendingOfType(2));
    }

    @Test
    public void aLostAnswerTimesOut() {
        // Moving the time back by 20001 ms makes this entry older than the timeout
        // unregisterIfIdle applies, while 52 stays fresh.
        pending(51, "lost").time -= 20001;
        pending(52, "fresh");
        CallBackManager.getInstance().unregisterIfIdle(app);
        assertEquals(1, results.size());
        assertEquals(JPushInterface.ErrorCode.TIMEOUT, results.get(0)[0]);
        assertEquals("lost", results.get(0)[1]);
        // Only the fresh entry is left, so it is removed by hand afterwards.
        assertTrue(CallBackManager.getInstance().getCallbacks().containsKey(52L));
        CallBackManager.getInstance().removeParams(52);
    }

    @Test
    public void invalidTagsGetTheCheckersErrorAndNoRequest() {
        // A 41-character tag is expected to be too long, and 1001 distinct tags too many.
        String longTag = "t".repeat(41);
        Set<String> many = new HashSet<>();
        for (int i = 0; i < 1001; i++) {
            many.add("t" + i);
        }
        assertEquals(JPushInterface.ErrorCode.TOO_LONG_TAGS, TagAliasChecker.validateTags(Set.of(longTag)));
        assertEquals(JPushInterface.ErrorCode.TOO_MANY_TAGS, TagAliasChecker.validateTags(many));

        // The invalid list makes the builder return null and report the error by one broadcast to
        // the app's receiver, with no request built.
        assertNull(TagAliasHandler.buildTagJson(app, List.of(longTag), 61, 2, -1, -1));
        List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals(ShadowMessageReceiver.class.getName(), sent.get(0).getComponent().getClassName());
    }
}
