/*
 * Builds and maintains the drawables of a MaterialCardView: a shape-based background, and a
 * foreground made of a ripple, a content layer and a checked-icon layer, all inset to leave room
 * for compat-padding shadows and corner overlap. The constructor reads the card's styled
 * attributes and applies the shape model, which setShapeAppearanceModel then pushes to each shape
 * drawable that exists. updateForeground and updateBackground wrap the drawables in inset
 * drawables sized by createInsetDrawable, and updateLayerInsets places the checked icon inside the
 * foreground for a given size. setCheckedIcon and setCheckedAnimated share
 * checkedAnimationProgress to fade the icon between unchecked and checked.
 */
package app.cardview;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;

import androidx.appcompat.widget.b0_2;
import androidx.cardview.widget.CardView;

import app.main.FileFilters;

import com.google.android.material.card.MaterialCardView;
import com.belvifen.mifistatut.R;

import i3.p_2;

import app.internal.v0_2;

import java.util.WeakHashMap;

import t7.d_2;
import t7.g_2;
import t7.i_2;
import t7.j_2;
import t7.k_2;

public final class MaterialCardHelper {
    /**
     * Used by getCornerInset and updateContentPadding, where 1 - COS_45 is about 0.293, the share
     * of a corner's size taken as inset.
     */
    public static final double COS_45 = Math.cos(Math.toRadians(45.0d));
    // Placeholder used when no checked icon is set; only needed up to API 28.
    public static final ColorDrawable EMPTY_CHECKED_ICON;
    /**
     * Margin, size and gravity of the checked icon are read by updateLayerInsets, which tests only
     * the END and BOTTOM bits of checkedIconGravity.
     */
    public int checkedIconMargin;
    public int checkedIconSize;
    public int checkedIconGravity;
    public int borderWidth;
    /**
     * Last drawable chosen by updateForeground, compared by identity so the card's foreground is
     * reset only when the choice changes.
     */
    public Drawable foregroundDrawable;
    public Drawable checkedIcon;
    public ColorStateList rippleColor;
    public ColorStateList checkedIconTint;
    public k_2 shapeAppearanceModel;
    public ColorStateList borderColor;
    /**
     * The ripple, the layer stack and the ripple mask are built once by createLayerDrawable and
     * kept; the mask stays null until then, which setShapeAppearanceModel checks.
     */
    public RippleDrawable rippleDrawable;
    public LayerDrawable clickableForegroundDrawable;
    public g_2 rippleMaskDrawable;
    public boolean checkEnabled;
    /**
     * Running check or uncheck animation, cancelled and replaced each time setCheckedAnimated
     * animates.
     */
    public ValueAnimator checkedAnimator;
    /**
     * Base content padding; updateContentPadding adds the corner amount to each side before
     * passing it to the card.
     */
    public final Rect contentPadding = new Rect();
    /**
     * When true, updateBackground leaves the card's background as is and refreshes only the
     * foreground.
     */
    public boolean backgroundOverwritten = false;
    /**
     * 0 after an unanimated uncheck and 1 after an unanimated check; animations start from this
     * value and their duration is scaled by the distance left to the target.
     */
    public float checkedAnimationProgress = 0.0f;
    public final MaterialCardView materialCardView;
    public final g_2 backgroundDrawable;
    public final g_2 foregroundContentDrawable;
    public final TimeInterpolator checkedAnimationInterpolator;
    /**
     * Full durations in milliseconds for a 0-to-1 check and a 1-to-0 uncheck, with 300 passed as
     * the fallback.
     */
    public final int checkedAnimationDuration;
    public final int uncheckedAnimationDuration;

    static {
        ColorDrawable colorDrawable = null;
        // On API 29 and later the placeholder stays null, so setCheckedIcon(null) stores null
        // there.
        if (Build.VERSION.SDK_INT <= 28) {
            colorDrawable = new ColorDrawable();
        }
        EMPTY_CHECKED_ICON = colorDrawable;
    }

