/*
 * An ImageView that draws an icon drawable above two blurred copies of itself, one with a large
 * and one with a small blur radius. The offset property, clamped to 0..1 and eased, cross-fades
 * between the two shadows, shrinks the view and moves the shadow. At 0 the big shadow is fully
 * opaque and the shadow is shifted 24 px down; at 1 the small shadow is opaque, the shift is 8 px
 * and the scale is 0.85. The shadow bitmaps are built only once an icon and a non-zero size are
 * both present, so onSizeChanged must run before they exist. RenderScript and the blur script are
 * created once and shared by all instances.
 */
package com.fenvotor.android.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.widget.ImageView

import androidx.interpolator.view.animation.FastOutSlowInInterpolator

class ShadowView(context: Context, drawable: Drawable, private val bigBlurRadius: Float) : ImageView(context) {

	private var smallBlurShadowAlpha = 255
	private var bigBlurShadowAlpha = 255
	private var constantShadowTranslationY = 8f
	private var variableShadowTranslationY = 16f
	private var shadowTranslate = 0f
	private var scaleDown = 0.85f
	/**
	 * The small blur is a third of the big one, e.g. a big radius of 24 gives 8.
	 */
	private var smallBlurRadius = 0.3333f * bigBlurRadius
	private var bigBlurShadow: Bitmap? = null
	private var smallBlurShadow: Bitmap? = null
	/**
	 * The icon is inset by the big radius, truncated (12.7 gives 12), so the blur has room to
	 * spread inside the bitmap.
	 */
	private var padding = bigBlurRadius.toInt()
	private val iconBounds = Rect()
	private val shadowBounds = RectF()
	// Anti-aliased paint for the shadows; its color filter is set up in init.
	private val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG)

	var icon: Drawable? = null
		set(value) {
			field = value
			setIconBounds()
			createShadows()
		}

	var offset = 0f
		set(value) {
			field = interp.getInterpolation(value.coerceIn(0f, 1f))
			val scale = 1f - field * (1f - scaleDown)
			scaleX = scale
			scaleY = scale
			smallBlurShadowAlpha = (field * 255).toInt()
			bigBlurShadowAlpha = 255 - smallBlurShadowAlpha
			shadowTranslate = constantShadowTranslationY + (1 - field) * variableShadowTranslationY
			postInvalidateOnAnimation()
		}

	init {
		icon = drawable
		// Push the RGB channels fully up while keeping alpha, so the shadow is drawn white.
		val m = ColorMatrix()
		m.set(floatArrayOf(1f, 0f, 0f, 0f, 500f, 0f, 1f, 0f, 0f, 500f, 0f, 0f, 1f, 0f, 500f, 0f, 0f, 0f, 1f, 0f))
		shadowPaint.colorFilter = ColorMatrixColorFilter(m)
	}

	private fun createShadow(bitmap: Bitmap, canvas: Canvas, blurRadius: Float) {
		canvas.setBitmap(bitmap)
		// Shifts drawing so the icon lands at the same place in the shadow bitmap as it does in
		// the view.
		canvas.translate(padding.toFloat() - iconBounds.left, padding.toFloat() - iconBounds.top)
		icon?.draw(canvas)
		val rs = getRS(context)
		val blur = getBlur(context)
		val source = Allocation.createFromBitmap(rs, bitmap)
		val dest = Allocation.createTyped(rs, source.type)
		// ScriptIntrinsicBlur accepts radii only up to 25, so larger values are clamped, e.g. 40
		// becomes 25.
		blur.setRadius(blurRadius.coerceIn(0f, 25f))
		blur.setInput(source)
		blur.forEach(dest)
		// The blurred pixels overwrite the source bitmap, and both allocations are destroyed to
		// release their native memory.
		dest.copyTo(bitmap)
		source.destroy()
		dest.destroy()
	}

	private fun createShadows() {
		// Generate a blurred bitmap so we can use it to paint the shadow around the icon.
		if (icon != null && shadowBounds.width() != 0f) {
			// Both bitmaps span the whole view; ARGB_8888 matches the U8_4 element the blur script
			// uses.
			bigBlurShadow = Bitmap.createBitmap(shadowBounds.width().toInt(), shadowBounds.height().toInt(), Bitmap.Config.ARGB_8888)
			smallBlurShadow = Bitmap.createBitmap(shadowBounds.width().toInt(), shadowBounds.height().toInt(), Bitmap.Config.ARGB_8888)
			val tempCanvas = Canvas()

			createShadow(bigBlurShadow!!, tempCanvas, bigBlurRadius)
			createShadow(smallBlurShadow!!, tempCanvas, smallBlurRadius)
		}
	}

	private fun setIconBounds() {
		icon?.bounds = iconBounds
	}

	override fun onDraw(canvas: Canvas) {
		super.onDraw(canvas)
		val sc = canvas.save()
		// Only the shadows are shifted down by shadowTranslate; the icon is drawn after the
		// restore, unshifted and on top.
		canvas.translate(shadowBounds.left, shadowBounds.top + shadowTranslate)
		shadowPaint.alpha = bigBlurShadowAlpha
		canvas.drawBitmap(bigBlurShadow!!, 0f, 0f, shadowPaint)
		shadowPaint.alpha = smallBlurShadowAlpha
		canvas.drawBitmap(smallBlurShadow!!, 0f, 0f, shadowPaint)
		canvas.restoreToCount(sc)
		icon?.draw(canvas)
	}

	override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
		// With a 100×100 view and padding 12, the icon bounds become (12, 12, 88, 88), while the
		// shadow covers the full view.
		iconBounds[padding, padding, w - padding] = h - padding
		shadowBounds[0f, 0f, w.toFloat()] = h.toFloat()
		setIconBounds()
		createShadows()
	}

	companion object {
		private val interp: FastOutSlowInInterpolator = FastOutSlowInInterpolator()
		/**
		 * These are built from the application context and reused by every view, so they do not
		 * hold on to any one view's context.
		 */
		private var rs: RenderScript? = null
		private var blur: ScriptIntrinsicBlur? = null
		fun getRS(context: Context): RenderScript {
			if (rs == null) {
				rs = RenderScript.create(context.applicationContext)
			}
			return rs!!
		}

		fun getBlur(context: Context): ScriptIntrinsicBlur {
			if (blur == null) {
				blur = ScriptIntrinsicBlur.create(getRS(context), Element.U8_4(getRS(context)))
			}
			return blur!!
		}
	}
}
