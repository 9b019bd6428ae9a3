/*
 * Static GLES 2.0 helpers that compile shaders and link them into a program, turn GL error flags
 * into exceptions, and copy float arrays into direct buffers GL can read. Every GL call here needs
 * a current context on the calling thread.
 */
package egl.render;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class GlUtil {
    /**
     * Filled once by the static block; the array is shared and mutable, so writing into it changes
     * it for every user.
     */
    public static final float[] IDENTITY_MATRIX = new float[16];

    static {
        //set IDENTITY_MATRIX
        Matrix.setIdentityM(IDENTITY_MATRIX, 0);
    }

    /**
     * Returns 0 if either shader fails to compile, or if the link fails, in which case the program
     * is deleted first; otherwise returns the linked program handle.
     */
    public static int createProgram(String vertexSource, String fragmentSource) {

        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        if (vertexShader == 0) {
            return 0;
        }
        int pixelShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (pixelShader == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        checkGlError("glCreateProgram");
        if (program == 0) {
            Log.e("Client_EncodeDecodeSurface", "Could not create program");
        }
        GLES20.glAttachShader(program, vertexShader);
        checkGlError("glAttachShader");
        GLES20.glAttachShader(program, pixelShader);
        checkGlError("glAttachShader");
        GLES20.glLinkProgram(program);
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        if (linkStatus[0] != GLES20.GL_TRUE) {
            Log.e("Client_EncodeDecodeSurface", "Could not link program: ");
            Log.e("Client_EncodeDecodeSurface", GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        return program;
    }

    /**
     * Returns the shader handle, or 0 after logging the info log and deleting the shader when the
     * compile status is 0.
     */
    public static int loadShader(int type, String shaderCode) {
        int shader = GLES20.glCreateShader(type);
        checkGlError("glCreateShader type=" + type);
        GLES20.glShaderSource(shader, shaderCode);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            Log.e("Client_EncodeDecodeSurface", "Could not compile shader " + type + ":");
            Log.e("Client_EncodeDecodeSurface", " " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            shader = 0;
        }
        return shader;
    }

    public static void checkGlError(String op) {
        // glGetError returns and clears one error flag, so a flag left by an earlier unchecked
        // call is reported under this op.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            String msg = op + ": glError 0x" + Integer.toHexString(error);
            Log.e("Client_EncodeDecodeSurface", msg);
            throw new RuntimeException(msg);
        }
    }


    public static FloatBuffer createFloatBuffer(float[] coords) {
        // Four bytes per float, so 8 coordinates take 32 bytes; native byte order matches what GL
        // reads.
        ByteBuffer bb = ByteBuffer.allocateDirect(coords.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();
        fb.put(coords);
        // Rewinds after put so readers start at the first value rather than at the end.
        fb.position(0);
        return fb;
    }

}
