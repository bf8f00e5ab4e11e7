/*
 * Composites two input textures into one output frame: the second input is stretched into a
 * central band, and the bars on either side of that band are filled with a mipmap-blurred view of
 * the first input. newTextureReady gathers one texture per source in the shared texturesReceived
 * set and draws only once both have arrived. handleSizeChange picks the bar axis and the bar width
 * from the input and output aspect ratios. passShaderValues then rebuilds the first texture's
 * mipmaps and uploads those values as uniforms.
 */
package com.mm.mediasdk.filters;

import android.opengl.GLES20;

import project.android.imageprocessing.filter.MultiInputFilter;
import project.android.imageprocessing.input.GLTextureOutputRenderer;

public final class EdgeBlendFilter extends MultiInputFilter
{
   /**
    * Level-of-detail bias passed to the shader as grad. A larger value samples coarser mip levels,
    * so the bars look blurrier; the top/bottom path also samples grad+1 to grad+3.
    */
   private float mipmapBias = 5.5f;
   /**
    * True when the input is wider than the output, which puts the bars at the top and bottom and
    * makes the shader test uv.y instead of uv.x.
    */
   private boolean fixWidth;
   /**
    * letterbox到图片边的偏移 
    * 当fixWidth==false时为x方向的偏移
    */
   private float offset;
   /**
    * 要模糊处理的图片的宽高
    */
   private float inputWidth, inputHeight;
   /**
    * 当前要显示窗口的宽高
    */
   private final int outputWidth, outputHeight;
   /**
    * 模糊等级(mipmap偏移)的uniform位置
    */
   private int gradLocation;
   private int resolutionLocation;
   /**
    * 模糊处理时偏移的uniform位置
    */
   private int offsetLocation;
   /**
    * fixWidth值的uniform位置 用于判断模糊y方向还是x方向
    */
   private int fixWidthLocation;
   
   /**
    * The output size is fixed here and reapplied before every draw in newTextureReady.
    */
   public EdgeBlendFilter(int outputWidth, int outputHeight)
   {
      // 两路输入
      super(2);
      this.outputWidth = outputWidth;
      this.outputHeight = outputHeight;
   }
   
   /**
    * 处理准备好的图片id
    * @param textureId 图片id
    * @param source 图片
    * @param isNew 是否是新图片
    */
   @Override
   public final void newTextureReady(int textureId, GLTextureOutputRenderer source, boolean isNew)
   {
   	// 获得原图的宽高
      inputWidth = source.getWidth();
      // Both sources overwrite these, so the bar width uses the size of whichever source delivered
      // last before the draw.
      inputHeight = source.getHeight();
      
      // 记录已收到纹理的输入源 集满两路后清空
      if (!texturesReceived.contains(source))
      {
         // A source that sends again before the other arrives is not counted twice; only its
         // texture id is replaced below.
         texturesReceived.add(source);
         // 新数据 那么滤镜需要刷新一次
         if (isNew)
         {
            markAsDirty();
         }
      }
      // 第一路输入存入texture_in 其余存入texture[index - 1]
      int index = this.filterLocations.lastIndexOf(source);
      // 第一个图片
      if (index == 0)
      {
         this.texture_in = textureId;
      }
      // 第二个图片
      else
      {
         this.texture[index - 1] = textureId;
      }
      // 到此为止已经集满两张图 开始处理
      if (texturesReceived.size() == 2)
      {
         this.setWidth(outputWidth);
         this.setHeight(outputHeight);
         
         onDrawFrame();
         
         // Clearing makes the next frame wait for a fresh texture from both sources.
         texturesReceived.clear();
      }
   }
   
