// Stand-in for WorkManager's generational work id (renamed app.work.model): the work spec it names.
package app.work.model

class WorkIdentifier(val workSpecId: String)
