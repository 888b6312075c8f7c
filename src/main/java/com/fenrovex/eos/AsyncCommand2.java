package com.fenrovex.eos;

import android.os.Handler;
import android.os.Looper;

import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base command: execute() runs doWork() and then finish(), which delivers the result to callback.
 * Subclasses override doWork(), accepts() and shouldAbort().
 */
public class AsyncCommand2 {
	/**
	 * <p>Enumeration of command category types.</p>
	 */
	public static enum CommandType {
		Command,
		CameraCommand,
		SetPropertyCommand,
		DownloadEvfCommand,
		DownloadImageCommand,
		DownloadThumbCommand,
		DownloadResizeImageCommand,
		DownloadPreviewCommand,
		DownloadMpfImageCommand,
		DownloadPartialMovieCommand,
		DownloadTranscodedBlock,
		StartTranscodeCommand,
		RequestObjectTransferMaCommand, 
	    DownloadRawDispImageCommand,
        DownloadSubImageCommand,
		CommandALL;
	}	
	
	/**
	 * <p>Default handler on the callback looper, used to deliver completion callbacks.</p>
	 */
	public static Handler mainHandler = null;
	static {
		// Runs once at class load, so EOSCore must already supply its callback looper. Every
		// command built without its own Handler shares this one.
		Looper looper = null;
		EOSCore.INSTANCE.getClass();
		looper = EOSCore.getCallbackLooper();
		mainHandler = new Handler(looper);
	}
	
	/**
	 * <p>Set once the posted completion callback has run.</p>
	 */
	public Boolean finished;
	
	/**
	 * <p>Request the completion of this command to be performed synchronously.</p>
	 */
	public final synchronized void requestWait() {
		this.waitRequested = true;
	}
	
	/**
	 * <p>Flag indicating that the caller of this command requested waiting of the completion</p>
	 */
	public Boolean waitRequested;
	
	/**
	 * <p>Set of command types glouped into this category.</p>
	 */
	public final EnumSet<CommandType> commandTypes;
	
	/**
	 * <p>{@link ResultCode} resulted from the execution of this command.</p>
	 */
	public ResultCode result;

	/**
	 * <p>Callback for command completion.</p>
	 */
	public CommandCallback callback;
	public Runnable task;
	public Handler handler;
	
	/**
	 * <p>Flag indicating whether this command is still active; cleared when it has been canceled.</p>
	 */
	public AtomicBoolean active;
		
	public int mode = 2;		
	
	/**
	 * Defaults: NO_ERROR result, the shared mainHandler, active, no wait requested, no task.
	 */
	public AsyncCommand2(EnumSet<CommandType> commandTypes) {
		this.commandTypes = commandTypes;
		this.result = ResultCode.NO_ERROR;
		this.callback = null;
		this.handler = mainHandler;
		this.active = new AtomicBoolean(true);
		this.waitRequested = false;
		this.finished = false;
		this.task = null;
	}


	public AsyncCommand2(Handler callbackHandler) {
		this(EnumSet.of(CommandType.Command));
		this.handler = callbackHandler;
	}


	public AsyncCommand2(Runnable task) {
		this(EnumSet.of(CommandType.Command));
		this.task = task;
	}


	public boolean accepts(CameraItem item) {
		return false;
	}
	
	public boolean isActive() {
		return this.active.get();
	}
	
	public void setActive(boolean active) {
		this.active.set(active);
	}
		
	/**
	 * The base never aborts. When this returns true, execute() skips doWork(), sets the result to
	 * 268435974 (cancelled) and still calls finish().
	 */
	public boolean shouldAbort() {
		return false;
	}
	
	public void doWork() {
		if(this.task != null) {
			this.task.run();
		}
	}

	
	/**
	 * currentCommand is set and cleared under a lock on CommandQueue.INSTANCE, so other
	 * threads see either this command or null.
	 */
	public void execute() {
		this.result = ResultCode.NO_ERROR;
		synchronized(CommandQueue.INSTANCE) {
			CommandQueue.INSTANCE.currentCommand = this;
		}
		if(!shouldAbort()) {
			try {
				this.doWork();
			} catch (RuntimeException e) {
				// Work that throws ends as failed: currentCommand is still cleared and finish() still runs.
				this.result = ResultCode.ERROR_FAILED;
			}
		} else {
			// A command cancelled while queued ends with the cancel code its callbacks look for.
			this.result = new ResultCode(1, 268435974);
		}
		synchronized(CommandQueue.INSTANCE) {
			CommandQueue.INSTANCE.currentCommand = null;
		}
		// A command no longer active runs its callback inline on this thread. An active one has
		// its callback posted to handler.
		this.finish(!this.isActive());
	}
	
	/**
	 * If threaded is true, the callback runs here and nothing waits. Otherwise the callback is
	 * posted, and the caller blocks only when requestWait() was called. Requesting a wait and then
	 * finishing on the handler's own looper thread would block forever, because the posted
	 * callback could never run.
	 */
	public void finish(boolean threaded) {		
		if(threaded) {
			if(this.callback != null) {
				this.callback.onComplete(this);
			}
		} else {
			if(this.callback != null) {
				/* Notify the forwarded callback of command completion */
				Runnable call = new Runnable() {
					public void run() {
						callback.onComplete(AsyncCommand2.this);
						boolean shouldWait;					
						synchronized(AsyncCommand2.this) {
							shouldWait = waitRequested;
						}					
						if (shouldWait) {
							synchronized(AsyncCommand2.this) {
								finished = true;
								AsyncCommand2.this.notifyAll();
							}
						}
					}
				};
				this.handler.post(call);
				/*
				 * We block here until the forwarded callback has been run
				 * only if the command has requested synchronous completion.
				 */
				boolean shouldWait;				
				synchronized(this) {
					shouldWait = this.waitRequested;				
				}
				if(shouldWait) {
					synchronized(this) {
						try {
							// The loop re-checks finished after each wakeup. An interrupt ends the
							// wait even when finished is still false.
							while(this.finished != true) {
								this.wait();
							}
						} catch (InterruptedException ignore) {
						}
					}
				}				
			}
		}
	}
}
