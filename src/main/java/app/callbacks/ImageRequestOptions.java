/*
 * Subclass of m4.f_2 that overrides its chainable methods so each returns ImageRequestOptions
 * rather than the base type, so chained calls keep the subclass type. Most overrides just delegate
 * to super and cast the result.
 */
package app.callbacks;

import android.content.res.Resources;

public final class ImageRequestOptions extends m4.f_2 {
    @Override
    public final m4.a_2 A(y3.q transformation) {
        // A forwards to B with true instead of calling super.A.
        return (ImageRequestOptions) B(transformation, true);
    }

    @Override
    public final m4.a_2 D() {
        // Each cast holds only while super returns an ImageRequestOptions instance. Any other
        // object makes the cast throw ClassCastException.
        return (ImageRequestOptions) super.D();
    }

    @Override
    public final ImageRequestOptions a(m4.a_2 other) {
        return (ImageRequestOptions) super.a(other);
    }

    @Override
    public final m4.a_2 b() {
        return (ImageRequestOptions) super.b();
    }

    @Override
    public final Object clone() {
        // clone goes through super.d_4 rather than super.clone, so both entry points share one
        // path.
        return (ImageRequestOptions) super.d_4();
    }

    @Override
    public final m4.a_2 d_4() {
        return (ImageRequestOptions) super.d_4();
    }

    @Override
    public final m4.a_2 e(Class cls) {
        return (ImageRequestOptions) super.e(cls);
    }

    @Override
    public final m4.a_2 f(a4.p_2 strategy) {
        return (ImageRequestOptions) super.f(strategy);
    }

    @Override
    public final m4.a_2 g(h4.m_2 downsample) {
        return (ImageRequestOptions) super.g(downsample);
    }

    @Override
    public final m4.a_2 k() {
        // k does not delegate: it sets the inherited flag T and returns this same instance.
        this.T = true;
        return this;
    }

    @Override
    public final m4.a_2 l() {
        return (ImageRequestOptions) super.l();
    }

    @Override
    public final m4.a_2 m() {
        return (ImageRequestOptions) super.m();
    }

    @Override
    public final m4.a_2 n() {
        return (ImageRequestOptions) super.n();
    }

    @Override
    public final m4.a_2 p(int width, int height) {
        return (ImageRequestOptions) super.p(width, height);
    }

    @Override
    public final m4.a_2 q() {
        return (ImageRequestOptions) super.q();
    }

    @Override
    public final m4.a_2 t(y3.l_2 option, Object value) {
        return (ImageRequestOptions) super.t(option, value);
    }

    @Override
    public final m4.a_2 u(y3.i_2 key) {
        return (ImageRequestOptions) super.u(key);
    }

    @Override
    public final m4.a_2 v(float f) {
        return (ImageRequestOptions) super.v(f);
    }

    @Override
    public final m4.a_2 w() {
        return (ImageRequestOptions) super.w();
    }

    @Override
    public final m4.a_2 x(Resources.Theme theme) {
        return (ImageRequestOptions) super.x(theme);
    }
}
