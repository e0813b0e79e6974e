package app.data;

import com.uc.vidchat.model.entity.VideoProduct;

import java.util.List;

/**
 * The local store of videos; VideoProductRepository implements it over Room.
 */
public interface VideoProductSource {

    void insertVideos(List<VideoProduct> videos);
}
