package app.attr.task;

/**
 * Settings of the attribution start-up task; the task itself reads everything from the shared
 * attribution state.
 */
public class AttrTaskConfig {
}
