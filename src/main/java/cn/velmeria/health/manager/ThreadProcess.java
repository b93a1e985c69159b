/*
 * Executor that runs each submitted task in turn on one worker thread. Tasks go into an unbounded
 * LinkedBlockingQueue. The worker, started in the constructor at background priority, takes them
 * one at a time in submission order. The worker stops when a blocking take is interrupted.
 */
package cn.velmeria.health.manager;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

public class ThreadProcess implements Executor{
	private LinkedBlockingQueue<Runnable> taskQueue;
	private WorkerThread worker;

    public ThreadProcess(String name){
    	taskQueue = new LinkedBlockingQueue<Runnable>();
    	worker = new WorkerThread(name);
    	worker.start();
    }
    
    public void submit(Runnable task) {
    	long tick = System.currentTimeMillis();
        // The queue has no set bound, so offer does not block the caller, and the task runs later
        // on the worker.
        taskQueue.offer(task);
    }
    
    private Runnable takeTask(){
    	try {
			return taskQueue.take();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Null is returned only after an interrupt and tells the worker loop to stop.
		return null;
    }
    
    @Override
    public void execute(Runnable command) {
        submit(command);
    }
    
    private class WorkerThread extends Thread{
    	public WorkerThread(String name){
			super(name);
		}
		@Override
		public void run(){
    		// Background priority keeps queued work from competing with the UI thread.
    		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
    		while (true) {
    			Runnable task = takeTask();
    			// an interrupted take ends the worker
    			if (task == null) {
    				break;
    			}
    			long tick = System.currentTimeMillis();
    			// Tasks run one after another, so a slow task delays every task queued behind it.
    			// An exception from a task is not caught here and leaves the loop.
    			task.run();
    			long cost = System.currentTimeMillis() - tick;
    		}
    	}
    }
	
}
