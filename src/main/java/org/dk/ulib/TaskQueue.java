/*
 * Runs Runnables on new threads, with at most five running at once and the rest queued in arrival
 * order. push starts a task if a slot is free. A slot frees only when didComplete is called with
 * that task, which then starts the next pending one.
 */
package org.dk.ulib;

import java.util.ArrayList;

public final class TaskQueue {
    private static TaskQueue instance;

    private ArrayList runningTasks = new ArrayList();
    private ArrayList pendingTasks = new ArrayList();

    private void startNextTask() {
        if (pendingTasks.isEmpty()) {
            return;
        }
        Runnable nextTask = (Runnable) pendingTasks.get(0);
        pendingTasks.remove(0);
        runningTasks.add(nextTask);
        new Thread(nextTask).start();
    }

    public static synchronized TaskQueue getInstance() {
        if (instance == null) {
            instance = new TaskQueue();
        }
        return instance;
    }

    public final synchronized void didComplete(Runnable task) {
        runningTasks.remove(task);
        startNextTask();
    }

    public final synchronized void push(Runnable task) {
        pendingTasks.add(task);
        if (runningTasks.size() < 5) {
            startNextTask();
        }
    }
}
