package filter;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * The app's GPU image filter, a GPUImage filter with what the camera and the editors show and
 * store for it: a key name (also the favorites key), a thumbnail and a value from 0 to 100. For a
 * look the value is its strength; for an adjustment it is the seek bar position, centred on 50
 * where the adjustment goes both ways. A filter built with no shader is the identity filter.
 * <p>
 * A shader that declares {@code uniform float intensity} gets value / 100 in it. A filter may
 * instead wrap a GPUImage filter (a group, a lookup, a blend), which then does the drawing.
 */
public class GpuFilter extends GPUImageFilter {

    protected String name;
    protected int thumbResId;
    private int nameResId = -1;
    private int value;
    private final int defaultValue;
    protected boolean valueHidden;
    private int cameraParams;
    private final GPUImageFilter delegate;

    private static final String SHADER_HEAD = "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform float intensity;\n"
            + "uniform vec2 texelSize;\n"
            + "uniform float aspectRatio;\n"
            + "float lum(vec3 c) { return dot(c, vec3(0.299, 0.587, 0.114)); }\n"
            + "float rand(vec2 p) { return fract(sin(dot(p, vec2(12.9898, 78.233))) * 43758.5453); }\n"
            + "vec3 tex(vec2 p) { return texture2D(inputImageTexture, p).rgb; }\n"
            + "vec3 edge(vec2 p) { return abs(tex(p + vec2(texelSize.x, 0.0)) - tex(p - vec2(texelSize.x, 0.0)))"
            + " + abs(tex(p + vec2(0.0, texelSize.y)) - tex(p - vec2(0.0, texelSize.y))); }\n";

    /**
     * A fragment shader whose body turns the colour c (the pixel at uv, first equal to base.rgb)
     * into the look; the result is mixed with the original by intensity (the value / 100).
     */
    protected static String look(String body) {
        return look("", body);
    }

    /** look with extra declarations (uniforms) before main. */
    protected static String look(String declarations, String body) {
        return SHADER_HEAD + declarations + "void main() {\n vec2 uv = textureCoordinate;\n"
                + " vec4 base = texture2D(inputImageTexture, uv);\n vec3 c = base.rgb;\n" + body
                + "\n gl_FragColor = vec4(mix(base.rgb, clamp(c, 0.0, 1.0), intensity), base.a);\n}";
    }

    /** Like look, but the body itself uses intensity as the adjustment (0.5 meaning none for two-way ones). */
    protected static String adjust(String body) {
        return adjust("", body);
    }

    /** adjust with extra declarations (uniforms) before main. */
    protected static String adjust(String declarations, String body) {
        return SHADER_HEAD + declarations + "void main() {\n vec2 uv = textureCoordinate;\n"
                + " vec4 base = texture2D(inputImageTexture, uv);\n vec3 c = base.rgb;\n" + body
                + "\n gl_FragColor = vec4(clamp(c, 0.0, 1.0), base.a);\n}";
    }

    public GpuFilter() {
        this(NO_FILTER_FRAGMENT_SHADER, 100);
    }

    protected GpuFilter(String fragmentShader, int defaultValue) {
        super(NO_FILTER_VERTEX_SHADER, fragmentShader);
        this.delegate = null;
        this.defaultValue = defaultValue;
        this.value = defaultValue;
        setUniform("intensity", defaultValue / 100f);
    }

    /** Draws through the given GPUImage filter; this filter's own program is only a pass-through. */
    protected GpuFilter(GPUImageFilter delegate, int defaultValue) {
        this.delegate = delegate;
        this.defaultValue = defaultValue;
        this.value = defaultValue;
    }

    public String getName() {
        if (name == null) {
            String simple = getClass().getSimpleName();
            name = simple.endsWith("Filter") ? simple.substring(0, simple.length() - 6) : simple;
        }
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The name string of a filter in a fixed list, -1 for the no-filter entry. */
    public int getNameResId() {
        return nameResId;
    }

    public void setNameResId(int nameResId) {
        this.nameResId = nameResId;
    }

    public int getThumbResId() {
        return thumbResId;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
        onValueChanged(value);
    }

    public int getDefaultValue() {
        return defaultValue;
    }

    public boolean isValueDefault() {
        return value == defaultValue;
    }

    /** True for a filter whose value means nothing to show (no seek bar number). */
    public boolean isValueHidden() {
        return valueHidden;
    }

    /** The camera's filter parameter (the preview view's current one), kept for the filter. */
    public void setCameraParams(int params) {
        cameraParams = params;
    }

    public int getParams() {
        return cameraParams;
    }

    /** Applies a new value; by default as the shader's intensity. */
    protected void onValueChanged(int value) {
        setUniform("intensity", value / 100f);
    }

    /** Sets a float uniform (1 to 4 components) of this filter's shader on the next draw. */
    protected void setUniform(final String uniform, final float... v) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                int location = GLES20.glGetUniformLocation(getProgram(), uniform);
                if (location < 0) {
                    return;
                }
                switch (v.length) {
                    case 1: GLES20.glUniform1f(location, v[0]); break;
                    case 2: GLES20.glUniform2fv(location, 1, v, 0); break;
                    case 3: GLES20.glUniform3fv(location, 1, v, 0); break;
                    default: GLES20.glUniform4fv(location, 1, v, 0); break;
                }
            }
        });
    }

    @Override
    public void onInit() {
        super.onInit();
        if (delegate != null) {
            delegate.ifNeedInit();
        }
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        if (delegate != null) {
            delegate.onOutputSizeChanged(width, height);
        }
        onSizeChanged(width, height);
    }

    /** For shaders that need the output size in pixels. */
    protected void onSizeChanged(int width, int height) {
        setUniform("texelSize", 1f / width, 1f / height);
        setUniform("aspectRatio", (float) height / width);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        if (delegate == null) {
            super.onDraw(textureId, cubeBuffer, textureBuffer);
        } else {
            runPendingOnDrawTasks();
            delegate.onDraw(textureId, cubeBuffer, textureBuffer);
        }
    }

    /** The camera frame size, which the texel steps of the shaders follow. */
    public void setPreviewSize(int width, int height) {
        onSizeChanged(width, height);
    }

    @Override
    public void onDestroy() {
        if (delegate != null) {
            delegate.destroy();
        }
        super.onDestroy();
    }
}
