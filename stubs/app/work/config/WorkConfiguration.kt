// Stand-in for WorkManager's Configuration (renamed app.work.config): only a type here.
package app.work.config

class WorkConfiguration
