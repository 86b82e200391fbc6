package com.lorrizo.concurrency;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Fixed pool of worker threads fed from one queue. The semaphore holds queued tasks minus waiting
 * workers, so a negative value counts idle workers.
 */
public class ExecutorSuperviser {
    private int  poolSize = 0;
    private LinkedBlockingQueue<Runnable> runq =
        new LinkedBlockingQueue<Runnable>();
    /**
     * Starts at 0 so workers, which start in their constructor, block at once until a task is
     * queued.
     */
    private Semaphore sem = new Semaphore(0);
    private Object lock = new Object();
    private SupervisedExecutor[] threadPool;

    public ExecutorSuperviser(int nThreads) {
        poolSize = nThreads;
        threadPool = new SupervisedExecutor[nThreads];
        for (int i = 0; i < poolSize; i++) {
            threadPool[i] = new SupervisedExecutor(this);
        }
    }
    public ExecutorSuperviser(int nThreads, List<Runnable> exeList) {
        poolSize = nThreads;
        threadPool = new SupervisedExecutor[nThreads];
        for (int i = 0; i < poolSize; i++) {
            threadPool[i] = new SupervisedExecutor(this);
        }
        execute(exeList);
    }

    public void execute(Runnable r) {
        boolean result = runq.offer(r);
        if (result) {
            // Signal only on a successful offer, so signals never outnumber queued tasks.
            sem.signal();
        }
    }

    public void execute(List<Runnable> exeList) {
        runq.addAll(exeList);
        sem.signal(exeList.size());
    }

    public void terminate() {
        for (int i = 0; i < poolSize; i++) {
            threadPool[i].terminate();
        }
        // One signal per worker, so one blocked in await and one still on its way there both
        // pass it and see their terminate flag. A woken worker may get null from an empty queue.
        sem.signal(poolSize);
    }

    /**
     * Blocks until every worker sits in await, that is, until the semaphore reads -poolSize.
     */
    public void waitUntilFinished() {
        // The count is checked while holding lock, so the last worker's notify cannot come between
        // the check and the wait.
        synchronized (lock) {
            while (sem.count() != poolSize) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    Runnable getTask() {
        sem.await();
        return runq.poll();
    }

    private class Semaphore {
        private volatile int permits;
        public Semaphore(int init) {
            permits = init;
        }

        public synchronized void await() {
            permits--;
            if (permits < 0) {
                // all workers idle: wake anyone in waitUntilFinished
                if (count() == poolSize) {
                    synchronized (lock) {
                        lock.notify();
                    }
                }
                try {
                    wait();
                } catch (InterruptedException e) {
                    System.out.println("Semaphored Thread was interrupted.");
                    e.printStackTrace();
                }
            }
        }

        public synchronized void signal(){
            permits++;
            // After the increment, a value of 0 or less means a worker was waiting.
            if(permits<=0)
                notify();
        }
        public synchronized void signal(int n) {
            for (int i = 0; i < n; i++) {
                signal();
            }
        }

        public int count() {
            // Number of workers blocked in await. For example, permits = -3 gives 3.
            return -permits;
        }

        public void release() {
            while(permits<0)
                signal();
        }
    }
}
