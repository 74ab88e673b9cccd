package net.minecraft.util.thread;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Minecraft's task queue: execute() only queues; the host runs the queued tasks after
 * each action and tick, never inside the call that queued them.
 */
public abstract class BlockableEventLoop {
    private final List<Runnable> tasks = new ArrayList<>();

    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the tasks queued so far; tasks they queue wait for the next call. Returns whether any ran. */
    public boolean runAllTasks() {
        if (tasks.isEmpty()) {
            return false;
        }
        List<Runnable> batch = new ArrayList<>(tasks);
        tasks.clear();
        batch.forEach(Runnable::run);
        return true;
    }
}
