// Stand-in for a library's run task (renamed tasks.Task).
package tasks

interface Task : Runnable
