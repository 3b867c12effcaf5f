/*
 * Runs the shader below as the fragment stage of a camera filter, while the base filter supplies
 * the vertex stage, the external texture and the texture coordinate varying. onCreate looks up the
 * uStep uniform and setSize keeps the frame size. onPreDraw then turns that size into one-texel
 * steps before every frame.
 */
package com.lanritec.huanfaxing.ui.widget.filter;

import android.opengl.GLES20;

import androidx.annotation.NonNull;

import com.otaliastudios.cameraview.filter.BaseFilter;

/**
 * Camera preview "beauty" filter: a light skin smoothing (a 9-tap blur mixed in where the pixel
 * differs little from its neighbourhood, so edges stay sharp) plus a slight brightening.
 */
public class BeautyFilter extends BaseFilter {

    /**
     * Blur weights are 4 for the centre, 2 for each axis neighbour and 1 for each diagonal, which
     * sum to 16, so dividing by 16 keeps the brightness. Neighbours sit two texels away because
     * uStep is doubled. smoothstep gives amount 0.75 when diff is under 0.04 and 0 when it is
     * above 0.16. The lift maps 0 to 0.08 and leaves 1 at 1.
     */
    private static final String FRAGMENT_SHADER = ""
            + "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "uniform samplerExternalOES sTexture;\n"
            + "uniform vec2 uStep;\n"
            + "varying vec2 " + DEFAULT_FRAGMENT_TEXTURE_COORDINATE_NAME + ";\n"
            + "void main() {\n"
            + "  vec2 uv = " + DEFAULT_FRAGMENT_TEXTURE_COORDINATE_NAME + ";\n"
            + "  vec4 color = texture2D(sTexture, uv);\n"
            + "  vec2 s = uStep * 2.0;\n"
            + "  vec3 sum = color.rgb * 4.0;\n"
            + "  sum += texture2D(sTexture, uv + vec2(s.x, 0.0)).rgb * 2.0;\n"
            + "  sum += texture2D(sTexture, uv - vec2(s.x, 0.0)).rgb * 2.0;\n"
            + "  sum += texture2D(sTexture, uv + vec2(0.0, s.y)).rgb * 2.0;\n"
            + "  sum += texture2D(sTexture, uv - vec2(0.0, s.y)).rgb * 2.0;\n"
            + "  sum += texture2D(sTexture, uv + s).rgb;\n"
            + "  sum += texture2D(sTexture, uv - s).rgb;\n"
            + "  sum += texture2D(sTexture, uv + vec2(s.x, -s.y)).rgb;\n"
            + "  sum += texture2D(sTexture, uv + vec2(-s.x, s.y)).rgb;\n"
            + "  vec3 blur = sum / 16.0;\n"
            // smooth flat areas (skin), keep edges: weight falls with the local difference
            + "  float diff = length(color.rgb - blur);\n"
            + "  float amount = 0.75 * (1.0 - smoothstep(0.04, 0.16, diff));\n"
            + "  vec3 smoothColor = mix(color.rgb, blur, amount);\n"
            // slight brightening, stronger in the shadows than in the highlights
            + "  vec3 bright = smoothColor + 0.08 * (1.0 - smoothColor);\n"
            + "  gl_FragColor = vec4(clamp(bright, 0.0, 1.0), color.a);\n"
            + "}\n";

    /**
     * Stays -1 until the program is created and after it is destroyed, and onPreDraw skips the
     * upload while it is -1.
     */
    private int stepLocation = -1;
    /**
     * Width and height start at 1 and are clamped to at least 1, so 1f / width never divides by
     * zero.
     */
    private int width = 1;
    private int height = 1;

    public BeautyFilter() {
    }

    @NonNull
    @Override
    public String getFragmentShader() {
        return FRAGMENT_SHADER;
    }

    @Override
    public void onCreate(int programHandle) {
        super.onCreate(programHandle);
        stepLocation = GLES20.glGetUniformLocation(programHandle, "uStep");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stepLocation = -1;
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        this.width = Math.max(1, width);
        this.height = Math.max(1, height);
    }

    @Override
    protected void onPreDraw(long timestampUs, @NonNull float[] transformMatrix) {
        super.onPreDraw(timestampUs, transformMatrix);
        // For example, a 1080x1920 frame gives steps of about 0.000926 and 0.000521, which is one
        // texel on each axis.
        if (stepLocation >= 0) GLES20.glUniform2f(stepLocation, 1f / width, 1f / height);
    }
}
