package com.calveza.airport.task;

/**
 * Callback that reports completion of a task as a boolean.
 */
public interface OnTaskCompleted {
    void onTaskCompleted(boolean onfinished);
}
