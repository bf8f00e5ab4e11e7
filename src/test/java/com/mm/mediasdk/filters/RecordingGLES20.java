/*
 * Replaces GLES20's static calls in a Robolectric test with recorders kept in static fields. A
 * test calls reset, pushes a frame through a filter, then reads what was sent, looked up by name.
 * Calls not implemented here fall through to ShadowGLES20. Each location is an index into names,
 * which ties every later value to the name it was looked up by.
 */
package com.mm.mediasdk.filters;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.input.GLTextureOutputRenderer;

/**
 * Records what reaches GL: values by attribute or uniform name, the texture bound on each unit,
 * the viewport and the number of draws.
 */
@Implements(GLES20.class)
public class RecordingGLES20 extends ShadowGLES20
{
   /**
    * Every lookup, attribute or uniform, appends here, so a location is its list position and
    * never collides, even for a repeated name.
    */
   static final List<String> names = new ArrayList<>();
   /**
    * Keyed by name, so a later value for the same name replaces the earlier one. Values are an
    * Integer, a Float or a float[], depending on the call that set them.
    */
   static final Map<String, Object> values = new HashMap<>();
   /**
    * Maps a texture unit index to the last texture bound while that unit was active.
    */
   static final Map<Integer, Integer> units = new HashMap<>();
   static int activeUnit;
   static int[] viewport;
   static int draws;
   
   /**
    * The fields are static and outlive any one filter, so each case starts with this.
    */
   static void reset()
   {
      names.clear();
      values.clear();
      units.clear();
      activeUnit = draws = 0;
   }
   
   @Implementation
   protected static int glGetAttribLocation(int program, String name)
   {
      names.add(name);
      // The first name looked up gets location 0, the next gets 1, and so on.
      return names.size() - 1;
   }
   
   @Implementation
   protected static int glGetUniformLocation(int program, String name)
   {
      return glGetAttribLocation(program, name);
   }
   
   @Implementation
   protected static void glVertexAttribPointer(int index, int size, int type, boolean normalized, int stride, Buffer buffer)
   {
      // Copies what remains from the buffer's current position through a duplicate, so the
      // caller's position stays as it was. Only a FloatBuffer is accepted.
      float[] floats = new float[((FloatBuffer)buffer).remaining()];
      ((FloatBuffer)buffer).duplicate().get(floats);
      values.put(names.get(index), floats);
   }
   
   @Implementation
   protected static void glUniform1i(int location, int value)
   {
      values.put(names.get(location), value);
   }
   
   @Implementation
   protected static void glUniform1f(int location, float value)
   {
      values.put(names.get(location), value);
   }
   
   @Implementation
   protected static void glUniform2f(int location, float x, float y)
   {
      values.put(names.get(location), new float[] {x, y});
   }
   
   @Implementation
   protected static void glActiveTexture(int unit)
   {
      // Stored as an offset from GL_TEXTURE0, so GL_TEXTURE1 is recorded as unit 1.
      activeUnit = unit - GLES20.GL_TEXTURE0;
   }
   
   @Implementation
   protected static void glBindTexture(int target, int texture)
   {
      units.put(activeUnit, texture);
   }
   
   @Implementation
   protected static void glViewport(int x, int y, int width, int height)
   {
      // Only the size is kept; the origin is dropped.
      viewport = new int[] {width, height};
   }
   
   @Implementation
   protected static void glDrawArrays(int mode, int first, int count)
   {
      draws++;
   }
   
   /**
    * A frame source of the given size, as an app's camera or decoder would be.
    */
   static GLTextureOutputRenderer source(int width, int height)
   {
      // The source is sized in an instance initializer and is never marked dirty; the tests pass
      // it straight to a filter's newTextureReady.
      return new GLTextureOutputRenderer()
      {
         {
            setWidth(width);
            setHeight(height);
         }
      };
   }
   
   /**
    * A filter that keeps the size of the last frame handed to it.
    */
   static class Target extends BasicFilter
   {
      int[] received;
      
      @Override
      public void newTextureReady(int textureId, GLTextureOutputRenderer source, boolean isNew)
      {
         // The source here is the filter that calls this, so the recorded size is that filter's
         // output size.
         received = new int[] {source.getWidth(), source.getHeight()};
      }
   }
}
