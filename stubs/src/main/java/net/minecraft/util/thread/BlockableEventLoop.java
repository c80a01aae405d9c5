package net.minecraft.util.thread;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/** Stand-in for the game's BlockableEventLoop: work handed to execute() from any thread waits here until the stand-in game runs it. */
public abstract class BlockableEventLoop {
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public void execute(Runnable task) {
        // Always queued, even from the game thread, which the game runs at once.
        tasks.add(task);
    }

    /** Runs the work waiting; says whether there was any. */
    public boolean runAllTasks() {
        boolean ran = false;
        for (Runnable task; (task = tasks.poll()) != null; ran = true) task.run();
        return ran;
    }
}
