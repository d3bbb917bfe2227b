/*
 * Stand-in for the taskpoll library's TaskBuilder: the shared executer for background tasks
 * (getInstance) and the maker of separate executers (newExecuter). Results come back on the main
 * thread, see BaseProcessable.
 */
package taskpoll.execute;

import android.os.Handler;
import android.os.Looper;

import taskpoll.execute.process.BaseProcessable;
import taskpoll.execute.process.ProcessParam;

import java.util.concurrent.Callable;

public class TaskBuilder {
    private static final TaskBuilder INSTANCE = new TaskBuilder(newExecuter(4));

    private final TaskExecuter executer;

    private TaskBuilder(TaskExecuter executer) {
        this.executer = executer;
    }

    public static TaskBuilder getInstance() {
        return INSTANCE;
    }

    public static TaskExecuter newExecuter(int threads) {
        return new TaskExecuter(threads);
    }

    public int execute(BaseProcessable<?> task) {
        return executer.execute(task);
    }

    /**
     * Runs the task; with cancelOnTimeout, a task not done after timeout milliseconds is cancelled.
     */
    public int execute(final BaseProcessable<?> task, boolean cancelOnTimeout, int timeout) {
        if (cancelOnTimeout) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    task.cancel();
                }
            }, timeout);
        }
        return execute(task);
    }

    /**
     * Calls the listener on the main thread once the shared executer reaches it.
     */
    public int execute(final OnProcessListener listener) {
        return execute(new BaseProcessable<Object>() {
            @Override
            protected Object process(ProcessParam param) {
                return null;
            }

            @Override
            protected void onSuccess(ProcessParam param, Object result) {
                listener.onProcess(param);
            }
        });
    }

    /**
     * Runs the callable on the shared executer; its result is not used.
     */
    public int execute(final Callable<?> callable) {
        return execute(new BaseProcessable<Object>() {
            @Override
            protected Object process(ProcessParam param) throws Exception {
                return callable.call();
            }
        });
    }

    public void cancel(int taskId) {
        executer.cancel(taskId);
    }

    public interface OnProcessListener {
        void onProcess(ProcessParam param);
    }
}
