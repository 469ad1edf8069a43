// Stand-in for the backported-fixes state (renamed backport.BackportState): only made here.
package backport

class BackportState
