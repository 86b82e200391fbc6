/*
 * Worker thread that starts itself when constructed, then loops taking tasks from its supervisor
 * and running each non-null one until terminate sets the flag.
 */
package com.lorrizo.concurrency;

public class SupervisedExecutor extends Thread {
    private volatile boolean terminated = false;
    private ExecutorSuperviser boss;

    SupervisedExecutor(ExecutorSuperviser boss) {
        this.boss = boss;
        this.start();
    }

    @Override
    public void run() {
        while (!terminated) {
            Runnable r = boss.getTask();
            if (r != null) {
                r.run();
            }
        }
    }

    public void terminate() {
        terminated = true;
    }
}
