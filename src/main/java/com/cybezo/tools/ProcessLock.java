/*
 * Serializes work across processes with an exclusive lock on a file. acquire creates the file if
 * needed, opens a write channel and polls tryLock until the lock is granted. The caller keeps the
 * returned object and must call release, which frees the lock and then closes the channel.
 */
package com.cybezo.tools;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

/**
 * 在文件里面加锁，来实现跨进程锁的实现
 */
public final class ProcessLock {
    public FileChannel channel;
    public FileLock lock;


    private ProcessLock() {
    }

    /**
     * Every caller that passes a Context contends for the same fixed process_lock file in the
     * app's files directory.
     */
    public static ProcessLock acquire(Context context) throws IOException {
        File file = new File(context.getFilesDir(), "process_lock");
        return acquire(file);
    }

    public static ProcessLock acquire(File file) throws IOException {
        return acquire(file, false);
    }

    public static ProcessLock acquire(File file, boolean append) throws IOException {
        // 首先创建一个文件（如果没有的话）
        File parent = file.getParentFile();
        while (!parent.exists() && !parent.mkdirs()) ;
        while (!file.exists() && !file.createNewFile()) ;

        ProcessLock prolock = new ProcessLock();

        try {
            // With append false, the file is truncated each time it is opened here.
            prolock.channel = new FileOutputStream(file, append).getChannel();
            // Spins without sleeping: a null from tryLock means another holder has the lock, and
            // an OverlappingFileLockException is swallowed and retried.
            while (prolock.lock == null) {
                try {
                    // 尝试去获取一个文件锁，这里是跨进程锁，而非同一进程加多线程锁
                    prolock.lock = prolock.channel.tryLock();
                } catch (OverlappingFileLockException e) {
                } catch (IOException e) {
                    String msg = e.getMessage();
                    // Only IOExceptions whose message contains "try again", in any case, are
                    // retried; any other IOException, or one with no message, propagates.
                    if (msg == null || !msg.toLowerCase().contains("try again")) {
                        throw e;
                    }
                }
            }
            return prolock;
        } catch (Throwable e) {
            // On any failure, whatever was opened is released before rethrowing.
            prolock.release();
            throw e;
        }
    }

    /**
     * The null checks let this run on the half-built instance from acquire's failure path.
     */
    public void release() throws IOException {
        if (lock != null) {
            lock.release();
        }
        if (channel != null) {
            channel.close();
        }
    }
}
