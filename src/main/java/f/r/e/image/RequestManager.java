package f.r.e.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import f.e.a.e.i_2;
import f.e.a.e.o_2;
import f.e.a.e_2;
import f.e.a.h.f_2;
import f.e.a.n_2;
import f.e.a.p_2;

public class RequestManager extends p_2 {

    public RequestManager(e_2 loader, i_2 lifecycle, o_2 treeNode, Context context) {
        super(loader, lifecycle, treeNode, context);
    }

    @Override
    public void a(f_2 requestOptions) {
        // wrap foreign options so they are always of this app's options type
        super.a(!(requestOptions instanceof RequestOptions) ? new RequestOptions().a(requestOptions) : requestOptions);
    }

    @Override
    public n_2 Jv() {
        // Default builder targets Drawable; i and load start from it.
        return (RequestBuilder) B(Drawable.class);
    }

    @Override
    public n_2 i(Uri uri) {
        return (RequestBuilder) Jv().i(uri);
    }

    @Override
    public n_2 load(String str) {
        return (RequestBuilder) Jv().load(str);
    }

    public RequestBuilder<Drawable> loadDrawable(String str) {
        return (RequestBuilder) Jv().load(str);
    }

    @Override
    public n_2 Iv() {
        // Bitmap builders start from the shared ubb options; Kv does the same with vbb for c_2.
        return (RequestBuilder) B(Bitmap.class).a_5(p_2.ubb);
    }

    @Override
    public n_2 B(Class cls) {
        // Each call returns a new builder sharing this manager's Kab and cd; nothing is cached.
        return new RequestBuilder<>(this.Kab, this, cls, this.cd);
    }

    @Override
    public n_2 Kv() {
        return (RequestBuilder) B(f.e.a.d.d.e.c_2.class).a_5(p_2.vbb);
    }
}
