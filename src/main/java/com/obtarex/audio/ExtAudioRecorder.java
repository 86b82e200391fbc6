package com.obtarex.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.obtarex.util.Logging;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ExtAudioRecorder {

	private static final int SAMPLE_DEPTH = AudioFormat.ENCODING_PCM_16BIT;
	private static final int AUDIO_SOURCE = MediaRecorder.AudioSource.MIC;

	// 16-bit PCM samples
	private static final int SAMPLE_SIZE_IN_BYTES = 2;
	private static final int SAMPLE_FRAME_MS = 20;
	private static final int CHANNELS = AudioFormat.CHANNEL_IN_MONO;

	private static boolean supportedInited = false;
	private static boolean supported = false;




	/**
	 * Probes 8000 Hz once and caches the result in supportedInited and supported. SAMPLE_RATE and
	 * SIZE_OF_SAMPLE_FRAME are reset before the probe.
	 */
	public static boolean supported() {
		
		if(supportedInited){
			return supported;
		}
		
		SAMPLE_RATE                 = 8000; 
		// 8000 * 20 / 1000 * 2 = 320 bytes per 20 ms mono frame.
		SIZE_OF_SAMPLE_FRAME        = SAMPLE_RATE * SAMPLE_FRAME_MS / 1000 * SAMPLE_SIZE_IN_BYTES; // Number of bytes will represent a 20MS frame

		int minBufSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, 
					CHANNELS, 
					SAMPLE_DEPTH);		

		supportedInited = true;
		supported =  minBufSize == AudioRecord.ERROR_BAD_VALUE || minBufSize == AudioRecord.ERROR ? false : true;
		
		return supported;
	}

	/**
	 * These are static, so every instance shares them and each constructor rewrites them.
	 */
	private static int SAMPLE_RATE                 = 8000; 
	private static int SIZE_OF_SAMPLE_FRAME        = SAMPLE_RATE * SAMPLE_FRAME_MS / 1000 * SAMPLE_SIZE_IN_BYTES;

	
	/*
	 * General usage status
	 */
	public enum State {INITIALIZING, READY, RECORDING, ERROR, STOPPED};

	State state;

	/**
	 * INITIALIZING : recorder is initializing; READY : recorder has been
	 * initialized, recorder not yet started RECORDING : recording ERROR :
	 * reconstruction needed STOPPED: reset needed
	 */

	/*
	 * The internal AudioRecorder object
	 */
	private AudioRecord audioRecorder = null;

	/*
	 * We'll use a BufferedOutputStream to write encoded audio to
	 */
	private BufferedOutputStream outputStream;

	/*
	 * Maximum amplitude of read audio frames since the last read of it
	 */
	private int cAmplitude = 0;

	/*
	 * Recording path, to prepare the recording to
	 */
	private String filePath = null;
	
	
    private double lastRMS = 0;
	
	private final Object rmsLock = new Object();
	private final Object bufferLock = new Object();
	private final Object ampLock = new Object();
	
	private final Object stopWaitLock = new Object();
	
	private final boolean withSound ;
		
	private final int bufferSize;
	
	private byte[] buffer;
	
	private MultiThreadedBufferPool bufferPool;
	
	
	/**
	 * Instantiates a new mono 16-bit recorder from the microphone. Uses an
	 * 8000 Hz sample rate when supported, otherwise 44100 Hz without sound.
	 * 
	 * @param withSound
	 *            whether the audio is also encoded to an AMR file
	 * @throws Exception
	 *             if AudioRecord cannot be initialized
	 */
	public ExtAudioRecorder(boolean withSound) throws Exception {
		
		this.withSound = withSound;
		
		
		/*
		 * Determining the size of buffer
		 */

		// The AMR encoder takes 8000 Hz frames only, so with sound the rate stays 8000 Hz and a
		// device without it fails to initialize below.
		if(!supported() && !withSound){
			SAMPLE_RATE = 44100;
		}
		else{
			SAMPLE_RATE = 8000;
		}
		
		
		// At 44100 Hz: 44100 * 20 / 1000 = 882 samples, * 2 = 1764 bytes.
		SIZE_OF_SAMPLE_FRAME        = SAMPLE_RATE * SAMPLE_FRAME_MS / 1000 * SAMPLE_SIZE_IN_BYTES; // Number of bytes will represent a 20MS frame
		bufferSize = SIZE_OF_SAMPLE_FRAME;

		/*
		 * Determining min buffer size
		 */

		int minBufSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, 
				CHANNELS, 
				SAMPLE_DEPTH);

		if (minBufSize == AudioRecord.ERROR_BAD_VALUE
				|| minBufSize == AudioRecord.ERROR)
			throw new Exception("AudioRecord initialization failed");
	

	
		// Creating audioRecorder instance
		audioRecorder = new AudioRecord(AUDIO_SOURCE, 
						SAMPLE_RATE, 
						CHANNELS, 
						SAMPLE_DEPTH, Math.max(minBufSize, bufferSize * 1024));

		// Testing if AudioRecord is initiated successfully
		if (audioRecorder.getState() != AudioRecord.STATE_INITIALIZED) {
			audioRecorder.release();
			this.audioRecorder = null;
			throw new Exception("AudioRecord initialization failed");
		}
		else {
			cAmplitude = 0;
			filePath = null;
			state = State.INITIALIZING;
		}
		
	}

	/**
	 * Returns the state of the recorder in a ExtAudioRecorder.State typed
	 * object. Useful, as no exceptions are thrown.
	 * 
	 * @return recorder state
	 */
	public State getState() {
		return state;
	}

	/**
	 * Sets output file path, call directly after construction/reset.
	 * 
	 * @param argPath
	 *            file path
	 * */
	public void setOutputFile(String argPath) {
		try {
			// The path is taken only in INITIALIZING. In any other state it is silently ignored.
			if (state == State.INITIALIZING) {
				filePath = argPath;
			}
		} catch (Exception e) {
			if (e.getMessage() != null) {
				Logging.e(ExtAudioRecorder.class.getName(), e.getMessage());
			} else {
				Logging.e(ExtAudioRecorder.class.getName(),
						"Unknown error occured while setting output path");
			}
			state = State.ERROR;
		}
	}

	/**
	 * Returns the largest amplitude sampled since the last call to this method.
	 * 
	 * @return returns the largest amplitude since the last call, or 0 when not
	 *         in recording state.
	 * */
	public int getMaxAmplitude() {
		if (state == State.RECORDING) {
			// Reading and resetting happen together under ampLock, so each call reports the peak
			// since the previous call.
			synchronized (ampLock) {
				int result = cAmplitude;
				cAmplitude = 0;
				return result;
			}
		} else {
			return 0;
		}
	}

	/**
	 * Prepares the recorder for recording. In case the recorder is not in the
	 * INITIALIZING state or was not initialized, the recorder is set to the
	 * ERROR state, which makes a reconstruction necessary. When recording with
	 * sound and a file path is set, the AMR file header is written. In case of
	 * an exception, the state is changed to ERROR
	 * 
	 * */
	public void prepare() {
		try {
			if (state == State.INITIALIZING) {

				// Testing if audioRecorder created
				if (audioRecorder.getState() == AudioRecord.STATE_INITIALIZED) {

					// Starting inserting data to file, by creating
					// fileOutputStream
					if (this.withSound) {

						// With sound but no path, no file is opened and outputStream stays null.
						if (filePath != null) {
							outputStream = new BufferedOutputStream(
									new FileOutputStream(new File(filePath)));

							/*
							 * Writing AMR file header "#!AMR\n"
							 */

							outputStream.write('#');
							outputStream.write('!');
							outputStream.write('A');
							outputStream.write('M');
							outputStream.write('R');
							outputStream.write('\n');
						}
					}

					buffer = new byte[bufferSize];

					state = State.READY;

				} else {
					Logging.e(ExtAudioRecorder.class.getName(),
							"prepare() method called on uninitialized recorder");
					state = State.ERROR;
				}
			} else {
				Logging.e(ExtAudioRecorder.class.getName(),
						"prepare() method called on illegal state");
				// A prepare() in the wrong state tears the recorder down.
				release();
				state = State.ERROR;
			}
		} catch (Exception e) {
			e.printStackTrace();
			state = State.ERROR;
		}
	}


	/**
	 * Releases the resources associated with this class and wakes up a
	 * caller waiting in stopAndWait()
	 * 
	 */
	public void release() {
		// Stops if still recording, frees the AudioRecord and closes the file, then wakes a caller
		// blocked in stopAndWait(). If no output stream was opened, the close fails and the
		// exception is only printed.
		if (state == State.RECORDING) {
			stop();
		}

		audioRecorder.release();
		audioRecorder = null;
		// closing the output file
		try {
			outputStream.close();
			outputStream = null;
		} catch (Exception e) {
			e.printStackTrace();
		}

		synchronized (stopWaitLock) {
			stopWaitLock.notify();
		}
	}

	/**
	 * 
	 * Starts the recording, and sets the state to RECORDING. Call after
	 * prepare().
	 * 
	 * @throws Exception
	 * 
	 * */
	public void start() throws Exception {
		if (state == State.READY) {
			// State must be RECORDING before the threads start, because every loop runs only while
			// it is.
			state = State.RECORDING;

			 RecordAmplitudeHandler recordAmplitudeHandler = new RecordAmplitudeHandler();
			 RecordRMSAmplitudeHandler recordrmsAmplitudeHandler = new RecordRMSAmplitudeHandler();
			 
			 RecordWriter recordWriter = this.withSound ? new RecordWriter() : null;

			 
			 BufferPoolConsumerThread[] workers ; 
			 
			 if(this.withSound){
				 // Array order sets each worker's consumer id and therefore its queue.
				 workers = new BufferPoolConsumerThread[]{ recordAmplitudeHandler , recordrmsAmplitudeHandler , recordWriter };
			 }
			 else{
				 workers = new BufferPoolConsumerThread[]{  recordrmsAmplitudeHandler , recordAmplitudeHandler };
			 }
			 		 
			// 15 buffers of one frame each, so at most 15 frames (300 ms) are in flight.
			bufferPool = new MultiThreadedBufferPool(bufferSize, 15, workers);

			 new RecordProducer().start();
			 recordAmplitudeHandler.start();
			 if(this.withSound){
				 recordWriter.start();
			 }
			 recordrmsAmplitudeHandler.start();

			 audioRecorder.startRecording();
				
		} else {
			Logging.e(ExtAudioRecorder.class.getName(),
					"start() called on illegal state");
			state = State.ERROR;
		}
	}

	/**
	 * 
	 * Stops the recording, and sets the state to STOPPED. In case of further
	 * usage, a reset is needed.
	 * 
	 * 
	 * */
	public void stop() {
		if (state == State.RECORDING) {
			// Only the state changes. Worker loops exit at their next check, and the producer then
			// calls release().
			state = State.STOPPED;
			
			
		} else {
			Logging.e(ExtAudioRecorder.class.getName(),
					"stop() called on illegal state");
			state = State.ERROR;
		}
	}

	public void stopAndWait() {
		if (state == State.RECORDING) {
			
			synchronized (stopWaitLock) {

				try {
					// The state is set while holding stopWaitLock. release() needs that lock to
					// notify, so its notify cannot arrive before wait() starts.
					state = State.STOPPED;
					stopWaitLock.wait();

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
		} else {
			Logging.e(ExtAudioRecorder.class.getName(),
					"stop() called on illegal state");
			state = State.ERROR;
		}
	}

	/**
	 * Only positive samples count. Example: samples 3, -5, 4 give (9 + 16) / 2 = 12.5, so the
	 * result is about 3.54. With no positive samples it returns 0.
	 */
	private double RMS16(byte[] sampels) {
		double sum = 0.0D;
		int numOfSamples = 0;
		
        for (int i = 0; i < sampels.length/2; ++i) {
            final short curSample = getShort(sampels[(i*2)], sampels[(i*2)+1]);
            if (curSample > 0) {
                // 32767 * 32767 still fits in an int.
                sum += curSample * curSample;
                ++numOfSamples;
            }
        }

        double meanSquare = 0;
        
        if(numOfSamples == 0){
        	meanSquare = 0;
        }
        else {
        	meanSquare = sum/numOfSamples;
        }

        return Math.sqrt(meanSquare);
	}
	
	
	public int getRMSAmplitude() {
		synchronized (rmsLock) {
			return (int) (lastRMS);
		}
	}

	private short getShort(byte lowByte, byte highByte) {
		// Little-endian: the low byte is masked to stop sign extension, and the high byte carries
		// the sign. Example: bytes 0x34, 0x12 give 0x1234 = 4660.
		return (short)((highByte << 8) | (lowByte & 0xFF));
	}
	
	public boolean isRecording(){
		return state == State.RECORDING;
	}
	
	
	private class RecordWriter extends BufferPoolConsumerThread{
		private AmrEncoder amrEncoder ;
		private byte[] amrBuffer ;
		
		public RecordWriter() throws Exception {
			super("RecordWriter");
			this.amrEncoder = new AmrEncoder() ;
			this.amrBuffer = new byte[bufferSize];
		}

		@Override
		public void run() {
			while (ExtAudioRecorder.this.state == ExtAudioRecorder.State.RECORDING) {
				byte[] buffer = null; 
				
				try {
					buffer = bufferPool.getBufferToConsume(this.getConsumerId());

					int read = this.amrEncoder.encode(buffer, amrBuffer);
					outputStream.write(amrBuffer, 0, read);
					
					bufferPool.informConsumed(this.getConsumerId(), buffer);
				} catch (Exception e) {
					e.printStackTrace();
					// The buffer is still handed back so the pool can reuse it after a failed
					// encode.
					if(buffer != null){
						bufferPool.informConsumed(this.getConsumerId(), buffer);
					}
				}

			}
			
			try {
				this.amrEncoder.close();
				this.amrEncoder = null;
				this.amrBuffer = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	private class RecordRMSAmplitudeHandler extends BufferPoolConsumerThread{

		
		public RecordRMSAmplitudeHandler() {
			super("RecordRMSAmplitudeHandler");
		}
		
		@Override
		public void run() {
			while(state == ExtAudioRecorder.State.RECORDING){
				byte[] buff = bufferPool.getBufferToConsume(this.getConsumerId());
				
				synchronized (rmsLock) {
					 // Holds only the latest frame's RMS value.
					 lastRMS = RMS16(buff);
				}
						
				bufferPool.informConsumed(this.getConsumerId(), buff);
			}
			
		}
		
	}
	

	

	private class RecordProducer extends Thread {

		public RecordProducer() {
			super("RecordProducer");
			this.setPriority(Thread.MAX_PRIORITY);
		}

		@Override
		public void run() {
			// Android priorities are lower-is-higher, so -1 sits just above the default.
			android.os.Process.setThreadPriority(-1);
			
			while (state == ExtAudioRecorder.State.RECORDING) {
				
				byte[] buffer = bufferPool.getBufferToProduce();
				
				audioRecorder.read(buffer, 0, buffer.length);
				
				bufferPool.produceBuffer(buffer);
			}
			
			
			// Teardown runs on this thread after its last read.
			release();
		}

	}

	private class RecordAmplitudeHandler extends BufferPoolConsumerThread {

		public RecordAmplitudeHandler() {
			super("RecordAmplitudeHandler");
		}
	
		@Override
		public void run() {	
			while(state == ExtAudioRecorder.State.RECORDING){
				byte[] buffer = bufferPool.getBufferToConsume(this.getConsumerId());
				
				for (int i = 0 ; (i < buffer.length / 2) ; i++) {
					
					// combining two little-endian bytes into a 16-bit sample
					short curSample = getShort(buffer[(i*2)] , buffer[(i*2)+1]);
					// Keeps the largest positive sample seen since getMaxAmplitude() last reset
					// it.
					if (curSample > cAmplitude) {
						synchronized (ampLock) {
							cAmplitude = curSample;
						}
					}
				
				}
				
				bufferPool.informConsumed(this.getConsumerId(),buffer );
				
			}

		}
	}
}
