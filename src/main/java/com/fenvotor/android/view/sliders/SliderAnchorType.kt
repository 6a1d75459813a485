package com.fenvotor.android.view.sliders

/**
 * SliderAnchorType represents the anchoring of the view
 * This is used when determining the frame of a CCSliderView
 * Enum values: DEFAULT, TOP
 */
enum class SliderAnchorType {
    DEFAULT,
    /**
     * TOP uses the parent's y; DEFAULT places the frame against the parent's bottom.
     */
    TOP
}
