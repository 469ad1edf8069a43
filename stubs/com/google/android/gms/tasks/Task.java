// Stand-in for Play services' Task (com.google.android.gms.tasks.Task): only named as the finished
// task a completion listener is handed.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {
}
