package f.r.e.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

public class RequestManager extends com.bumptech.glide.RequestManager {

    public RequestManager(Glide loader, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(loader, lifecycle, treeNode, context);
    }

    @Override
    public void setRequestOptions(com.bumptech.glide.request.RequestOptions requestOptions) {
        // wrap foreign options so they are always of this app's options type
        super.setRequestOptions(!(requestOptions instanceof RequestOptions) ? new RequestOptions().apply(requestOptions) : requestOptions);
    }

    @Override
    public com.bumptech.glide.RequestBuilder asDrawable() {
        // Default builder targets Drawable; load(Uri) and load(String) start from it.
        return (RequestBuilder) as(Drawable.class);
    }

    @Override
    public com.bumptech.glide.RequestBuilder load(Uri uri) {
        return (RequestBuilder) asDrawable().load(uri);
    }

    @Override
    public com.bumptech.glide.RequestBuilder load(String string) {
        return (RequestBuilder) asDrawable().load(string);
    }

    public RequestBuilder<Drawable> loadDrawable(String string) {
        return (RequestBuilder) asDrawable().load(string);
    }

    @Override
    public com.bumptech.glide.RequestBuilder asBitmap() {
        // Bitmap builders start from Glide's shared bitmap options; asGif does the same with the
        // gif options.
        return (RequestBuilder) super.asBitmap();
    }

    @Override
    public com.bumptech.glide.RequestBuilder as(Class resourceClass) {
        // Each call returns a new builder sharing this manager's glide and context; nothing is cached.
        return new RequestBuilder<>(this.glide, this, resourceClass, this.context);
    }

    @Override
    public com.bumptech.glide.RequestBuilder asGif() {
        return (RequestBuilder) super.asGif();
    }
}
