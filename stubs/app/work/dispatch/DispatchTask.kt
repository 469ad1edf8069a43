// Stand-in for a renamed WorkManager task (app.work.dispatch.DispatchTask): the handler it posts to.
package app.work.dispatch

class DispatchTask(val handler: Any?)
