/*
 * Callback contract that receives a new index through onIndexChanged.
 */
package app.forum.feed2;

public interface PageSelectionListener {

    void onIndexChanged(int index);

}
