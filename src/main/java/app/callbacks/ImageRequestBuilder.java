/*
 * Subclasses the Glide RequestBuilder so that its chaining methods hand back ImageRequestBuilder
 * rather than the base type, letting chained calls keep the subclass. Most overrides forward to
 * the super method of the same name and cast its result. A few are routed to a different inherited
 * method, as noted where they occur. k alone changes state itself instead of delegating.
 */
package app.callbacks;

import android.content.res.Resources;
import android.net.Uri;

import com.bumptech.glide.RequestBuilder;

import java.io.File;

import m4.a_2;
import y3.i_2;
import y3.l_2;
import y3.q;

public final class ImageRequestBuilder extends RequestBuilder {
    @Override
    public final a_2 A(q strategy) {
        // Calls the inherited B with true as its second argument instead of super.A, so A's result
        // comes from B.
        return (ImageRequestBuilder) B(strategy, true);
    }

    @Override
    public final a_2 C(q[] strategies) {
        return (ImageRequestBuilder) super.C(strategies);
    }

    @Override
    public final a_2 D() {
        return (ImageRequestBuilder) super.D();
    }

    @Override
    public final RequestBuilder E() {
        return (ImageRequestBuilder) super.E();
    }

    @Override
    public final RequestBuilder F_2(a_2 options) {
        return (ImageRequestBuilder) super.F_2(options);
    }

    @Override
    public final RequestBuilder H_2() {
        return (ImageRequestBuilder) super.H_2();
    }

    @Override
    public final RequestBuilder L(Uri uri) {
        return (ImageRequestBuilder) super.L(uri);
    }

    @Override
    public final RequestBuilder M(File file) {
        // M, N and O all go through the same inherited P, whether the model is a File, any Object
        // or a String.
        return (ImageRequestBuilder) P(file);
    }

    @Override
    public final RequestBuilder N(Object model) {
        return (ImageRequestBuilder) P(model);
    }

    @Override
    public final RequestBuilder O(String source) {
        return (ImageRequestBuilder) P(source);
    }

    @Override
    public final RequestBuilder R() {
        return (ImageRequestBuilder) super.R();
    }

    @Override
    public final a_2 a(a_2 options) {
        // Takes the same path as F_2 by calling super.F_2 rather than super.a.
        return (ImageRequestBuilder) super.F_2(options);
    }

    @Override
    public final a_2 c() {
        return (ImageRequestBuilder) super.c();
    }

    @Override
    public final Object clone() {
        // clone and d_4 both reuse super.H_2, so all three return whatever H_2 builds.
        return (ImageRequestBuilder) super.H_2();
    }

    @Override
    public final a_2 d_4() {
        return (ImageRequestBuilder) super.H_2();
    }

    @Override
    public final a_2 e(Class resourceClass) {
        return (ImageRequestBuilder) super.e(resourceClass);
    }

    @Override
    public final a_2 f(a4.p_2 setting) {
        return (ImageRequestBuilder) super.f(setting);
    }

    @Override
    public final a_2 g(h4.m_2 mode) {
        return (ImageRequestBuilder) super.g(mode);
    }

    @Override
    public final a_2 k() {
        // Sets the inherited field T directly and returns this without calling the super version.
        T = true;
        return this;
    }

    @Override
    public final a_2 l() {
        return (ImageRequestBuilder) super.l();
    }

    @Override
    public final a_2 m() {
        return (ImageRequestBuilder) super.m();
    }

    @Override
    public final a_2 n() {
        return (ImageRequestBuilder) super.n();
    }

    @Override
    public final a_2 p(int width, int height) {
        return (ImageRequestBuilder) super.p(width, height);
    }

    @Override
    public final a_2 q() {
        return (ImageRequestBuilder) super.q();
    }

    @Override
    public final a_2 t(l_2 option, Object value) {
        return (ImageRequestBuilder) super.t(option, value);
    }

    @Override
    public final a_2 u(i_2 key) {
        return (ImageRequestBuilder) super.u(key);
    }

    @Override
    public final a_2 v(float sizeMultiplier) {
        return (ImageRequestBuilder) super.v(sizeMultiplier);
    }

    @Override
    public final a_2 w() {
        return (ImageRequestBuilder) super.w();
    }

    @Override
    public final a_2 x(Resources.Theme theme) {
        return (ImageRequestBuilder) super.x(theme);
    }

    protected ImageRequestBuilder() {
        // Passes null for all four super constructor arguments, so only subclasses and this
        // package can create one.
        super(null, null, null, null);
    }
}
