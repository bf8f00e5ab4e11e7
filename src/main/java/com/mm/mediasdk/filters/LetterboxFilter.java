/*
 * Draws one input texture at a fixed target size and fills it without bars by moving the texture
 * coordinates inward, cropping the centre of the frame to the target aspect ratio. newTextureReady
 * records the frame size, swapped when curRotation is odd, applies the target size, draws and then
 * unlocks the source's render buffer. handleSizeChange builds the cropped coordinates in
 * texCoordBuffer, and passShaderValues binds them in place of the base class's coordinates.
 */
package com.mm.mediasdk.filters;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.input.GLTextureOutputRenderer;

public final class LetterboxFilter extends BasicFilter
{
   /**
    * 要显示的图片的宽
    */
   private final float targetWidth;
   /**
    * 要显示的图片的高
    */
   private final float targetHeight;
   /**
    * 用于缩放的辅助变量 letterbox的单边偏移 以纹理坐标归一化
    */
   private float letterboxOffset;
   
   private float sourceWidth;
   private float sourceHeight;
   
   /**
    * Stays null until handleSizeChange runs; until then passShaderValues falls back to the base
    * class's coordinates.
    */
   private FloatBuffer texCoordBuffer = null;
   
   /**
    * Frame size in displayed orientation, so the aspect comparison in handleSizeChange matches
    * what is shown.
    */
   private float frameWidth;
   private float frameHeight;
   
   public LetterboxFilter(float width, float height)
   {
      targetWidth = width;
      targetHeight = height;
   }
   
   /**
    * 重载父类 为了改变纹理坐标
    */
   @Override
   protected final void passShaderValues()
   {
   	// 使用调整后的纹理坐标绑定数据
      if (texCoordBuffer != null)
      {
         renderVertices.position(0);
         // A stride of 2 * 4 bytes is one (x, y) pair of floats per vertex.
         GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, renderVertices);
         GLES20.glEnableVertexAttribArray(positionHandle);
         
         texCoordBuffer.position(0);
         GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, texCoordBuffer);
         GLES20.glEnableVertexAttribArray(texCoordHandle);
         
         // Texture unit 0 matches the sampler value 0 passed to textureHandle.
         GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
         GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture_in);
         GLES20.glUniform1i(textureHandle, 0);
      }
      else
      {
         super.passShaderValues();
      }
   }
   
   /**
    * @param textureId 图片id
    * @param source 图片
    * @param isNew 是否是新图片
    */
   @Override
   public final void newTextureReady(int textureId, GLTextureOutputRenderer source, boolean isNew)
   {
   	// 设置成图片的宽高
      sourceWidth = source.getWidth();
      sourceHeight = source.getHeight();
      // 新数据 那么滤镜需要刷新一次
      if (isNew)
      {
         markAsDirty();
      }
      // 设置图片id
      texture_in = textureId;
      // 目标宽度
      setWidth((int)targetWidth);
      // 目标高度
      setHeight((int)targetHeight);
      
      // 当前处于旋转90度或270度的状态
      if (this.curRotation % 2 == 1)
      {
         frameWidth = source.getHeight();
         frameHeight = source.getWidth();
      }
      else
      {
      	// 未旋转 直接使用源图宽高
         frameWidth = source.getWidth();
         frameHeight = source.getHeight();
      }
      
      // 开始处理单帧数据
      onDrawFrame();
      // 解锁纹理 必須
      source.unlockRenderBuffer();
   }
   
   @Override
   protected final void handleSizeChange()
   {
   	// 读取当前旋转状态下的纹理坐标
      float[] vert = new float[8];
      // Copies the four (x, y) corners of the current rotation's texture coordinates.
      textureVertices[curRotation].position(0);
      textureVertices[curRotation].get(vert);
      // 要显示的图片的宽高比
      float targetSizeRatio = targetWidth / targetHeight;
      // 根据实际解码的目标宽高计算宽高比
      boolean widthProportion = frameWidth / frameHeight > targetSizeRatio;
      // 源图宽高比大于目标窗口宽高比
      if (widthProportion)
      {
      	// 计算letterboxOffset 用于缩放
         letterboxOffset = ((frameWidth - (frameHeight * targetSizeRatio)) / 2.0f) / frameWidth;
      }
      else
      {
      	// 计算letterboxOffset 用于缩放
         letterboxOffset = ((getWidth() - (getHeight() * (frameWidth / frameHeight))) / 2.0f) / getWidth();
      }
      
      // Only one axis is cropped. For a 1920x1080 frame and a 1080x1080 target the offset is (1920
      // - 1080) / 2 / 1920 = 0.21875, so dy holds it and, unrotated, x coordinates 0 and 1 become
      // 0.21875 and 0.78125.
      float dx = 0;
      float dy = 0;
      if (widthProportion)
      {
         dy = letterboxOffset;
      }
      else
      {
         dx = letterboxOffset;
      }
      
      // 分配纹理坐标缓冲
      texCoordBuffer = ByteBuffer.allocateDirect(4 * 2 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
      
      // 旋转90度或270度时 x、y方向的偏移互换
      if (this.curRotation % 2 != 0)
      {
         // Coordinates below 0.5 move up and the others move down, so every corner moves toward
         // the centre by the offset.
         for (int i = 0; i < 4; i++)
         {
         	// 将纹理坐标向中心收缩 旋转后也不出现错乱
            float value = vert[2 * i];
            vert[2 * i] = (value < .5) ? (value + dx) : (value - dx);
            value = vert[2 * i + 1];
            vert[2 * i + 1] = (value < .5) ? (value + dy) : (value - dy);
         }
      }
      else
      {
         // Unrotated, the texture x axis is the frame's width, so it takes dy, the offset computed
         // when the frame is too wide.
         for (int i = 0; i < 4; i++)
         {
            float value = vert[2 * i];
            vert[2 * i] = (value < .5) ? (value + dy) : (value - dy);
            value = vert[2 * i + 1];
            vert[2 * i + 1] = (value < .5) ? (value + dx) : (value - dx);
         }
      }
      
      // Rewound before filling and again after, so the vertex pointer reads from the first float.
      texCoordBuffer.position(0);
      texCoordBuffer.put(vert);
      
      texCoordBuffer.position(0);
      super.handleSizeChange();
   }
}
