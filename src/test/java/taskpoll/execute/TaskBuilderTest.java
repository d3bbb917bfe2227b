package taskpoll.execute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import taskpoll.execute.process.BaseProcessable;
import taskpoll.execute.process.ProcessParam;

@RunWith(RobolectricTestRunner.class)
public class TaskBuilderTest {
    private final AtomicReference<Thread> worker = new AtomicReference<>();
    private final AtomicReference<Thread> resultThread = new AtomicReference<>();
    private final AtomicReference<Object> outcome = new AtomicReference<>();

    private void runUntil(AtomicReference<Object> ref) throws InterruptedException {
        for (int i = 0; i < 500 && ref.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void processRunsInTheBackgroundAndItsResultComesOnTheMainThread() throws Exception {
        TaskBuilder.getInstance().execute(new BaseProcessable<String>() {
            @Override
            protected String process(ProcessParam param) {
                worker.set(Thread.currentThread());
                return "hello " + param.get("name");
            }

            @Override
            protected void onSuccess(ProcessParam param, String result) {
                resultThread.set(Thread.currentThread());
                outcome.set(result);
            }
        }.withParam(new ProcessParam("name", "world")));
        runUntil(outcome);
        assertEquals("hello world", outcome.get());
        assertNotSame(Looper.getMainLooper().getThread(), worker.get());
        assertSame(Looper.getMainLooper().getThread(), resultThread.get());
    }

    @Test
    public void whatProcessThrowsGoesToOnFailureOnTheMainThread() throws Exception {
        final AtomicReference<Object> success = new AtomicReference<>();
        TaskBuilder.newExecuter(1).execute(new BaseProcessable<String>() {
            @Override
            protected String process(ProcessParam param) throws Exception {
                throw new java.io.IOException("offline");
            }

            @Override
            protected void onSuccess(ProcessParam param, String result) {
                success.set(result);
            }

            @Override
            protected void onFailure(Exception e) {
                resultThread.set(Thread.currentThread());
                outcome.set(e);
            }
        });
        runUntil(outcome);
        assertEquals("offline", ((Exception) outcome.get()).getMessage());
        assertSame(Looper.getMainLooper().getThread(), resultThread.get());
        assertNull(success.get());
    }

    @Test
    public void cancelInterruptsARunningTask() throws Exception {
        final java.util.concurrent.CountDownLatch started = new java.util.concurrent.CountDownLatch(1);
        BaseProcessable<Boolean> task = new BaseProcessable<Boolean>() {
            @Override
            protected Boolean process(ProcessParam param) {
                started.countDown();
                try {
                    Thread.sleep(10000);
                    return false;
                } catch (InterruptedException e) {
                    return true;
                }
            }

            @Override
            protected void onSuccess(ProcessParam param, Boolean interrupted) {
                outcome.set(interrupted);
            }
        };
        int id = TaskBuilder.getInstance().execute(task);
        assertTrue(started.await(5, java.util.concurrent.TimeUnit.SECONDS));
        TaskBuilder.getInstance().cancel(id);
        runUntil(outcome);
        assertEquals(Boolean.TRUE, outcome.get());
        assertTrue(task.isCanceled());
    }
}
