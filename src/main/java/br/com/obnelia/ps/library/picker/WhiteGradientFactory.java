/*
 * Shader factory for the white inner layer of field backgrounds on older platforms. The gradient
 * ends 2 pixels above the bottom, but both stops are white and REPEAT tiling continues it, so the
 * whole shape stays white.
 */
package br.com.obnelia.ps.library.picker;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;

class WhiteGradientFactory extends ShapeDrawable.ShaderFactory {
    final CardFormFragment owner;

    WhiteGradientFactory(CardFormFragment owner) {
        this.owner = owner;
    }

    @Override
    public Shader resize(int width, int height) {
        return new LinearGradient(0.0f, 0.0f, 0.0f, height - 2, new int[]{Color.WHITE, Color.WHITE}, new float[]{0.0f, 1.0f}, Shader.TileMode.REPEAT);
    }
}
