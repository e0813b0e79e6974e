package app.base.error;

/**
 * Installed as CommonUtils.errorReporter, it turns failed checks (CommonUtils.checkState) into
 * errors; with none installed they are ignored.
 */
public interface ErrorReporter {
}
