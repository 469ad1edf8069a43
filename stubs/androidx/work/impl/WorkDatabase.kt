// Stand-in for WorkManager's WorkDatabase (androidx.work is not served): only a type here.
package androidx.work.impl

abstract class WorkDatabase
