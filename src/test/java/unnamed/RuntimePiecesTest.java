/*
 * Tests Kotlin and coroutine helpers in isolation. It covers splitting and case-insensitive
 * search, an executor-backed dispatcher that hands tasks elsewhere once its executor refuses them,
 * and a handler that walks a linked list of child jobs before completing the parent.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** The Kotlin and coroutines pieces. */
public class RuntimePiecesTest {
    @Test
    public void splitAndSearch() {
        // Split keeps the empty pieces between adjacent delimiters and at either end. A trailing
        // delimiter therefore gives a final empty string, and empty input gives one empty string.
        assertEquals(Arrays.asList("a", "", "b", "c", ""), StringsKt.split("a,,b;c;", new char[] {',', ';'}));
        assertEquals(Arrays.asList("", "b", ""), StringsKt.split(",b,", new char[] {','}));
        assertEquals(Arrays.asList(""), StringsKt.split("", new char[] {',', ';'}));
        // ignoreCase, in the searches split and the app use
        assertEquals(6, StringsKt.indexOf(new StringBuilder("Hello World"), "WORLD", 0, true));
        assertEquals(2, StringsKt.indexOfAny("abC", new char[] {'x', 'c'}, 0, true));
        assertTrue(StringsKt.startsWith("user:5", "USER:", true));
        assertFalse(StringsKt.startsWith("user:5", "USER:", false));
        assertEquals("ws://h/ws", StringsKt.replaceAll("http://h/ws", "http://", "ws://"));
    }

    @Test
    public void dispatchRunsOnExecutorThenFallsBack() throws Exception {
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
        ExecutorDispatcher dispatcher = new ExecutorDispatcher(executor);
        // Building the dispatcher turns on remove-on-cancel for its executor.
        assertTrue(executor.getRemoveOnCancelPolicy());
        Job job = new Job();
        CountDownLatch ran = new CountDownLatch(2);
        String[] threads = new String[2];
        // The first task runs on the pool's own thread. Closing the dispatcher then makes the
        // executor refuse the next task.
        dispatcher.dispatch(key -> job, () -> { threads[0] = Thread.currentThread().getName(); ran.countDown(); });
        dispatcher.close();
        // Once the executor refuses, the job is cancelled and the task still runs elsewhere.
        dispatcher.dispatch(key -> key == JobKey.KEY ? job : null, () -> { threads[1] = Thread.currentThread().getName(); ran.countDown(); });
        assertTrue(ran.await(15, TimeUnit.SECONDS));
        assertTrue(threads[0].startsWith("pool-"));
        assertEquals("DefaultDispatcher-worker", threads[1]);
        // The rejection is recorded as the failed state of the job returned for JobKey.KEY.
        assertEquals("The task was rejected", ResultHelper.getThrowable(job.state).getMessage());
    }

    @Test
    public void childCompletionPassedOn() {
        Job parent = new Job();
        Job[] children = {new Job(), new Job(), new Job()};
        ChildNodeList first = null;
        // The list is built from the last child backwards, so it runs children[0], children[1],
        // children[2].
        for (int i = children.length - 1; i >= 0; i--) {
            ChildNodeList node = new ChildNodeList();
            node.job = children[i];
            node.next = first;
            first = node;
        }
        children[1].completeWith("done");
        // The first child is done and so is the second: the handler waits on the third.
        new ChildResumeHandler(parent, new ResultHolder(), first, "result").invoke(null);
        assertFalse(parent.completed);
        children[2].completeWith("done");
        // Completing the third child resumes the handler, which completes the parent with the
        // result it was given.
        assertEquals("result", parent.state);
    }
}
