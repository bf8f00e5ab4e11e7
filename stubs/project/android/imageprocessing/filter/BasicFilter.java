// Stand-in for the project.android.imageprocessing framework, which no registry serves: a renderer
// that takes frames from a source.
package project.android.imageprocessing.filter;

import project.android.imageprocessing.input.GLTextureOutputRenderer;

public abstract class BasicFilter extends GLTextureOutputRenderer
{
   /**
    * Called by a source with its output texture; isNew tells whether the source drew it anew.
    */
   public abstract void newTextureReady(int textureId, GLTextureOutputRenderer source, boolean isNew);
}
