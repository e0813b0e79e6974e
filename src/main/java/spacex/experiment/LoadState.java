/*
 * Enum of two load phases, INIT and ACTIVE, with no fields or methods.
 */
package spacex.experiment;

public enum LoadState {

    /**
     * 初始状态
     */
    INIT,

    /**
     * 处于加载中
     */
    ACTIVE

}
