package com.lorrenia.quasato.audio.server;

import com.lorrenia.quasato.audio.exception.SMAudioException;
import com.lorrenia.quasato.audio.parms.AsyncResult;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * An audio server: one engine and the one thread that all work on it runs on, so that calls from
 * the UI and from callbacks never meet inside the engine.
 */
public abstract class AudioServer {

    /**
     * The state changes of a recording or playback session.
     */
    public enum AudioCommand {
        START,
        PAUSE,
        RESUME,
        STOP
    }

    private final ExecutorService taskThread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "audio-server");
        t.setDaemon(true);
        return t;
    });

    protected final SMAudioServer engine = new SMAudioServer();

    public SMAudioServer getEngine() {
        return engine;
    }

    /** The session's clock (ms): the engine's playback position. */
    public long getCurrentTimeMs() {
        return engine.getCurrentPosition();
    }

    /**
     * Queues a task on the server's thread and returns at once.
     */
    public void submitTask(Runnable task) {
        if (!taskThread.isShutdown()) {
            taskThread.execute(task);
        }
    }

    /**
     * Runs a task on the server's thread and waits for its result. An SMAudioException from the
     * task becomes a failed result; a runtime exception is thrown on to the caller.
     */
    public AsyncResult executeSyncTask(Callable<AsyncResult> task) {
        AsyncResult failed = new AsyncResult();
        try {
            return taskThread.submit(task).get();
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof SMAudioException) {
                failed.setException((SMAudioException) cause);
            } else {
                failed.setException(new SMAudioException(-1, String.valueOf(cause)));
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            failed.setException(new SMAudioException(-1, "interrupted"));
        }
        return failed;
    }

    /**
     * Throws the exception of a failed result; gives a successful one back.
     */
    public AsyncResult checkAndGetResult(AsyncResult result) throws SMAudioException {
        if (result == null) {
            throw new SMAudioException(-1, "no result");
        }
        if (!result.isSuccess()) {
            throw result.getException() != null ? result.getException()
                    : new SMAudioException(-1, "task failed");
        }
        return result;
    }

    /**
     * Stops the server's thread (queued tasks are dropped), waits for a running task to end and
     * releases the engine.
     */
    public void release() {
        taskThread.shutdownNow();
        try {
            taskThread.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        engine.release();
    }
}
