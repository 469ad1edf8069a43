// Stand-in for a renamed library class (R5.m_2) that takes a task outcome through C and keeps the
// last one.
package R5;

import outcome.TaskOutcome;

public class m_2 {
    private TaskOutcome outcome;

    public synchronized void C(TaskOutcome outcome) {
        this.outcome = outcome;
    }
}