    public MaterialCardHelper(MaterialCardView materialCardView, AttributeSet attributeSet) {
        this.materialCardView = materialCardView;
        // The background is styled from the card's attributes and default style before its shape
        // model is copied into the builder below.
        g_2 drawable = new g_2(materialCardView.getContext(), attributeSet, R.attr.materialCardViewStyle, R.style.Widget_MaterialComponents_CardView);
        this.backgroundDrawable = drawable;
        drawable.j(materialCardView.getContext());
        drawable.o();
        k_2 shapeAppearanceModel = drawable.a.a;
        j_2 builder = new j_2(shapeAppearanceModel);
        TypedArray obtainStyledAttributes = materialCardView.getContext().obtainStyledAttributes(attributeSet, w6.a_2.e, R.attr.materialCardViewStyle, R.style.CardView);
        if (obtainStyledAttributes.hasValue(3)) {
            // Same corner size on all four corners
            float dimension = obtainStyledAttributes.getDimension(3, 0.0f);
            builder.e = new t7.a_2(dimension);
            builder.f = new t7.a_2(dimension);
            builder.g = new t7.a_2(dimension);
            builder.h = new t7.a_2(dimension);
        }
        // Created before setShapeAppearanceModel so the new shape reaches the content layer as
        // well as the background.
        this.foregroundContentDrawable = new g_2();
        // A fresh model from the builder replaces the background's own, keeping its corners unless
        // attribute index 3 overrode all four.
        setShapeAppearanceModel(new k_2(builder));
        this.checkedAnimationInterpolator = t6.a_2.z0(materialCardView.getContext(), R.attr.motionEasingLinearInterpolator, x6.a_2.a);
        this.checkedAnimationDuration = t6.a_2.y0(materialCardView.getContext(), R.attr.motionDurationShort2, 300);
        this.uncheckedAnimationDuration = t6.a_2.y0(materialCardView.getContext(), R.attr.motionDurationShort1, 300);
        obtainStyledAttributes.recycle();
    }

    /**
     * Returns the inset a corner of the given size needs: (1 - cos 45°) × size for i_2 corners,
     * half the size for d_2 corners, and 0 for any other treatment or null; a 16px corner gives
     * about 4.69 or 8.
     */
    public static float getCornerInset(FileFilters cornerTreatment, float size) {
        if (cornerTreatment instanceof i_2) {
            return (float) ((1.0d - COS_45) * size);
        }
        if (cornerTreatment instanceof d_2) {
            return size / 2.0f;
        }
        return 0.0f;
    }

    /**
     * Takes the largest corner inset over the four corners of the current model, pairing each
     * corner treatment with the corner size read from the background drawable, so one value pads
     * all sides.
     */
    public final float getMaxInset() {
        FileFilters cornerTopLeft = this.shapeAppearanceModel.a;
        g_2 materialShapeDrawable = this.backgroundDrawable;
        return Math.max(Math.max(getCornerInset(cornerTopLeft, materialShapeDrawable.i()), getCornerInset(this.shapeAppearanceModel.b, materialShapeDrawable.a.a.f.a(materialShapeDrawable.h()))), Math.max(getCornerInset(this.shapeAppearanceModel.c, materialShapeDrawable.a.a.g.a(materialShapeDrawable.h())), getCornerInset(this.shapeAppearanceModel.d, materialShapeDrawable.a.a.h.a(materialShapeDrawable.h()))));
    }

    /**
     * Creates the ripple, with a mask shaped by the current model and the ripple colour as it
     * stands now, and the three-layer foreground once, then returns the same LayerDrawable on
     * later calls; the layers are ripple, content, checked icon.
     */
    public final LayerDrawable createLayerDrawable() {
        if (this.rippleDrawable == null) {
            int[] rippleStates = r7.a_2.a;
            this.rippleMaskDrawable = new g_2(this.shapeAppearanceModel);
            this.rippleDrawable = new RippleDrawable(this.rippleColor, null, this.rippleMaskDrawable);
        }
        if (this.clickableForegroundDrawable == null) {
            // Layer 2 holds the checked icon
            this.clickableForegroundDrawable = new LayerDrawable(new Drawable[]{this.rippleDrawable, this.foregroundContentDrawable, this.checkedIcon});
            // The id lets setCheckedIcon swap this layer in place, while updateLayerInsets
            // addresses the same layer by index 2.
            this.clickableForegroundDrawable.setId(2, R.id.mtrl_card_checked_layer_id);
        }
        return this.clickableForegroundDrawable;
    }

