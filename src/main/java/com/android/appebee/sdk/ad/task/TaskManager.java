/*
 * Singleton registry of running Tasks. addTask starts a task only if no equal one is in the set,
 * and Task.onPostExecute removes it again through onTaskComplete.
 */
package com.android.appebee.sdk.ad.task;

import java.util.HashSet;
import java.util.Iterator;

public class TaskManager
{
    protected HashSet<Task> tasks;

    private static TaskManager s_Instance = null;

    protected TaskManager()
    {
        this.tasks = new HashSet<Task>();
    }

    public static synchronized TaskManager instance()
    {
        if(s_Instance == null)
        {
            s_Instance = new TaskManager();
        }

        return s_Instance;
    }

    /**
     * Adds the task and starts it, unless an equal task is already running.
     * @param task new task
     */
    public void addTask(Task task)
    {
        if(!this.tasks.contains(task))
        {
            this.tasks.add(task);
            task.execute();
        }
    }

    /**
     * Cancels all running tasks.
     */
    public void cancelAll()
    {
        Iterator<Task>  i = this.tasks.iterator();

        while(i.hasNext())
        {
            (i.next()).cancel(true);
        }

        // Cancelled AsyncTasks skip onPostExecute and so never call onTaskComplete, which is why
        // the set is cleared here.
        this.tasks.clear();
    }

    public void onTaskComplete(Task t)
    {
        if(t != null && this.tasks.contains(t))
        {
            this.tasks.remove(t);
        }
    }
}
