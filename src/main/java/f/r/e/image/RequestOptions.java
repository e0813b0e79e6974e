package f.r.e.image;

import android.graphics.drawable.Drawable;

import b.A.M;

import f.e.a.d.b.r_2;
import f.e.a.d.d.a.g_2;
import f.e.a.d.d.a.j_2;
import f.e.a.d.d.a.l_2;
import f.e.a.d.d.e.i_2;
import f.e.a.d.m_2;
import f.e.a.h.f_2;
import f.e.a.k_2;

/**
 * Every override casts the inherited result back to RequestOptions, so chained calls keep this
 * type.
 */
public final class RequestOptions extends f_2 implements Cloneable {
    @Override
    public f.e.a.h.a_2 Jw() {
        // Throws only when the object is locked and was not auto-locked before; calling Jw again
        // on an auto-locked object passes.
        if (Ss && !Ghb) {
            throw new IllegalStateException("You cannot auto lock an already locked options object, try clone() first");
        }
        Ghb = true;
        return (RequestOptions) lock();
    }

    @Override
    public f.e.a.h.a_2 Kw() {
        return (RequestOptions) c(j_2.kgb, new g_2());
    }

    @Override
    public f.e.a.h.a_2 L(Class cls) {
        return (RequestOptions) super.L(cls);
    }

    @Override
    public f.e.a.h.a_2 Lw() {
        return (RequestOptions) a(l_2.ogb, Boolean.valueOf(false));
    }

    @Override
    public f.e.a.h.a_2 Mw() {
        return (RequestOptions) super.Mw();
    }

    @Override
    public f.e.a.h.a_2 Ow() {
        return (RequestOptions) super.Ow();
    }

    @Override
    public f.e.a.h.a_2 P(float f) {
        return (RequestOptions) super.P(f);
    }

    @Override
    public f.e.a.h.a_2 Pw() {
        return (RequestOptions) super.Pw();
    }

    @Override
    public f.e.a.h.a_2 Qw() {
        return (RequestOptions) super.Qw();
    }

    @Override
    public f.e.a.h.a_2 a(r_2 strategy) {
        return (RequestOptions) super.a(strategy);
    }

    @Override
    public f.e.a.h.a_2 clone() {
        return (RequestOptions) super.clone();
    }

    @Override
    public f.e.a.h.a_2 d(f.e.a.d.f_2 key) {
        return (RequestOptions) super.d(key);
    }

    @Override
    public f.e.a.h.a_2 lock() {
        // Locks in place and returns the same instance, not a copy.
        Ss = true;
        self();
        return this;
    }

    @Override
    public f.e.a.h.a_2 mb(boolean z) {
        return (RequestOptions) super.mb(z);
    }

    @Override
    public f.e.a.h.a_2 nb(boolean z) {
        return (RequestOptions) super.nb(z);
    }

    @Override
    public f.e.a.h.a_2 u(Drawable drawable) {
        return (RequestOptions) super.u(drawable);
    }

    @Override
    public f.e.a.h.a_2 xa(int width, int height) {
        return (RequestOptions) super.xa(width, height);
    }

    @Override
    public f.e.a.h.a_2 a(j_2 mode) {
        return (RequestOptions) super.a(mode);
    }

    @Override
    public f.e.a.h.a_2 a(f.e.a.d.b_2 value) {
        // A null value is rejected before anything is stored.
        M.c(value, "Argument must not be null");
        // The one value is written under both l_2.mgb and i_2.mgb, so the two keys always carry
        // the same setting.
        return (RequestOptions) a(l_2.mgb, value).a(i_2.mgb, value);
    }

    @Override
    public f.e.a.h.a_2 a(k_2 level) {
        return (RequestOptions) super.a(level);
    }

    @Override
    public f.e.a.h.a_2 a(f.e.a.d.i_2 option, Object value) {
        return (RequestOptions) super.a(option, value);
    }

    @Override
    public f.e.a.h.a_2 a(m_2 transform) {
        return (RequestOptions) super.a(transform);
    }

    @Override
    public RequestOptions a(f.e.a.h.a_2<?> options) {
        return (RequestOptions) super.a(options);
    }
}
