package helper

/**
 * The gallery grid's row layout and scaling: the view model's GridLayoutHelper, under the name the
 * compose grid uses.
 */
typealias GalleryModeScalingFactorHelper = app.layout.GridLayoutHelper
