package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

public class K1 extends E1 {
    public Drawable e;
    public ColorStateList f = null;
    public PorterDuff.Mode g = null;
    public boolean h = false;
    public boolean i = false;
    public final SeekBar d;

    public K1(SeekBar seekBar) {
        super(seekBar);
        this.d = seekBar;
    }

    @Override
    public void c(AttributeSet attributeSet, int i) {
        super.c(attributeSet, i);
        Sm attrs = Sm.v(this.d.getContext(), attributeSet, Li.T, i, 0);
        View view = this.d;
        Oo.d0(view, view.getContext(), Li.T, attributeSet, attrs.r(), i, 0);
        Drawable drawable = attrs.h(Li.U);
        if (drawable != null) {
            this.d.setThumb(drawable);
        }
        j(attrs.g(Li.V));
        if (attrs.s(Li.X)) {
            this.g = B7.e(attrs.k(Li.X, -1), this.g);
            this.i = true;
        }
        if (attrs.s(Li.W)) {
            this.f = attrs.c(Li.W);
            this.h = true;
        }
        attrs.x();
        f();
    }

    public final void f() {
        Drawable drawable = this.e;
        if (drawable != null && (this.h || this.i)) {
            this.e = v7.r(drawable.mutate());
            if (this.h) {
                v7.o(this.e, this.f);
            }
            if (this.i) {
                v7.p(this.e, this.g);
            }
            if (this.e.isStateful()) {
                this.e.setState(this.d.getDrawableState());
            }
        }
    }

    public void g(Canvas canvas) {
        if (this.e != null) {
            int max = this.d.getMax();
            if (max > 1) {
                int intrinsicWidth = this.e.getIntrinsicWidth();
                int intrinsicHeight = this.e.getIntrinsicHeight();
                int halfHeight = 1;
                int halfWidth = intrinsicWidth >= 0 ? intrinsicWidth / 2 : 1;
                if (intrinsicHeight >= 0) {
                    halfHeight = intrinsicHeight / 2;
                }
                this.e.setBounds(-halfWidth, -halfHeight, halfWidth, halfHeight);
                float width = (float) ((this.d.getWidth() - this.d.getPaddingLeft()) - this.d.getPaddingRight()) / max;
                int save = canvas.save();
                canvas.translate((float) this.d.getPaddingLeft(), (float) (this.d.getHeight() / 2));
                for (int index = 0; index <= max; index++) {
                    this.e.draw(canvas);
                    canvas.translate(width, 0.0f);
                }
                canvas.restoreToCount(save);
            }
        }
    }

    public void h() {
        Drawable drawable = this.e;
        if (drawable != null && drawable.isStateful() && this.e.setState(this.d.getDrawableState())) {
            this.d.invalidateDrawable(this.e);
        }
    }

    public void i() {
        Drawable drawable = this.e;
        if (drawable != null) {
            drawable.jumpToCurrentState();
        }
    }

    public void j(Drawable drawable) {
        Drawable drawable2 = this.e;
        if (drawable2 != null) {
            drawable2.setCallback((Drawable.Callback) null);
        }
        this.e = drawable;
        if (drawable != null) {
            drawable.setCallback(this.d);
            v7.m(drawable, this.d.getLayoutDirection());
            if (drawable.isStateful()) {
                drawable.setState(this.d.getDrawableState());
            }
            f();
        }
        this.d.invalidate();
    }
}
