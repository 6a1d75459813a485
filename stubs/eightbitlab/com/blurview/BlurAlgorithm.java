// Stand-in for eightbitlab.com.blurview.BlurAlgorithm (BlurView 1.6, not served): the type of a blur that a
// BlurView is given; the stand-in blurs nothing.
package eightbitlab.com.blurview;

public interface BlurAlgorithm {
}
