// Stand-in for a renamed library task result (outcome.TaskOutcome), handed on as it is.
package outcome;

public class TaskOutcome {
}
