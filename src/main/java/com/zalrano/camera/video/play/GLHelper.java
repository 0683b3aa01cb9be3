package com.zalrano.camera.video.play;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetManager;
import android.opengl.GLES20;
import android.text.TextUtils;
import android.util.Log;

import com.zalrano.util.Program;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/*
 * Shader Helper Class
 */
@TargetApi(8)
public class GLHelper {
	
	/**
	 * 通过输入流获取其字符串
	 */
	private static String loadContentFromInputStream(InputStream inputStream) {
		// Returns null if a read fails. Every line, the last included, ends in '\n'. The stream is
		// not closed here; the callers close it.
		String shaderContent = null;
		InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
		BufferedReader bufReader = new BufferedReader(inputStreamReader);
		
		StringBuilder shaderSource = new StringBuilder();
		String line;
		try {
			while ((line = bufReader.readLine()) != null) {
				shaderSource.append(line).append('\n');
			}
		} catch (IOException e) {
			return shaderContent;
		}
		shaderContent = shaderSource.toString();
		
		return shaderContent;
	}

	/**
	 * 从资源文件夹中载入着色器的内容
	 */
	public static String loadShaderFromRawRes(Context context, int shaderResId) {
		// Returns null on any failure, since errors are only printed.
		String strContent = null;
		try {
			InputStream inputStream = context.getResources().openRawResource(
					shaderResId);
			strContent = loadContentFromInputStream(inputStream);
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return strContent;
	}
	/**
	 * 从资源文件中载入着色器的内容
	 */
	public static String loadShaderFromRawRes(int shaderResId) {
		// Resolves resources through the application context from Program.
		return loadShaderFromRawRes(Program.GetAppContext(), shaderResId);
	}
	/**
	 * 从资源文件夹中载入着色器内容
	 */
	public static String loadShaderFromAssets(String strResName) {
		String strSource = null;
		// Null or empty names return null without touching the assets.
		if (TextUtils.isEmpty(strResName)) {
			return null;
		}
		AssetManager assetsManager = Program.GetAppContext().getAssets();
		if (null != assetsManager) {
			try {
				InputStream inputStream = assetsManager.open(strResName);
				strSource = loadContentFromInputStream(inputStream);
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return strSource;
	}
	/**
	 * 从指定文件中载入着色器内容
	 */
	public static String loadShaderFromCommonFile(String strFilePathName) {
		String strSource = null;
		// Null or empty paths return null without opening a file.
		if (TextUtils.isEmpty(strFilePathName)) {
			return null;
		}
		try {
			File file = new File(strFilePathName);
			InputStream inputStream = new FileInputStream(file);
			strSource = loadContentFromInputStream(inputStream);
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strSource;
	}
    /** 
     * Create a shader object, load the shader source, and 
     * compile the shader. 
     *  
     * @param type 
     *            The type of shader 
     * @param shaderSrc 
     *            The shader source string 
     * @return A new shader object on success, 0 on failure 
     *  
     */  
    public static int loadShader(int type, String shaderSrc) {  
        // Returns 0 on failure, and a shader that fails to compile is deleted after its log is
        // printed.
        int shader;  
        int[] compiled = new int[1];  
        
        // Create the shader object  
        shader = GLES20.glCreateShader(type);  
  
        if (shader == 0)  
            return 0;  
  
        // Load the shader source  
        GLES20.glShaderSource(shader, shaderSrc);  
  
        // Compile the shader  
        GLES20.glCompileShader(shader);  
  
        // Check the compile status  
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);  
  
        if (compiled[0] == 0) {  
        	Log.e("ESShader", GLES20.glGetShaderInfoLog(shader));  
            GLES20.glDeleteShader(shader);  
            shader = 0;  
        }  
  
        return shader;  
  
    }      
    /** 
     * 
     * Initialize a shader program, loading the shaders 
     * from strings and compiling and linking them. 
     *  
     * @param fragShaderSrc 
     *            /The fragment shader source code      
     * @param vertShaderSrc 
     *            /vertex shader source code      
     *  
     * @return A new program object linked with the vertex/fragment 
     *         shader pair, 0 on failure 
     *  
     */  
    public static int loadProgram(String vertShaderSrc, String fragShaderSrc) {  
        int programObject;  
        int vertexShader;  
        int fragmentShader;  
        int[] linked = new int[1];  
  
        // Load the vertex shader  
        vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertShaderSrc);  
        if (vertexShader == 0)  
            return 0;  
  
        // Load the fragment shader  
        fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragShaderSrc);  
        // The vertex shader is already compiled, so it is deleted here.
        if (fragmentShader == 0) {  
        	GLES20.glDeleteShader(vertexShader);  
            return 0;  
        }  
  
        // Create the program object  
        programObject = GLES20.glCreateProgram();  
  
        if (programObject == 0) {  
            return 0;  
        }  
  
        GLES20.glAttachShader(programObject, vertexShader);  
        GLES20.glAttachShader(programObject, fragmentShader);  
  
        // Link the program  
        GLES20.glLinkProgram(programObject);  
  
        // Check the link status  
        GLES20.glGetProgramiv(programObject, GLES20.GL_LINK_STATUS, linked, 0);  
  
        if (linked[0] == 0) {  
        	Log.e("ESShader", "Error linking program:");  
        	Log.e("ESShader",  GLES20.glGetProgramInfoLog(programObject));  
        	GLES20.glDeleteProgram(programObject);  
            return 0;  
        }  
  
        // Free up no longer needed shader resources  
        GLES20.glDeleteShader(vertexShader);  
        GLES20.glDeleteShader(fragmentShader);  
  
        return programObject;  
    }    
    /** 
     * 
     * Link a shader program from already compiled 
     * vertex and fragment shader objects. 
     *  
     * @param fragShaderObj 
     *            /The fragment shader object      
     * @param vertShaderObj 
     *            /vertex shader object      
     *  
     * @return A new program object linked with the vertex/fragment 
     *         shader pair, 0 on failure 
     *  
     */  
    public static int loadProgram(int vertShaderObj, int fragShaderObj) {  
        int programObject;  
        int[] linked = new int[1];  
        
        // Rejects non-positive handles before any program is created. On success the caller's
        // shader objects are deleted, so they must not be reused.
        if(vertShaderObj <= 0 || fragShaderObj <= 0) return 0;
        
        // Create the program object  
        programObject = GLES20.glCreateProgram();  
  
        if (programObject == 0) {  
            return 0;  
        }  
  
        GLES20.glAttachShader(programObject, vertShaderObj);  
        GLES20.glAttachShader(programObject, fragShaderObj);  
  
        // Link the program  
        GLES20.glLinkProgram(programObject);  
  
        // Check the link status  
        GLES20.glGetProgramiv(programObject, GLES20.GL_LINK_STATUS, linked, 0);  
  
        if (linked[0] == 0) {  
        	Log.e("ESShader", "Error linking program:");  
        	Log.e("ESShader",  GLES20.glGetProgramInfoLog(programObject));  
        	GLES20.glDeleteProgram(programObject);  
            return 0;  
        }  
  
        // Free up no longer needed shader resources  
        GLES20.glDeleteShader(vertShaderObj);  
        GLES20.glDeleteShader(fragShaderObj);  
  
        return programObject;  
    }
    
    /** 
     * Get the handle of either the attribute or the uniform. 
     *  
     * @param name 
     *            The name of the attribute or uniform 
     * @return The index or handle of the attribute or uniform 
     *  
     */  
    public static int getHandle(int programObj,String name) {  
	    // Tries the attribute first; -1 means it is not an active attribute, so the name is then
	    // looked up as a uniform. The result is still -1 if it is neither.
	    int handle=GLES20.glGetAttribLocation(programObj, name);
	    if(handle==-1)
	    	handle=GLES20.glGetUniformLocation(programObj, name);
	    return handle;                                
    } 
}
