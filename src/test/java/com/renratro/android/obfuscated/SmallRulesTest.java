/*
 * Pins down small behaviours of four helpers. IntervalNode.cutOut removes a range from a linked
 * list of intervals. NamedRunnable renames the running thread and restores the old name.
 * UIntArrayCollection's iterator reads ints as unsigned values. WebSocketDraft13 accepts a
 * handshake only at protocol version 13. Each test builds its inputs directly and asserts on
 * fields, messages or handshake states.
 */
package com.renratro.android.obfuscated;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.mixpanel.android.java_websocket.drafts.Draft;
import com.mixpanel.android.java_websocket.handshake.HandshakeImpl1Client;

import org.junit.Test;

import java.util.NoSuchElementException;

/** IntervalNode, NamedRunnable, UIntArrayCollection and WebSocketDraft13. */
public class SmallRulesTest {

    /**
     * Builds a single interval from low to high; its next starts null and the caller links further
     * nodes.
     */
    private static IntervalNode node(int low, int high) {
        IntervalNode node = new IntervalNode();
        node.low = new Endpoint(low);
        node.high = new Endpoint(high);
        return node;
    }

    @Test
    public void cutOutSplitsTrimsAndDropsNodes() {
        IntervalNode list = node(0, 10);
        list.next = node(20, 30);
        list.next.next = node(40, 50);
        // Splits 0..10 around 4..6, trims 20..30 to 25..30, drops 40..50 (covered by the open end).
        IntervalNode head = IntervalNode.cutOut(list, new Endpoint(4), new Endpoint(6));
        head = IntervalNode.cutOut(head, new Endpoint(15), new Endpoint(25));
        head = IntervalNode.cutOut(head, new Endpoint(35), null);
        // Tracing the three cuts: 0..10, 20..30, 40..50 becomes 0..4, 6..10, 20..30, 40..50, then
        // 0..4, 6..10, 25..30, 40..50, then 0..4, 6..10, 25..30.
        assertEquals(4, head.high.position);
        assertEquals(6, head.next.low.position);
        assertEquals(10, head.next.high.position);
        assertEquals(25, head.next.next.low.position);
        assertNull(head.next.next.next);
    }

    @Test
    public void namedRunnableRestoresTheThreadNameAfterAFailure() {
        // A known name to compare against once the task has finished.
        Thread.currentThread().setName("before");
        String[] seen = new String[1];
        // The format and its argument give the name "job 7", which the thread carries only while
        // runTask runs.
        NamedRunnable task = new NamedRunnable("job %d", 7) {
            @Override
            public void runTask() {
                // A one-element array lets the anonymous class hand a value back, since a captured
                // local must be effectively final.
                seen[0] = Thread.currentThread().getName();
                // Throwing shows that the earlier name is put back on the failure path as well.
                throw new IllegalStateException();
            }
        };
        try {
            task.run();
            fail();
        } catch (IllegalStateException expected) {
            assertEquals("job 7", seen[0]);
            assertEquals("before", Thread.currentThread().getName());
        }
    }

    @Test
    public void uintIteratorReadsBitsUnsignedAndThrowsWhenDone() {
        // -1 has all 32 bits set, so read unsigned it is 2^32 - 1 = 4294967295.
        UIntIterator iterator = UIntArrayCollection.iterator(new int[] {-1});
        assertEquals("4294967295", iterator.next().toString());
        try {
            iterator.next();
            fail();
        } catch (NoSuchElementException expected) {
            // The single element is used up, so the second next() throws with the message "1".
            assertEquals("1", expected.getMessage());
        }
    }

    @Test
    public void draftAcceptsOnlyVersion13AndSendsIt() throws Exception {
        WebSocketDraft13 draft = new WebSocketDraft13();
        HandshakeImpl1Client request = new HandshakeImpl1Client();
        request.put("Sec-WebSocket-Key", "a2V5");
        // Version 8 is not accepted, so the first check returns NOT_MATCHED.
        request.put("Sec-WebSocket-Version", "8");
        assertSame(Draft.HandshakeState.NOT_MATCHED, draft.acceptHandshakeAsServer(request));
        // The client-side post-processing overwrites the version field with 13. The same request
        // then matches.
        draft.postProcessHandshakeRequestAsClient(request);
        assertEquals("13", request.getFieldValue("Sec-WebSocket-Version"));
        assertSame(Draft.HandshakeState.MATCHED, draft.acceptHandshakeAsServer(request));
    }
}
