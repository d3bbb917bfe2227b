/*
 * Stand-in for the taskpoll library's TaskExecuter: runs BaseProcessable tasks on its own pool of
 * background threads and cancels them by task id.
 */
package taskpoll.execute;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import taskpoll.execute.process.BaseProcessable;

public class TaskExecuter {
    private final ExecutorService executor;
    private final Map<Integer, BaseProcessable<?>> tasks = new ConcurrentHashMap<>();

    TaskExecuter(int threads) {
        executor = Executors.newFixedThreadPool(threads, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "taskpoll");
                t.setDaemon(true);
                return t;
            }
        });
    }

    /**
     * Queues the task and returns its id.
     */
    public int execute(final BaseProcessable<?> task) {
        final int id = task.getTaskId();
        tasks.put(id, task);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    tasks.remove(id);
                }
            }
        });
        return id;
    }

    public void cancel(int taskId) {
        BaseProcessable<?> task = tasks.get(taskId);
        if (task != null) {
            task.cancel();
        }
    }
}
