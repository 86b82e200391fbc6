/*
 * Fans each filled byte array out to several consumer threads and recycles it once all of them
 * have finished with it. A fixed set of arrays starts in producerBuffers. The producer takes one
 * with getBufferToProduce, fills it, and passes it to produceBuffer, which appends it to every
 * consumer's queue. Each consumer reads the head of its own queue with getBufferToConsume and must
 * then call informConsumed with the same array. That call removes the head and returns the array
 * to the free list once no other queue still holds it. Consumer ids are queue indexes, set by the
 * constructor or setConsumers.
 */
package com.obtarex.audio;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class MultiThreadedBufferPool {
    private final List<byte[]> producerBuffers = new LinkedList<byte[]>();
    private int numOfConsumers;
    private ArrayList<Queue<byte[]>> buffQueues;
    private BufferPoolConsumerThread [] consumers;

    /**
     * Creates only the free arrays; buffQueues stays null until setConsumers is called.
     */
    public MultiThreadedBufferPool(int sizeOfBuf,int numOfBufs){
        int i;
        for (i = 0 ; i < numOfBufs ; i++){
            byte[] buf = new byte[sizeOfBuf];
            this.producerBuffers.add(buf);
        }
    }

    public MultiThreadedBufferPool(int sizeOfBuf,int numOfBufs , BufferPoolConsumerThread[] consumers){
        int i;
        for (i = 0 ; i < numOfBufs ; i++){
            byte[] buf = new byte[sizeOfBuf];
            this.producerBuffers.add(buf);
        }
        
        this.buffQueues = new ArrayList<Queue<byte[]>>(this.numOfConsumers = consumers.length);
        this.consumers = consumers;
        
        for (i = 0 ; i < consumers.length ; i++){
        	consumers[i].setConsumerId(i);
            this.buffQueues.add(new LinkedList<byte[]>());
        }
    }

    public void setConsumers(BufferPoolConsumerThread[] consumers){
        this.buffQueues = new ArrayList<Queue<byte[]>>(this.numOfConsumers =consumers.length);
        this.consumers = consumers;


        for (int i = 0 ; i < consumers.length ; i++){
        	consumers[i].setConsumerId(i);
            this.buffQueues.add(new LinkedList<byte[]>());
        }
    }

    public int getFreeBuffersCount(){
        synchronized (this.producerBuffers){
            return this.producerBuffers.size();
        }
    }

    public byte[] getBufferToProduce(){
        synchronized (this.producerBuffers){
            // Blocks the producer until informConsumed returns an array, so no more than numOfBufs
            // arrays are ever in flight.
            while (this.producerBuffers.isEmpty()){
                try {
                    this.producerBuffers.wait();
                } catch (InterruptedException e) {
                }
            }

            byte[] buff = this.producerBuffers.remove(0);
            return buff;
        }
    }

    /**
     * Queues the buffer to every consumer under the lock informConsumed takes, so no consumer can
     * free it before all queues hold it.
     */
    public void produceBuffer(byte[] buff){
        synchronized (this.buffQueues) {
            for (Queue<byte[]> queue : this.buffQueues){
                synchronized (queue){
                    queue.add(buff);
                    queue.notifyAll();
                }
            }
        }
    }

    public byte[] getBufferToConsume(int consumerId){
        Queue<byte[]> queue = this.buffQueues.get(consumerId);
        synchronized (queue){
            while (queue.isEmpty()){
                try {
                    queue.wait();
                } catch (InterruptedException e) {
                }
            }

            // Uses peek rather than poll, so the array stays queued until informConsumed and the
            // other consumers' contains checks still see it.
            byte[] buff = queue.peek();
            return buff;
        }
    }

    public void informConsumed(int consumerId,byte[] buff){
        boolean canBeFreed = true;

        synchronized (this.buffQueues) {
            for (int i = 0; i < this.numOfConsumers; ++i) {
                if (consumerId == i) {
                    continue;
                }

                Queue<byte[]> q = this.buffQueues.get(i);
                synchronized (q) {
                    // Example with three consumers: when consumer 0 finishes first, the array is
                    // still in queue 1 or 2, so it is not freed. Only the last consumer to finish
                    // finds it in no other queue and returns it. contains matches the same array
                    // instance.
                    canBeFreed &= !q.contains(buff);
                }
            }

            final Queue<byte[]> q = this.buffQueues.get(consumerId);
            synchronized (q) {
                q.poll();
            }
        }

        if (canBeFreed){
            synchronized (this.producerBuffers){
                this.producerBuffers.add(buff);
                this.producerBuffers.notify();
            }
        }
    }

}
