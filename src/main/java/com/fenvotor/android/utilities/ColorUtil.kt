/*
 * Converts colors between packed integers and HSL triples whose components all lie in 0..1, with
 * hue as a fraction of a full turn. mixLighter and mixDarker use this pair to shift lightness.
 * Alpha is ignored on input and Color.rgb returns an opaque color, so mixed colors lose any
 * transparency.
 */
package com.fenvotor.android.utilities

import android.graphics.Color

import androidx.annotation.ColorInt
import androidx.annotation.Size

/**
 * Example: pure red gives r=1 and g=b=0, so l=0.5, s=1/(1+0)=1 and h=0/6=0. The result is written
 * into the caller's array, which is also returned.
 */
@Size(3)
fun  colorToHSL(@ColorInt color: Int, @Size(3) hsl: FloatArray): FloatArray {
    val r = Color.red(color) / 255f
    val g = Color.green(color) / 255f
    val b = Color.blue(color) / 255f

    val max = Math.max(r, Math.max(g, b))
    val min = Math.min(r, Math.min(g, b))

    val h: Float
    val s: Float
    val l = (max + min) / 2

    if (max == min) {
        // Monochromatic
        s = 0f
        h = s
    } else {
        val d = max - min
        s = if (l > 0.5f) d / (2f - max - min) else d / (max + min)
        // Float equality picks the first channel equal to max, so r wins ties. The +6 keeps
        // red-based hues non-negative before the division by 6.
        h = when (max) {
            r -> (g - b) / d + (if (g < b) 6 else 0)
            g -> (b - r) / d + 2
            b -> (r - g) / d + 4
            else -> 0f
        }
    }

    hsl[0] = h / 6
    hsl[1] = s
    hsl[2] = l

    return hsl
}

/**
 * Each channel is scaled to 0..255 and truncated toward zero rather than rounded.
 */
@ColorInt
fun  hslToColor(@Size(3) hsl: FloatArray): Int {
    val h = hsl[0]
    val s = hsl[1]
    val l = hsl[2]

    val r: Float
    val g: Float
    val b: Float

    if (s == 0f) {
        b = l
        g = b
        r = g// achromatic
    } else {
        val q = if (l < 0.5f) l * (1 + s) else l + s - l * s
        val p = 2 * l - q
        r = hue2rgb(p, q, h + 1f / 3f)
        g = hue2rgb(p, q, h)
        b = hue2rgb(p, q, h - 1f / 3f)
    }

    return Color.rgb((r * 255f).toInt(), (g * 255f).toInt(), (b * 255f).toInt())
}

/**
 * Wraps t into 0..1. The result then ramps from p to q over the first sixth, holds q until one
 * half, and ramps back to p by two thirds.
 */
fun  hue2rgb(p: Float, q: Float, t: Float): Float {
    var tCopy = t

    if (tCopy < 0f)
        tCopy += 1f
    if (tCopy > 1f)
        tCopy -= 1f
    if (tCopy < 1f / 6f)
        return p + (q - p) * 6f * tCopy
    if (tCopy < 1f / 2f)
        return q
    return if (tCopy < 2f / 3f) p + (q - p) * (2f / 3f - tCopy) * 6f else p

}

/**
 * Example: red lightened by 0.25 has l=0.75, so q=1 and p=0.5, giving (255, 127, 127). Lightness
 * is clamped, so large values reach white.
 */
@ColorInt
fun  mixLighter(@ColorInt color: Int, value: Float): Int {
    val hsl = colorToHSL(color, FloatArray(3))
    hsl[2] += value
    hsl[2] = Math.max(0f, Math.min(hsl[2], 1f))
    return hslToColor(hsl)
}

/**
 * Works like mixLighter but lowers lightness instead, so large values reach black.
 */
@ColorInt
fun  mixDarker(@ColorInt color: Int, value: Float): Int {
    val hsl = colorToHSL(color, FloatArray(3))
    hsl[2] -= value
    hsl[2] = Math.max(0f, Math.min(hsl[2], 1f))
    return hslToColor(hsl)
}
