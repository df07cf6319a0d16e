/*
 * An abstract GLSurfaceView that is also its own renderer, holding one GpuFilter and the vertex
 * and texture-coordinate buffers used for drawing. Filter changes run through queueEvent, so
 * destroy and ifNeedInit happen on the GL thread, and filterChanged then passes the surface and
 * preview sizes to the filter. adjustSize scales the full-screen quad so the preview covers the
 * surface at its own aspect ratio, letting the overflow fall outside the viewport. The constructor
 * selects GLES 2, renders only on request and measures maxTextureSize once.
 */
package com.prisario.photoeditor.myview;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import filter.GpuFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.util.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

abstract class DoubleMagicDisplay extends GLSurfaceView implements GLSurfaceView.Renderer {
	/**
	 * Replaced only inside queued GL-thread events, so it is never swapped mid-frame.
	 */
	GpuFilter mFilter;
	final FloatBuffer mGLCubeBuffer;
	final FloatBuffer mGLTextureBuffer;
	protected final int maxTextureSize;
	int mSurfaceWidth;
	int mSurfaceHeight;
	protected Context mContext;
	/**
	 * Preview size must be nonzero before adjustSize, which divides by it.
	 */
	int previewHeight;
	int previewWidth;
	/**
	 * -1 means no texture has been assigned yet.
	 */
	int mTextureId = -1;

	protected void filterChanged() {
		if (this.mFilter != null) {
			this.mFilter.onOutputSizeChanged(this.mSurfaceWidth, this.mSurfaceHeight);
			this.mFilter.setPreviewSize(this.previewWidth, this.previewHeight);
		}
	}

	public void removeFilter() {
		// Destroys the filter on the GL thread but leaves mFilter assigned.
		queueEvent(new Runnable() {
			@Override
			public void run() {
				if (DoubleMagicDisplay.this.mFilter != null) {
					DoubleMagicDisplay.this.mFilter.destroy();
				}
			}
		});
	}

	public void setFilter(final GpuFilter filter) {
		queueEvent(new Runnable() {
			@Override
			public void run() {
				if (DoubleMagicDisplay.this.mFilter != null) {
					DoubleMagicDisplay.this.mFilter.destroy();
				}
				DoubleMagicDisplay.this.mFilter = filter;
				if (DoubleMagicDisplay.this.mFilter != null) {
					DoubleMagicDisplay.this.mFilter.ifNeedInit();
				}
				DoubleMagicDisplay.this.filterChanged();
			}
		});
		// Asks for a frame right away; the queued swap runs on the GL thread before that frame is
		// drawn.
		requestRender();
	}

	public int getMaxTextureSize() {
		EGL10 egl = (EGL10) EGLContext.getEGL();
		EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		// This uses its own initialize and terminate pair on the default display, independent of
		// the view's GL context.
		egl.eglInitialize(display, new int[2]);
		int[] num_config = new int[1];
		// The first call, with a null array, only returns the config count; the second fills the
		// array.
		egl.eglGetConfigs(display, null, 0, num_config);
		EGLConfig[] configs = new EGLConfig[num_config[0]];
		egl.eglGetConfigs(display, configs, num_config[0], num_config);
		int maxSize = 0;
		int[] value = new int[1];
		for (int i = 0; i < num_config[0]; i++) {
			// 12332 = EGL_MAX_PBUFFER_WIDTH
			egl.eglGetConfigAttrib(display, configs[i], 12332, value);
			if (maxSize < value[0]) {
				maxSize = value[0];
			}
		}
		egl.eglTerminate(display);
		// Never returns less than 2048, even when every config reports a smaller width.
		return Math.max(maxSize, 2048);
	}

	public void adjustSize() {
		// No rotation; texture coordinates are flipped vertically only.
		float[] textureCords = TextureRotationUtil.getRotation(Rotation.fromInt(0), false, true);
		// Uses the larger scale so the preview covers the whole surface. Example: surface
		// 1080x1920 and preview 1280x720 give max(0.84, 2.67) = 2.67, so the destination is
		// 3413x1920, widthRatio is about 3.16 and heightRatio is 1. The quad overhangs left and
		// right and is cropped.
		float multiple = Math.max(((float) this.mSurfaceWidth) / ((float) this.previewWidth), ((float) this.mSurfaceHeight) / ((float) this.previewHeight));
		int distWidth = Math.round(this.previewWidth * multiple);
		int distHeight = Math.round(this.previewHeight * multiple);
		float widthRatio = ((float) distWidth) / ((float) this.mSurfaceWidth);
		float heightRatio = ((float) distHeight) / ((float) this.mSurfaceHeight);
		float[] cube = new float[]{(float) 0, (float) 0, (float) 0, (float) 0, (float) 0, (float) 0, (float) 0, (float) 0};
		float[] textureCubeBuffer = GPUImageRenderer.CUBE;
		cube[0] = textureCubeBuffer[0] * widthRatio;
		cube[1] = textureCubeBuffer[1] * heightRatio;
		cube[2] = textureCubeBuffer[2] * widthRatio;
		cube[3] = textureCubeBuffer[3] * heightRatio;
		cube[4] = textureCubeBuffer[4] * widthRatio;
		cube[5] = textureCubeBuffer[5] * heightRatio;
		cube[6] = textureCubeBuffer[6] * widthRatio;
		cube[7] = textureCubeBuffer[7] * heightRatio;
		this.mGLCubeBuffer.clear();
		this.mGLCubeBuffer.put(cube).position(0);
		this.mGLTextureBuffer.clear();
		this.mGLTextureBuffer.put(textureCords).position(0);
	}

	public DoubleMagicDisplay(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		// Four bytes per float, in direct native-order buffers as GL calls require.
		this.mGLCubeBuffer = ByteBuffer.allocateDirect(GPUImageRenderer.CUBE.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		this.mGLCubeBuffer.put(GPUImageRenderer.CUBE).position(0);
		this.mGLTextureBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		this.mGLTextureBuffer.put(TextureRotationUtil.TEXTURE_NO_ROTATION).position(0);
		setEGLContextClientVersion(2);
		setRenderer(this);
		// Mode 0 is RENDERMODE_WHEN_DIRTY, so frames are drawn only after requestRender.
		setRenderMode(0);
		this.maxTextureSize = getMaxTextureSize();
	}
}
