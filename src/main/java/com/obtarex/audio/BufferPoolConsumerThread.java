/*
 * Thread that carries the index of its queue in MultiThreadedBufferPool, assigned by that pool.
 */
package com.obtarex.audio;

public class BufferPoolConsumerThread extends Thread{

	private int consumerid;
	
	public BufferPoolConsumerThread(String name) {
		super(name);
	}

    public int getConsumerId() {
		return consumerid;
	}

	public void setConsumerId(int consumerid) {
		this.consumerid = consumerid;
	}

}
