package egl.render;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.FloatBuffer;

/**
 * GLES 2 program that draws the external (OES) texture of the captured screen over the whole
 * surface, as one triangle strip of four vertices.
 */
public class ShaderProgram {

    /**
     * Texture coordinates are vec4 with w = 1, so uSTMatrix can translate as well as scale them.
     */
    public static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
            "uniform mat4 uSTMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "    gl_Position = uMVPMatrix * aPosition;\n" +
            "    vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n" +
            "}\n";

    /**
     * The external texture can only be sampled through samplerExternalOES, which needs this
     * extension line first.
     */
    public static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    /**
     * Full-surface quad, three floats (x, y, z) per vertex.
     */
    public static final FloatBuffer vertexBuffer = GlUtil.createFloatBuffer(new float[]{
            -1.0f, -1.0f, 0.0f,
            1.0f, -1.0f, 0.0f,
            -1.0f, 1.0f, 0.0f,
            1.0f, 1.0f, 0.0f,
    });

    /**
     * Texture coordinates for the quad, four floats (s, t, 0, 1) per vertex. The captured image has
     * its top row at t = 0 and stMatrix stays the identity, so the bottom vertices take t = 1 and
     * the top ones t = 0: the screen is drawn upright.
     */
    public static final FloatBuffer texCoordBuffer = GlUtil.createFloatBuffer(new float[]{
            0.0f, 1.0f, 0.0f, 1.0f,
            1.0f, 1.0f, 0.0f, 1.0f,
            0.0f, 0.0f, 0.0f, 1.0f,
            1.0f, 0.0f, 0.0f, 1.0f,
    });

    public int width;
    public int height;

    /**
     * These handles and the texture belong to the EGL context that was current when init ran.
     */
    public int programHandle;
    public int positionHandle;
    public int texCoordHandle;
    public int mvpMatrixHandle;
    public int stMatrixHandle;
    public int textureId;

    /**
     * Both start as the identity, so positions are already clip coordinates and cover the whole
     * surface.
     */
    public float[] mvpMatrix = new float[16];
    public float[] stMatrix = new float[16];

    public ShaderProgram(int width, int height) {
        this.width = width;
        this.height = height;
        Matrix.setIdentityM(mvpMatrix, 0);
        Matrix.setIdentityM(stMatrix, 0);
    }

    /**
     * Builds the program, looks up its handles and creates the external texture that the
     * SurfaceTexture fills. The EGL context must be current.
     */
    public void init() {
        programHandle = GlUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        // 0 is never a valid GL program name, so it marks a failed compile or link.
        if (programHandle == 0) {
            throw new RuntimeException("failed creating program");
        }
        positionHandle = GLES20.glGetAttribLocation(programHandle, "aPosition");
        texCoordHandle = GLES20.glGetAttribLocation(programHandle, "aTextureCoord");
        mvpMatrixHandle = GLES20.glGetUniformLocation(programHandle, "uMVPMatrix");
        stMatrixHandle = GLES20.glGetUniformLocation(programHandle, "uSTMatrix");
        GlUtil.checkGlError("glGetLocation");

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        // The external target, not GL_TEXTURE_2D, so the parameters below land on the texture the
        // SurfaceTexture fills.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        // External textures have no mipmaps: only NEAREST or LINEAR are allowed for minification.
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // External textures accept only CLAMP_TO_EDGE wrapping.
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GlUtil.checkGlError("glTexParameter");
    }
}
