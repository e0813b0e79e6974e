/*
 * Wraps the GLES 2.0 calls for shader programs and 2D textures, logging failures through LFLog
 * instead of throwing. createProgram compiles both stages with loadShader, links them and returns
 * 0 when linking fails. loadTexture creates or refills a texture, setting up new ones with
 * setTextureParameters. Every call acts on the GL context current on the calling thread.
 */
package com.garbeto.media.gl;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.garbeto.media.utils.LFLog;

/**
 * Shader programs, textures and error checks.
 */
public class GlUtil {
    private static final String TAG = "GlUtil";

    /**
     * Reads one pending error flag per call and only logs it. The caller carries on either way.
     */
    public static void checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            LFLog.e(TAG, op + ": glError 0x" + Integer.toHexString(error));
        }
    }

    /**
     * Returns the shader handle whether or not it compiled; a compile failure is only logged here,
     * and createProgram then meets it as a failed link.
     */
    public static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0 && shader != 0) {
            LFLog.e(TAG, "Could not compile shader " + type + ": " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    /** Returns 0 when the program can't be made. */
    public static int createProgram(String vertexSource, String fragmentSource) {
        if (vertexSource == null || fragmentSource == null) {
            return 0;
        }
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        // GL only flags attached shaders for deletion and frees them with the program, so deleting
        // them right after the link is allowed.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        checkGlError("createProgram");
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        // The program is deleted so no handle is left behind, and 0 tells the caller that no
        // program exists.
        if (linkStatus[0] != GLES20.GL_TRUE) {
            LFLog.e(TAG, "Could not link program: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    /**
     * Uploads a bitmap to a 2D texture (a new one when textureId is -1) and returns its id.
     */
    public static int loadTexture(Bitmap bitmap, int textureId, boolean recycle) {
        if (bitmap == null) {
            return textureId;
        }
        int[] ids = {textureId};
        // -1 means there is no texture yet, so a new one gets storage sized to this bitmap. An
        // existing id is refilled with texSubImage2D, so the bitmap must fit the storage from the
        // first upload.
        if (textureId == -1) {
            GLES20.glGenTextures(1, ids, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
            setTextureParameters(GLES20.GL_TEXTURE_2D);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap);
        }
        // GL has copied the pixels by this point, so the bitmap may be recycled.
        if (recycle) {
            bitmap.recycle();
        }
        return ids[0];
    }

    public static void setTextureParameters(int target) {
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // GLES 2.0 accepts textures whose sides are not powers of two only with clamp-to-edge and
        // no mipmaps.
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    public static void deleteTexture(int textureId) {
        // 0 is GL's default texture and -1 means no texture, so only positive ids are deleted.
        if (textureId > 0) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        }
    }
}
