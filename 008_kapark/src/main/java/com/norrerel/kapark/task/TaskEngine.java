/*
 * Runs submitted Runnables one at a time on a single background thread, started when the sole
 * instance is first created. Callers add tasks to a shared Vector under its lock and notify; the
 * Engine thread waits while the queue is empty, takes element 0, then runs the task outside the
 * lock so submitters are not blocked. A RuntimeException from a task is printed and the loop goes
 * on.
 */
package com.norrerel.kapark.task;

import java.util.Vector;

/**
 * Utility class to manage a set of requested tasks in a queue for asynchronous execution.
 *
 */
public class TaskEngine
{
	private static TaskEngine INSTANCE;
	
	private final Vector<Runnable> executionQueue = new Vector<Runnable>();
	private final Engine engine = new Engine();
	
	//////////////////////////////////////////////////////////////////////////////
	
	private TaskEngine()
	{
    // starts the engine thread.
    engine.start();
	}
	
	//////////////////////////////////////////////////////////////////////////////
	
	public static TaskEngine getInstance() 
	{
	  if (INSTANCE == null)
	  {
	    INSTANCE = new TaskEngine();
	  }
    return INSTANCE;
	}
 
	//////////////////////////////////////////////////////////////////////////////
	
	public void executeTask(final Runnable task)
  {
	  synchronized (executionQueue)
    {
      executionQueue.addElement(task);
      executionQueue.notify();
    }
  }

	//////////////////////////////////////////////////////////////////////////////
	
  public void executeTaskASAP(final Runnable task)
  {
    synchronized (executionQueue)
    {
      // Inserting at index 0 makes this the next task taken, so two ASAP calls run newest first.
      executionQueue.add(0, task);
      executionQueue.notify();
    }
  }
  
	//////////////////////////////////////////////////////////////////////////////
  
  public void clearTaskQueue()
  {
    synchronized (executionQueue)
    {
      // Only pending tasks are dropped; one already taken keeps running.
      executionQueue.removeAllElements();
    }
  }

	//////////////////////////////////////////////////////////////////////////////
  
  private class Engine extends Thread
  {
    Runnable task;
    
    ////////////////////////////////////////////////////////////////////////////
    
    @Override
    public void run()
    {
      while (true)
      {
        synchronized (executionQueue)
        {
          // After a wake-up the loop rechecks the queue rather than assuming a task arrived.
          if (executionQueue.isEmpty())
          {
            try
            {
              executionQueue.wait();
            }
            catch (final InterruptedException ie)
            {
              ie.printStackTrace();
            }
          }
          else
          {
            task = executionQueue.elementAt(0);
            executionQueue.removeElementAt(0);
          }
        }

        if (task != null)
        {
          // executes the task
          try
          {
            task.run();
          }
          catch (final RuntimeException re)
          {
            re.printStackTrace();
          }
          // Resetting to null keeps a wake-up that finds an empty queue from rerunning the
          // previous task.
          task = null;
        }
      }
    }
    
    ////////////////////////////////////////////////////////////////////////////
		
  }
  
	//////////////////////////////////////////////////////////////////////////////

}
