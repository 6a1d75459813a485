// Stand-in for eightbitlab.com.blurview.RenderScriptBlur (BlurView 1.6, not served): touches no RenderScript.
package eightbitlab.com.blurview;

import android.content.Context;

public class RenderScriptBlur implements BlurAlgorithm {
    public RenderScriptBlur(Context context) {
    }
}
