// Stand-in for the project.android.imageprocessing framework, which no registry serves: a filter
// with several sources, input 0 in texture_in and input i in texture[i - 1] on texture unit i.
package project.android.imageprocessing.filter;

import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.List;

import project.android.imageprocessing.input.GLTextureOutputRenderer;

public abstract class MultiInputFilter extends BasicFilter
{
   protected int[] texture;
   private final int[] textureHandles;
   /**
    * The sources that have sent a frame since the last draw.
    */
   protected List<GLTextureOutputRenderer> texturesReceived = new ArrayList<GLTextureOutputRenderer>();
   /**
    * The registered sources, in input order.
    */
   protected List<GLTextureOutputRenderer> filterLocations = new ArrayList<GLTextureOutputRenderer>();
   
   public MultiInputFilter(int numOfInputs)
   {
      texture = new int[numOfInputs - 1];
      textureHandles = new int[numOfInputs - 1];
   }
   
   public void registerFilterLocation(GLTextureOutputRenderer source)
   {
      filterLocations.add(source);
   }
   
   @Override
   protected void initShaderHandles()
   {
      super.initShaderHandles();
      for (int i = 0; i < textureHandles.length; i++)
      {
         textureHandles[i] = GLES20.glGetUniformLocation(programHandle, "inputImageTexture" + (i + 1));
      }
   }
   
   @Override
   protected void passShaderValues()
   {
      super.passShaderValues();
      for (int i = 0; i < texture.length; i++)
      {
         GLES20.glActiveTexture(GLES20.GL_TEXTURE1 + i);
         GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[i]);
         GLES20.glUniform1i(textureHandles[i], i + 1);
      }
   }
}