    /**
     * Wraps a drawable with insets that leave room for the shadow when compat padding is on, and
     * none otherwise. The vertical inset is 1.5 × max elevation and the horizontal one 1 ×, each
     * plus getMaxInset when shouldPadCorners holds, rounded up: elevation 4 without corner padding
     * gives 6 vertical and 4 horizontal.
     */
    public final CardInsetDrawable createInsetDrawable(Drawable drawable) {
        int insetVertical;
        int insetHorizontal;
        if (this.materialCardView.getUseCompatPadding()) {
            float maxCardElevation = this.materialCardView.getMaxCardElevation();
            float f4 = 0.0f;
            if (shouldPadCorners()) {
                f4 = getMaxInset();
            }
            insetVertical = (int) Math.ceil((1.5f * maxCardElevation) + f4);
            float maxCardElevation2 = this.materialCardView.getMaxCardElevation();
            float f5 = 0.0f;
            if (shouldPadCorners()) {
                f5 = getMaxInset();
            }
            insetHorizontal = (int) Math.ceil(maxCardElevation2 + f5);
        } else {
            insetVertical = 0;
            insetHorizontal = 0;
        }
        return new CardInsetDrawable(drawable, insetHorizontal, insetVertical, insetHorizontal, insetVertical);
    }

    /**
     * Positions the checked-icon layer inside a foreground of the given width and height by
     * insetting layer 2 from each edge, and does nothing before createLayerDrawable has run. The
     * padding here is twice the createInsetDrawable inset, covering both sides.
     */
    public final void updateLayerInsets(int width, int height) {
        if (this.clickableForegroundDrawable != null) {
            MaterialCardView materialCardView = this.materialCardView;
            int verticalPadding;
            int horizontalPadding;
            if (materialCardView.getUseCompatPadding()) {
                verticalPadding = (int) Math.ceil((materialCardView.getMaxCardElevation() * 1.5f + (shouldPadCorners() ? getMaxInset() : 0.0f)) * 2.0f);
                horizontalPadding = (int) Math.ceil((materialCardView.getMaxCardElevation() + (shouldPadCorners() ? getMaxInset() : 0.0f)) * 2.0f);
            } else {
                verticalPadding = 0;
                horizontalPadding = 0;
            }
            int gravity = this.checkedIconGravity;
            int left;
            // With END gravity the icon sits at the right: width 300, margin 16, icon 24 and no
            // padding give left 260 and right 16, leaving a 24px slot.
            if ((gravity & Gravity.END) == Gravity.END) {
                left = width - this.checkedIconMargin - this.checkedIconSize - horizontalPadding;
            } else {
                left = this.checkedIconMargin;
            }
            // Both BOTTOM bits put the margin at the bottom and the large inset at the top;
            // otherwise the icon hangs from the top edge.
            int bottom = (gravity & Gravity.BOTTOM) == Gravity.BOTTOM ? this.checkedIconMargin : height - this.checkedIconMargin - this.checkedIconSize - verticalPadding;
            int right;
            if ((gravity & Gravity.END) == Gravity.END) {
                right = this.checkedIconMargin;
            } else {
                right = width - this.checkedIconMargin - this.checkedIconSize - horizontalPadding;
            }
            int top = (gravity & Gravity.BOTTOM) == Gravity.BOTTOM ? height - this.checkedIconMargin - this.checkedIconSize - verticalPadding : this.checkedIconMargin;
            WeakHashMap weakHashMap = v0_2.a;
            // Layout direction 1 is View.LAYOUT_DIRECTION_RTL, where END means the left side.
            if (materialCardView.getLayoutDirection() == 1) {
                // Mirror the horizontal insets for right-to-left layouts
                int swap = left;
                left = right;
                right = swap;
            }
            this.clickableForegroundDrawable.setLayerInset(2, left, top, right, bottom);
        }
    }

