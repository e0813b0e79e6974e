/*
 * Callback contract that receives a VideoProduct through onProductSelected.
 */
package app.forum.feed2;

import com.uc.vidchat.model.entity.VideoProduct;

public interface VideoProductListener {
    void onProductSelected(VideoProduct product);
}
