// Stand-in for the project.android.imageprocessing framework, which no registry serves: a renderer
// that draws a quad with its shaders into its own output texture and hands that texture on.
package project.android.imageprocessing.input;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import project.android.imageprocessing.filter.BasicFilter;

public class GLTextureOutputRenderer
{
   protected FloatBuffer renderVertices = floatBuffer(new float[] {-1, -1, 1, -1, -1, 1, 1, 1});
   /**
    * Texture coordinates for each quarter turn clockwise, four (x, y) pairs each.
    */
   protected FloatBuffer[] textureVertices = new FloatBuffer[4];
   protected int curRotation;
   protected int programHandle;
   protected int positionHandle;
   protected int texCoordHandle;
   protected int textureHandle;
   protected int texture_in;
   private int texture_out;
   private int frameBuffer;
   private int width;
   private int height;
   private boolean sizeChanged;
   private boolean dirty;
   private final List<BasicFilter> targets = new ArrayList<BasicFilter>();
   /**
    * Held while the output texture is drawn and read by the targets; reentrant, so one GL thread
    * never waits on itself.
    */
   private final ReentrantLock renderBufferLock = new ReentrantLock();
   
   public GLTextureOutputRenderer()
   {
      float[] coords = {0, 0, 1, 0, 0, 1, 1, 1};
      for (int rotation = 0; rotation < 4; rotation++)
      {
         textureVertices[rotation] = floatBuffer(coords);
         for (int i = 0; i < 8; i += 2)
         {
            float x = coords[i];
            coords[i] = 1 - coords[i + 1];
            coords[i + 1] = x;
         }
      }
   }
   
   private static FloatBuffer floatBuffer(float[] values)
   {
      FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
      buffer.put(values).position(0);
      return buffer;
   }
   
   public int getWidth()
   {
      return width;
   }
   
   public int getHeight()
   {
      return height;
   }
   
   protected void setWidth(int width)
   {
      sizeChanged |= this.width != width;
      this.width = width;
   }
   
   protected void setHeight(int height)
   {
      sizeChanged |= this.height != height;
      this.height = height;
   }
   
   public void markAsDirty()
   {
      dirty = true;
   }
   
   public void addTarget(BasicFilter target)
   {
      targets.add(target);
   }
   
   public void rotateClockwise90Degrees(int numOfTimes)
   {
      curRotation = (curRotation + numOfTimes) % 4;
   }
   
   public void unlockRenderBuffer()
   {
      if (renderBufferLock.isHeldByCurrentThread())
      {
         renderBufferLock.unlock();
      }
   }
   
   protected String getFragmentShader()
   {
      return "precision mediump float;\n" +
             "uniform sampler2D inputImageTexture0;\n" +
             "varying vec2 textureCoordinate;\n" +
             "void main(){\n" +
             "   gl_FragColor = texture2D(inputImageTexture0,textureCoordinate);\n" +
             "}\n";
   }
   
   protected void initShaderHandles()
   {
      positionHandle = GLES20.glGetAttribLocation(programHandle, "position");
      texCoordHandle = GLES20.glGetAttribLocation(programHandle, "inputTextureCoordinate");
      textureHandle = GLES20.glGetUniformLocation(programHandle, "inputImageTexture0");
   }
   
   /**
    * Remakes the output texture and its framebuffer at the current size.
    */
   protected void handleSizeChange()
   {
      GLES20.glDeleteTextures(1, new int[] {texture_out}, 0);
      GLES20.glDeleteFramebuffers(1, new int[] {frameBuffer}, 0);
      int[] ids = new int[1];
      GLES20.glGenTextures(1, ids, 0);
      texture_out = ids[0];
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture_out);
      GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
      GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
      GLES20.glGenFramebuffers(1, ids, 0);
      frameBuffer = ids[0];
      GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
      GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture_out, 0);
   }
   
   protected void passShaderValues()
   {
      renderVertices.position(0);
      GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, renderVertices);
      GLES20.glEnableVertexAttribArray(positionHandle);
      textureVertices[curRotation].position(0);
      GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, textureVertices[curRotation]);
      GLES20.glEnableVertexAttribArray(texCoordHandle);
      GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture_in);
      GLES20.glUniform1i(textureHandle, 0);
   }
   
   private static int loadShader(int type, String source)
   {
      int shader = GLES20.glCreateShader(type);
      GLES20.glShaderSource(shader, source);
      GLES20.glCompileShader(shader);
      return shader;
   }
   
   /**
    * Draws when dirty, then hands the output texture to each target.
    */
   public void onDrawFrame()
   {
      renderBufferLock.lock();
      if (programHandle == 0)
      {
         programHandle = GLES20.glCreateProgram();
         GLES20.glAttachShader(programHandle, loadShader(GLES20.GL_VERTEX_SHADER,
               "attribute vec4 position;\n" +
               "attribute vec2 inputTextureCoordinate;\n" +
               "varying vec2 textureCoordinate;\n" +
               "void main(){\n" +
               "   textureCoordinate = inputTextureCoordinate;\n" +
               "   gl_Position = position;\n" +
               "}\n"));
         GLES20.glAttachShader(programHandle, loadShader(GLES20.GL_FRAGMENT_SHADER, getFragmentShader()));
         GLES20.glLinkProgram(programHandle);
         initShaderHandles();
      }
      if (sizeChanged)
      {
         sizeChanged = false;
         handleSizeChange();
      }
      boolean isNew = dirty;
      if (dirty)
      {
         dirty = false;
         GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
         GLES20.glViewport(0, 0, width, height);
         GLES20.glUseProgram(programHandle);
         passShaderValues();
         GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
      }
      for (BasicFilter target : targets)
      {
         target.newTextureReady(texture_out, this, isNew);
      }
      unlockRenderBuffer();
   }
}