    /**
     * Shows or hides the checked icon and does nothing when there is none. Animated calls run from
     * the current progress to the target over the remaining share of the full duration: checking
     * at progress 0.25 with 300 ms takes 0.75 × 300 = 225 ms. Unanimated calls set alpha 255 or 0
     * and progress 1 or 0 at once.
     */
    public final void setCheckedAnimated(boolean checked, boolean animate) {
        Drawable drawable = this.checkedIcon;
        if (drawable != null) {
            float target = 0.0f;
            if (animate) {
                if (checked) {
                    target = 1.0f;
                }
                // Fraction of the full animation still to run
                float remaining = checked ? 1.0f - this.checkedAnimationProgress : this.checkedAnimationProgress;
                ValueAnimator valueAnimator = this.checkedAnimator;
                if (valueAnimator != null) {
                    // Cancelling first keeps only one animator running on the icon.
                    valueAnimator.cancel();
                    this.checkedAnimator = null;
                }
                this.checkedAnimator = ValueAnimator.ofFloat(this.checkedAnimationProgress, target);
                this.checkedAnimator.addUpdateListener(new p_2(2, this));
                this.checkedAnimator.setInterpolator(this.checkedAnimationInterpolator);
                this.checkedAnimator.setDuration((long) ((checked ? this.checkedAnimationDuration : this.uncheckedAnimationDuration) * remaining));
                this.checkedAnimator.start();
                return;
            }
            drawable.setAlpha(checked ? 255 : 0);
            this.checkedAnimationProgress = checked ? 1.0f : target;
        }
    }

    /**
     * Stores the mutated icon so later changes to it do not reach other drawables sharing its
     * state, then matches its alpha to the card's checked state without animation; null stores the
     * placeholder instead.
     */
    public final void setCheckedIcon(Drawable drawable) {
        if (drawable != null) {
            this.checkedIcon = drawable.mutate();
            c0.a_2.h(this.checkedIcon, this.checkedIconTint);
            setCheckedAnimated(this.materialCardView.isChecked(), false);
        } else {
            this.checkedIcon = EMPTY_CHECKED_ICON;
        }
        // If the foreground already exists, its icon layer is replaced by id; otherwise
        // createLayerDrawable picks up the new icon when it runs.
        LayerDrawable layerDrawable = this.clickableForegroundDrawable;
        if (layerDrawable != null) {
            layerDrawable.setDrawableByLayerId(R.id.mtrl_card_checked_layer_id, this.checkedIcon);
        }
    }

    /**
     * Stores the model and applies it to the background, content and ripple-mask drawables,
     * skipping any not yet created.
     */
    public final void setShapeAppearanceModel(k_2 shapeAppearanceModel) {
        this.shapeAppearanceModel = shapeAppearanceModel;
        g_2 background = this.backgroundDrawable;
        background.setShapeAppearanceModel(shapeAppearanceModel);
        background.W = !background.k();
        g_2 foregroundContent = this.foregroundContentDrawable;
        if (foregroundContent != null) {
            foregroundContent.setShapeAppearanceModel(shapeAppearanceModel);
        }
        g_2 rippleMask = this.rippleMaskDrawable;
        if (rippleMask != null) {
            rippleMask.setShapeAppearanceModel(shapeAppearanceModel);
        }
    }

    /**
     * True only when corner overlap is prevented, compat padding is on and the background's k()
     * check holds; createInsetDrawable and updateLayerInsets add getMaxInset only in this case.
     */
    public final boolean shouldPadCorners() {
        CardView cardView = this.materialCardView;
        return cardView.getPreventCornerOverlap() && this.backgroundDrawable.k() && cardView.getUseCompatPadding();
    }

