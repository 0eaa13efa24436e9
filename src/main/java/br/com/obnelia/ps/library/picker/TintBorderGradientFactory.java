/*
 * Shader factory giving one flat color over the shape's height, since both gradient stops are
 * equal. buildLayeredGradient uses it with endColor for the fill layer, which shows along the
 * bottom and right edges.
 */
package br.com.obnelia.ps.library.picker;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;

class TintBorderGradientFactory extends ShapeDrawable.ShaderFactory {
    final CardFormFragment owner;
    final int color;

    TintBorderGradientFactory(CardFormFragment owner, int color) {
        this.owner = owner;
        this.color = color;
    }

    @Override
    public Shader resize(int width, int height) {
        return new LinearGradient(0.0f, 0.0f, 0.0f, height, new int[]{this.color, this.color}, new float[]{0.0f, 1.0f}, Shader.TileMode.REPEAT);
    }
}
