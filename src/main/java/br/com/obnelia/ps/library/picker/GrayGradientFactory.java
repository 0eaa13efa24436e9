/*
 * Shader factory for the gray outer layer of field backgrounds on older platforms. Both color
 * stops are light gray, so the vertical gradient over the shape's height paints one flat color.
 */
package br.com.obnelia.ps.library.picker;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;

class GrayGradientFactory extends ShapeDrawable.ShaderFactory {
    final CardFormFragment owner;

    GrayGradientFactory(CardFormFragment owner) {
        this.owner = owner;
    }

    @Override
    public Shader resize(int width, int height) {
        return new LinearGradient(0.0f, 0.0f, 0.0f, height, new int[]{Color.LTGRAY, Color.LTGRAY}, new float[]{0.0f, 1.0f}, Shader.TileMode.REPEAT);
    }
}