    /**
     * Treats the card as clickable when it is, or when the view reached by climbing ancestors
     * while each duplicates its parent's state is clickable; a non-View parent ends the climb. A
     * card duplicating a clickable row's state counts when that row does not duplicate its own
     * parent.
     */
    public final boolean isClickableCard() {
        MaterialCardView materialCardView = this.materialCardView;
        if (materialCardView.isClickable()) {
            return true;
        }
        // Walk up through parents whose pressed state this view mirrors
        View view = materialCardView;
        while (view.isDuplicateParentStateEnabled()) {
            ViewParent parent = view.getParent();
            if (parent instanceof View) {
                view = (View) parent;
            } else {
                break;
            }
        }
        return view.isClickable();
    }

    /**
     * Picks the ripple-and-icon stack for clickable cards and the plain content layer otherwise.
     * An existing InsetDrawable foreground keeps its insets and just receives the new drawable;
     * anything else is replaced by a fresh inset wrapper.
     */
    public final void updateForeground() {
        Drawable drawable = this.foregroundDrawable;
        Drawable drawable2 = isClickableCard() ? createLayerDrawable() : this.foregroundContentDrawable;
        this.foregroundDrawable = drawable2;
        if (drawable != drawable2) {
            MaterialCardView materialCardView = this.materialCardView;
            if (materialCardView.getForeground() instanceof InsetDrawable) {
                ((InsetDrawable) materialCardView.getForeground()).setDrawable(drawable2);
            } else {
                materialCardView.setForeground(createInsetDrawable(drawable2));
            }
        }
    }

    /**
     * Sets the card's c rectangle to contentPadding plus a corner amount on every side, then sets
     * the delegate's padding. The amount is getMaxInset when shouldPadCorners holds or when
     * overlap is prevented and the background's k() check fails, less (1 - cos 45°) × the card
     * radius when overlap prevention and compat padding are both on; the int cast truncates, so
     * 4.9 becomes 4.
     */
    public final void updateContentPadding() {
        MaterialCardView materialCardView = this.materialCardView;
        float f5 = 0.0f;
        float maxInset = ((shouldPadCorners() || (materialCardView.getPreventCornerOverlap() && !this.backgroundDrawable.k())) ? getMaxInset() : 0.0f) - 0.0f;
        boolean preventCornerOverlap = materialCardView.getPreventCornerOverlap();
        boolean useCompatPadding = materialCardView.getUseCompatPadding();
        if (preventCornerOverlap && useCompatPadding) {
            f5 = (float) ((1.0d - COS_45) * materialCardView.getCardViewRadius());
        }
        int ceil = (int) (maxInset - f5);
        Rect rect = this.contentPadding;
        materialCardView.c.set(rect.left + ceil, rect.top + ceil, rect.right + ceil, rect.bottom + ceil);
        b0_2 cardViewDelegate = materialCardView.E;
        // Without compat padding the delegate gets zero padding on all sides.
        if (!((CardView) cardViewDelegate.c).getUseCompatPadding()) {
            cardViewDelegate.X(0, 0, 0, 0);
            return;
        }
        m.a_2 shape = (m.a_2) ((Drawable) cardViewDelegate.b);
        float f6 = shape.e;
        float f7 = shape.a;
        // With compat padding the delegate's padding comes from the shape's e and a values and the
        // delegate's M(), rounded up, with the first result on left and right and the second on
        // top and bottom.
        int ceil2 = (int) Math.ceil(m.b_2.a(f6, f7, cardViewDelegate.M()));
        int ceil3 = (int) Math.ceil(m.b_2.b(f6, f7, cardViewDelegate.M()));
        cardViewDelegate.X(ceil2, ceil3, ceil2, ceil3);
    }

    /**
     * Re-wraps the background, unless overwritten, and the foreground in new inset drawables so
     * that elevation and padding settings are picked up again.
     */
    public final void updateBackground() {
        if (!this.backgroundOverwritten) {
            this.materialCardView.setBackgroundInternal(createInsetDrawable(this.backgroundDrawable));
        }
        this.materialCardView.setForeground(createInsetDrawable(this.foregroundDrawable));
    }
}
