package preset;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import filter.GpuFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;

/**
 * A colour or gradient multiplied over the picture. The blend image is a raw or drawable
 * resource; its strength is the given opacity (0 to 255) scaled by the value.
 */
public class MultiplyBlendFilter extends GpuFilter {

    private static final String MULTIPLY_SHADER = "varying highp vec2 textureCoordinate;\n"
            + "varying highp vec2 textureCoordinate2;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "uniform lowp float strength;\n"
            + "void main() {\n"
            + " lowp vec4 base = texture2D(inputImageTexture, textureCoordinate);\n"
            + " lowp vec4 blend = texture2D(inputImageTexture2, textureCoordinate2);\n"
            + " gl_FragColor = vec4(mix(base.rgb, base.rgb * blend.rgb, strength), base.a);\n"
            + "}";

    private final Blend blend;
    private final int alpha;

    public MultiplyBlendFilter(Context context, int blendRes, int alpha, int thumbResId) {
        this(new Blend(), context, blendRes, alpha, thumbResId);
    }

    private MultiplyBlendFilter(Blend blend, Context context, int blendRes, int alpha, int thumbResId) {
        super(blend, 100);
        this.blend = blend;
        this.alpha = alpha;
        this.thumbResId = thumbResId;
        blend.setBitmap(BitmapFactory.decodeResource(context.getResources(), blendRes));
        onValueChanged(100);
    }

    @Override
    protected void onValueChanged(int value) {
        blend.setStrength(alpha / 255f * value / 100f);
    }

    /** GPUImage's two-input filter (it loads the blend texture) with the multiply shader. */
    private static class Blend extends GPUImageTwoInputFilter {

        private float strength;

        Blend() {
            super(MULTIPLY_SHADER);
        }

        void setStrength(final float strength) {
            this.strength = strength;
            runOnDraw(new Runnable() {
                @Override
                public void run() {
                    GLES20.glUniform1f(GLES20.glGetUniformLocation(getProgram(), "strength"), strength);
                }
            });
        }

        @Override
        public void onInitialized() {
            super.onInitialized();
            setStrength(strength);
        }
    }
}
