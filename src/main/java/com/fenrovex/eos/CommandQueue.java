package com.fenrovex.eos;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;

/**
 * One worker thread runs the queued commands one at a time. The order follows the command's
 * mode: 1 before 2 before 3 before 4, first come first served within one mode.
 */
public final class CommandQueue implements Runnable {

	public static final CommandQueue INSTANCE = new CommandQueue();
	public static final CommandQueue instance = INSTANCE;

	/**
	 * The command being executed, read and written under a lock on this queue.
	 */
	public AsyncCommand2 currentCommand;

	private final LinkedList<AsyncCommand2> commands = new LinkedList<>();
	private final HashSet<AsyncCommand2> waiting = new HashSet<>();
	private Thread thread;

	public synchronized void start() {
		if (this.thread == null) {
			this.thread = new Thread(this, "CommandQueue");
			this.thread.start();
		}
	}

	/**
	 * Ends the worker after the command it is running. Commands still queued are dropped.
	 */
	public void stop() {
		Thread worker;
		synchronized (this) {
			worker = this.thread;
			this.thread = null;
			drop(new ArrayList<>(this.commands));
		}
		if (worker != null && worker != Thread.currentThread()) {
			try {
				worker.join(5000L);
			} catch (InterruptedException ignore) {
			}
		}
	}

	/**
	 * Queues the command behind every queued command of the same or a higher priority.
	 */
	public synchronized void enqueue(AsyncCommand2 command) {
		int i = 0;
		while (i < this.commands.size() && this.commands.get(i).mode <= command.mode) {
			i++;
		}
		this.commands.add(i, command);
		notifyAll();
	}

	public synchronized void submitPriority(AsyncCommand2 command) {
		this.commands.addFirst(command);
		notifyAll();
	}

	/**
	 * Queues the command and blocks until it has run (or was dropped); returns its result. On the
	 * worker thread itself the command runs at once.
	 */
	public ResultCode submitAndWait(AsyncCommand2 command) {
		if (Thread.currentThread() == this.thread) {
			command.execute();
			return command.result;
		}
		synchronized (this) {
			this.waiting.add(command);
			enqueue(command);
			try {
				while (this.waiting.contains(command)) {
					wait();
				}
			} catch (InterruptedException e) {
				this.waiting.remove(command);
				return ResultCode.ERROR_CANCEL;
			}
		}
		return command.result;
	}

	public void cancelCommands(Collection<AsyncCommand2.CommandType> types) {
		dispatch(types, null);
	}

	/**
	 * Offers the item to the queued and the current commands that have any of the given types
	 * (CommandALL: all of them). A command that accepts it aborts and still finishes, so its
	 * callback runs; the others go on as queued.
	 */
	public void dispatch(Collection<AsyncCommand2.CommandType> types, CameraItem item) {
		ArrayList<AsyncCommand2> offered = new ArrayList<>();
		synchronized (this) {
			for (AsyncCommand2 command : this.commands) {
				if (matches(command, types)) {
					offered.add(command);
				}
			}
			if (this.currentCommand != null && matches(this.currentCommand, types)) {
				offered.add(this.currentCommand);
			}
		}
		// accepts() takes the command's own lock, so it is called outside the queue's.
		for (AsyncCommand2 command : offered) {
			command.accepts(item);
		}
	}

	private static boolean matches(AsyncCommand2 command, Collection<AsyncCommand2.CommandType> types) {
		if (types.contains(AsyncCommand2.CommandType.CommandALL)) {
			return true;
		}
		for (AsyncCommand2.CommandType type : types) {
			if (command.commandTypes.contains(type)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Takes the commands out of the queue; they end with ERROR_CANCEL and without a callback.
	 */
	private void drop(Collection<AsyncCommand2> dropped) {
		for (AsyncCommand2 command : dropped) {
			if (this.commands.remove(command)) {
				command.result = ResultCode.ERROR_CANCEL;
				this.waiting.remove(command);
			}
		}
		notifyAll();
	}

	@Override
	public void run() {
		while (true) {
			AsyncCommand2 command;
			synchronized (this) {
				while (this.thread == Thread.currentThread() && this.commands.isEmpty()) {
					try {
						wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				if (this.thread != Thread.currentThread()) {
					return;
				}
				command = this.commands.removeFirst();
			}
			try {
				command.execute();
			} catch (Exception e) {
				command.result = ResultCode.ERROR_FAILED;
			}
			synchronized (this) {
				this.waiting.remove(command);
				notifyAll();
			}
		}
	}
}
