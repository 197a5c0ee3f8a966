/*
 * Base class for deduplicated background jobs: each task carries an integer type from the TASK_*
 * constants plus a parameter array. Equality and hashing are built from both, so TaskManager's set
 * can spot an equal job already running. On completion, onPostExecute removes the task from
 * TaskManager.
 */
package com.android.appebee.sdk.ad.task;

import android.os.AsyncTask;

public abstract class Task extends AsyncTask<Void, Void, Void> {

    public static final int TASK_ADS = 4;
    public static final int TASK_APPS = 1;
    public static final int TASK_CATEGORIES = 3;
    public static final int TASK_IMAGE = 2;
    public static final int TASK_MESSAGES = 5;
    public static final int TASK_USER = 6;
    protected int type;
    /**
     * Passed in as varargs; the array is kept as given and defines the task's identity for
     * hashCode and equals.
     */
    protected Object[] parameters;

    /**
     * Create task.
     *
     * @param type task type - see TASK_* constants
     * @param parameters  parameters for that task
     */
    protected Task(int type, Object... parameters) {
        this.type = type;
        this.parameters = parameters;
    }

    /**
     * @return task type
     */
    public int getType() {
        return this.type;
    }

    public Object[] getParameters() {
        return this.parameters;
    }

    @Override
    protected Void doInBackground(Void... nothing) {
        return null;
    }

    @Override
    protected void onPostExecute(Void nothing) {
        super.onPostExecute(nothing);
        // Subclasses that override onPostExecute must call super, or the task stays in TaskManager
        // and equal tasks are refused.
        TaskManager.instance().onTaskComplete(this);
    }

    @Override
    public int hashCode() {
        // Builds the type followed by each parameter's string form, so type 1 with parameter "a"
        // hashes as the string "1a"; a null parameter appears as "null".
        StringBuilder code = new StringBuilder();
        code.append(this.type);
        for(int i = 0; i < this.parameters.length; i++) {
            code.append(this.parameters[i]);
        }
        return code.toString().hashCode();
    }

    @Override
    public boolean equals(Object o) {
        boolean res = super.equals(o);
        if(!res && o instanceof Task) {
            res = equals((Task)o);
        }
        return res;
    }

    /**
     * Tasks match only with the same type, the same parameter count, and pairwise non-null
     * parameters that are equal. A null at any position makes two distinct tasks unequal.
     */
    public boolean equals(Task t) {
        boolean res = true;

        if(this.type != t.type) {
            res = false;
        } else if(this.parameters.length != t.parameters.length) {
            res = false;
        } else {
            for(int i = 0; i < this.parameters.length; i++) {
                if(this.parameters[i] == null || t.parameters[i] == null) {
                    res = false;
                } else if(this.parameters[i].hashCode() != t.parameters[i].hashCode()) {
                    res = false;
                } else if(!this.parameters[i].equals(t.parameters[i])) {
                    res = false;
                }

                if(res == false) {
                    break;
                }
            }
        }

        return res;
    }
}
