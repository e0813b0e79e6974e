package f.r.e.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import b.A.M;

import f.e.a.d.b.r_2;
import f.e.a.d.d.a.j_2;
import f.e.a.d.f_2;
import f.e.a.d.i_2;
import f.e.a.d.m_2;
import f.e.a.h.e_2;
import f.e.a.k_2;
import f.e.a.n_2;
import f.e.a.p_2;
import f.e.a.q_2;

import java.util.ArrayList;

/**
 * Overrides cast inherited results back to RequestBuilder so chained calls keep the builder type.
 */
public class RequestBuilder<TranscodeType> extends n_2 implements Cloneable {
    public RequestBuilder(f.e.a.e_2 loader, p_2 manager, Class transcodeClass, Context context) {
        super(loader, manager, transcodeClass, context);
    }

    /**
     * Uses the one size for both sides; overrideSquare(200) asks for 200 by 200.
     */
    public RequestBuilder<TranscodeType> overrideSquare(int size) {
        return (RequestBuilder) xa(size, size);
    }

    public RequestBuilder<TranscodeType> cloneCurrent() {
        return (RequestBuilder) super.Mw();
    }

    public RequestBuilder<TranscodeType> applyStrategy(r_2 strategy) {
        return (RequestBuilder) super.a(strategy);
    }

    public RequestBuilder<TranscodeType> applyOptions(f.e.a.h.a_2<?> options) {
        // Goes through a_5, the same path as a(a_2) below.
        return (RequestBuilder) super.a_5(options);
    }

    @Override
    public n_2 Da(Object obj) {
        // Each model setter replaces any earlier model and sets Ohb, so the last load, i or Da
        // call wins.
        this.model = obj;
        Ohb = true;
        return this;
    }

    @Override
    public n_2 a(e_2 listener) {
        // Null listeners are ignored; the list is created on the first non-null add and keeps
        // duplicates in call order.
        if (listener != null) {
            if (this.Jhb == null) {
                this.Jhb = new ArrayList<>();
            }
            this.Jhb.add(listener);
        }
        return this;
    }

    @Override
    public n_2 a_5(f.e.a.h.a_2 options) {
        return (RequestBuilder) super.a_5(options);
    }

    @Override
    public RequestBuilder<TranscodeType> a(k_2 level) {
        return (RequestBuilder) super.a(level);
    }

    @Override
    public n_2 i(Uri uri) {
        this.model = uri;
        Ohb = true;
        return this;
    }

    @Override
    public n_2 load(String str) {
        this.model = str;
        Ohb = true;
        return this;
    }

    @Override
    public f.e.a.h.a_2 a(f.e.a.h.a_2 options) {
        return (RequestBuilder) super.a_5(options);
    }

    @Override
    public f.e.a.h.a_2 a(r_2 strategy) {
        return (RequestBuilder) super.a(strategy);
    }

    @Override
    public f.e.a.h.a_2 a(j_2 mode) {
        return (RequestBuilder) super.a(mode);
    }

    @Override
    public f.e.a.h.a_2 a(f.e.a.d.i_2 option, Object value) {
        return (RequestBuilder) super.a(option, value);
    }

    @Override
    public f.e.a.h.a_2 a(m_2 transform) {
        return (RequestBuilder) super.a(transform);
    }

    @Override
    public RequestBuilder<TranscodeType> clone() {
        return (RequestBuilder) super.clone();
    }

    @Override
    public f.e.a.h.a_2 Ow() {
        return (RequestBuilder) super.Ow();
    }

    @Override
    public f.e.a.h.a_2 d(f_2 key) {
        return (RequestBuilder) super.d(key);
    }

    public RequestBuilder<TranscodeType> a(q_2<?, ? super TranscodeType> transition) {
        // A null transition is rejected before either field changes; storing one always clears
        // Nhb.
        M.c(transition, "Argument must not be null");
        this.Ihb = transition;
        this.Nhb = false;
        return this;
    }

    @Override
    public f.e.a.h.a_2 mb(boolean z) {
        return (RequestBuilder) super.mb(z);
    }

    @Override
    public f.e.a.h.a_2 nb(boolean z) {
        return (RequestBuilder) super.nb(z);
    }

    @Override
    public f.e.a.h.a_2 L(Class cls) {
        return (RequestBuilder) super.L(cls);
    }

    @Override
    public f.e.a.h.a_2 P(float f) {
        return (RequestBuilder) super.P(f);
    }

    @Override
    public f.e.a.h.a_2 xa(int width, int height) {
        return (RequestBuilder) super.xa(width, height);
    }

    public RequestBuilder<TranscodeType> overrideSize(int width, int height) {
        // Same call as xa(width, height), returned as the builder type.
        return (RequestBuilder) super.xa(width, height);
    }

    @Override
    public f.e.a.h.a_2 u(Drawable drawable) {
        return (RequestBuilder) super.u(drawable);
    }

    @Override
    public f.e.a.h.a_2 Pw() {
        return (RequestBuilder) super.Pw();
    }

    @Override
    public f.e.a.h.a_2 Qw() {
        return (RequestBuilder) super.Qw();
    }
}