   /**
    * 边缘模糊处理所需的逐像素处理方法
    * uniform float grad;
    *
    * uniform int isFixWidth;
    *
    * uniform highp vec2  iResolution ;
    *
    * uniform float offset;
    */
   protected final String getFragmentShader()
   {
      // With isFixWidth 1, the bars are at the top and bottom, and their weights 0.146 + 0.271 +
      // 0.483 + 0.1 sum to 1, which keeps their brightness. The band is remapped to 0..1: with
      // offset 0.25, uv 0.25 maps to 0 and 0.75 maps to 1.
      return "precision highp float;\n" +
             "uniform sampler2D inputImageTexture0;\n" +
             "uniform sampler2D inputImageTexture1;\n" +
             "varying vec2 textureCoordinate;\n" +
             "  uniform float grad;\n" +
             "  uniform int isFixWidth;\n" +
             " uniform highp vec2  iResolution ;\n" +
             "  uniform float offset;\n" +
             "void main(){\n" +
             "       vec2 uv = textureCoordinate;\n" +
	         "  if(isFixWidth==1){\n" +
             "    if((uv.y >= 1.0-offset) || ( uv.y <= offset )){\n" +
             "vec4 level1 = texture2D(inputImageTexture0,uv,grad);" +
	         "vec4 level2 = texture2D(inputImageTexture0,uv,grad+1.0);" + 
             "vec4 level3 = texture2D(inputImageTexture0,uv,grad+2.0);" +
             "vec4 level4 = texture2D(inputImageTexture0,uv,grad+3.0);" +
             "       gl_FragColor = level4 * 0.1 + level3 * 0.483 + level2 * 0.271 + level1 * 0.146;\n" +
             "     }\n" +
             "    else{\n" +
             "       uv.y = (uv.y-offset)*(1.0/(1.0-2.0*offset));\n" +
             "       gl_FragColor = texture2D(inputImageTexture1,uv);\n" +
             "     }\n" +
             "  }\n" +
             "  else{\n" +
             "    if((uv.x >= 1.0-offset) || ( uv.x <= offset )){\n" +
             "       gl_FragColor = texture2D(inputImageTexture0,uv,grad);\n" +
             "     }\n" +
             "    else{\n" +
             "       uv.x = (uv.x-offset)*(1.0/(1.0-2.0*offset));\n" +
             "       gl_FragColor = texture2D(inputImageTexture1,uv);\n" +
             "     }\n" +
             "  }\n" +
             "}\n";
   }
   
   /**
    * override 添加边缘模糊处理所需的变量获取
    */
   @Override
   protected final void initShaderHandles()
   {
      super.initShaderHandles();
      gradLocation = GLES20.glGetUniformLocation(programHandle, "grad");
      resolutionLocation = GLES20.glGetUniformLocation(programHandle, "iResolution");
      offsetLocation = GLES20.glGetUniformLocation(programHandle, "offset");
      fixWidthLocation = GLES20.glGetUniformLocation(programHandle, "isFixWidth");
   }
   
   /**
    * override 添加边缘模糊处理所需的逐像素处理方法的offset值
    */
   @Override
   protected final void handleSizeChange()
   {
      super.handleSizeChange();
      // Example: a 720x1280 output has ratio 0.5625, and a 1280x720 input (ratio 1.78) is wider,
      // so fixWidth is true. The offset is (1280 - 720 * 720/1280) / 2 / 1280 = 437.5 / 1280 ≈
      // 0.342, which leaves the sharp band from 0.342 to 0.658 of the height.
      float targetSizeRatio = getWidth() * 1.0f / getHeight();
      // 原图宽高比例是否高于目标宽高比例
      fixWidth = inputWidth / inputHeight > targetSizeRatio;
      // 通过偏移值的不同（letterbox宽高）来区分是模糊边的y方向还是x方向
      if (fixWidth)
      {
         offset = ((getHeight() - (getWidth() * (inputHeight / inputWidth))) / 2.0f) / getHeight();
      }
      else
      {
         // Here the input is not wider, so the bars sit left and right and the offset is a
         // fraction of the output width.
         offset = ((getWidth() - (getHeight() * (inputWidth / inputHeight))) / 2.0f) / getWidth();
      }
   }
   
   /**
    * override 添加边缘模糊处理所需的逐像素处理方法的变量赋值
    */
   @Override
   protected final void passShaderValues()
   {
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture_in);
      GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
      // Trilinear minification is what lets the shader's bias argument reach the blurred levels.
      GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
      
      // Clamping keeps blurred samples near the frame edges from wrapping in colours from the
      // opposite side.
      GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
      GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
      
      // Regenerated on every draw so the levels match the texture's current content.
      GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
      super.passShaderValues();
      
      // Sent as an int to match the shader's int isFixWidth.
      GLES20.glUniform1i(fixWidthLocation, fixWidth ? 1 : 0);
      
      GLES20.glUniform1f(gradLocation, mipmapBias);
      GLES20.glUniform1f(offsetLocation, offset);
      GLES20.glUniform2f(resolutionLocation, getWidth(), getHeight());
   }
}
