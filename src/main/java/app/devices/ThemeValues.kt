/*
 * Looks up the app's named colour resources through one Context and hands them out by role. Each
 * colour sits in a private lazily initialised field, so its resource is resolved only the first
 * time its public property or getter is read, and the stored value is returned after that. One
 * indicator colour is read eagerly while the object is built. The public properties and
 * get-prefixed functions are thin pass-throughs to those fields, and some of them share a field,
 * so two names can return one value. The Context must be able to resolve resources at construction
 * and again whenever a colour is first requested.
 */
package app.devices


import com.jallalio.unleashed.R
import android.content.Context
import app.camera.settings.getColorCompat

/**
 * The Context is not kept as a property: it is reachable only through the lazy initialisers and
 * the one eager read below. Values are cached per instance, and a colour that has already been
 * read keeps its first resolved value. A caller that needs colours for a changed configuration,
 * such as a switch between light and dark resources, has to build a new instance.
 */
class ThemeValues(context: Context) {

    /**
     * by lazy uses Kotlin's default synchronized mode, so two threads reading onSurface at once
     * still resolve the resource a single time and both see the same value. Every lazy field below
     * follows the same pattern.
     */
    private val onSurfaceColor by lazy { context.getColorCompat(R.color.on_surface) }
    private val cameraChromePrimaryColor by lazy { context.getColorCompat(R.color.camera_chrome_primary) }
    private val cameraChromeDestructiveColor by lazy { context.getColorCompat(R.color.camera_chrome_destructive) }
    private val cameraChromePrimaryContainerColor by lazy { context.getColorCompat(R.color.camera_chrome_primary_container) }
    private val cameraChromeDestructiveContainerColor by lazy { context.getColorCompat(R.color.camera_chrome_destructive_container) }
    private val cameraChromeOnPrimaryColor by lazy { context.getColorCompat(R.color.camera_chrome_on_primary) }
    private val cameraChromeOnSurfaceColor by lazy { context.getColorCompat(R.color.camera_chrome_on_surface) }
    private val cameraChromeOnDestructiveColor by lazy { context.getColorCompat(R.color.camera_chrome_on_destructive) }
    /**
     * The three snapshot surface container fields resolve independently, so reading
     * snapshotSurfaceContainer does not load the emphasized or highest variant.
     */
    private val snapshotSurfaceContainerEmphasizedColor by lazy { context.getColorCompat(R.color.snapshot_surface_container_emphasized) }
    private val snapshotSurfaceContainerHighestColor by lazy { context.getColorCompat(R.color.snapshot_surface_container_highest) }
    private val snapshotSurfaceContainerColor by lazy { context.getColorCompat(R.color.snapshot_surface_container) }
    private val cameraChromeAutoSurfaceColor by lazy { context.getColorCompat(R.color.camera_chrome_auto_surface) }
    private val cameraChromeAutoOnSurfaceColor by lazy { context.getColorCompat(R.color.camera_chrome_auto_on_surface) }
    private val cameraChromeAutoSurfaceContainerEmphasizedColor by lazy { context.getColorCompat(R.color.camera_chrome_auto_surface_container_emphasized) }
    private val cameraChromeAutoFormSurfaceColor by lazy { context.getColorCompat(R.color.camera_chrome_auto_form_surface) }
    private val cameraChromeOnAutoColor by lazy { context.getColorCompat(R.color.camera_chrome_on_auto) }
    private val bottomNavigationOnSurfaceColor by lazy { context.getColorCompat(R.color.bottom_navigation_on_surface) }
    private val bottomNavigationSurfaceContainerHighestColor by lazy { context.getColorCompat(R.color.bottom_navigation_surface_container_highest) }
    private val bottomNavigationOnSecondaryContainerColor by lazy { context.getColorCompat(R.color.bottom_navigation_on_secondary_container) }
    private val captureActionOnSurfaceColor by lazy { context.getColorCompat(R.color.capture_action_on_surface) }
    private val facetFlashSurfaceColor by lazy { context.getColorCompat(R.color.facet_flash_surface) }
    private val facetFlashLabelColor by lazy { context.getColorCompat(R.color.facet_flash_label) }
    private val facetFlashIconColor by lazy { context.getColorCompat(R.color.facet_flash_icon) }
    private val facetFlashIconDisabledColor by lazy { context.getColorCompat(R.color.facet_flash_icon_disabled) }
    private val facetFlashSelectedBackgroundColor by lazy { context.getColorCompat(R.color.facet_flash_selected_background) }
    private val snapshotUnifiedSummaryContainerColor by lazy { context.getColorCompat(R.color.snapshot_unified_summary_container) }
    private val snapshotUnifiedSummaryValueColor by lazy { context.getColorCompat(R.color.snapshot_unified_summary_value) }
    private val snapshotUnifiedSummaryDetailColor by lazy { context.getColorCompat(R.color.snapshot_unified_summary_detail) }
    private val layoutToolDockSurfaceColor by lazy { context.getColorCompat(R.color.layout_tool_dock_surface) }
    private val layoutToolDockDividerColor by lazy { context.getColorCompat(R.color.layout_tool_dock_divider) }
    private val metadataBottomMenuSurfaceColor by lazy { context.getColorCompat(R.color.metadata_bottom_menu_surface) }
    private val captureThumbnailBorderColor by lazy { context.getColorCompat(R.color.capture_thumbnail_border) }
    private val snapshotUnifiedSummaryScrimColor by lazy { context.getColorCompat(R.color.snapshot_unified_summary_scrim) }
    private val metadataBottomMenuRowSurfaceColor by lazy { context.getColorCompat(R.color.metadata_bottom_menu_row_surface) }
    private val metadataBottomMenuRowSurfaceEndedColor by lazy { context.getColorCompat(R.color.metadata_bottom_menu_row_surface_ended) }
    private val socialSignInButtonBackgroundColor by lazy { context.getColorCompat(R.color.social_sign_in_button_background) }
    private val bottomNavigationSurfaceColor by lazy { context.getColorCompat(R.color.bottom_navigation_surface) }
    private val metadataBottomMenuScrimColor by lazy { context.getColorCompat(R.color.metadata_bottom_menu_scrim) }
    private val bottomNavigationSecondaryContainerColor by lazy { context.getColorCompat(R.color.bottom_navigation_secondary_container) }
    private val bottomNavigationContainerSurfaceColor by lazy { context.getColorCompat(R.color.bottom_navigation_container_surface) }
    private val cameraChromeSettingsBackgroundHostColor by lazy { context.getColorCompat(R.color.camera_chrome_settings_background_host) }
    private val bottomNavigationContentSecondaryColor by lazy { context.getColorCompat(R.color.bottom_navigation_content_secondary) }
    /**
     * The summary surface, container, value and detail colours are distinct resources, and each is
     * resolved only when its own field is first read.
     */
    private val snapshotUnifiedSummarySurfaceColor by lazy { context.getColorCompat(R.color.snapshot_unified_summary_surface) }
    private val snapshotUnifiedTrackingItemSurfaceColor by lazy { context.getColorCompat(R.color.snapshot_unified_tracking_item_surface) }
    private val snapshotUnifiedTrackingItemOverlayContainerColor by lazy { context.getColorCompat(R.color.snapshot_unified_tracking_item_overlay_container) }
    private val snapshotUnifiedTrackingItemOverlayLabelColor by lazy { context.getColorCompat(R.color.snapshot_unified_tracking_item_overlay_label) }
    private val snapshotUnifiedTrackingItemOverlayValueColor by lazy { context.getColorCompat(R.color.snapshot_unified_tracking_item_overlay_value) }
    private val bottomNavigationContentPrimaryColor by lazy { context.getColorCompat(R.color.bottom_navigation_content_primary) }
    private val bottomNavigationDestructiveColor by lazy { context.getColorCompat(R.color.bottom_navigation_destructive) }
    private val bottomNavigationAnalogColor by lazy { context.getColorCompat(R.color.bottom_navigation_analog) }
    private val socialSignInButtonStrokeColor by lazy { context.getColorCompat(R.color.social_sign_in_button_stroke) }
    private val socialSignInButtonSurfaceColor by lazy { context.getColorCompat(R.color.social_sign_in_button_surface) }
    private val cameraChromeAutoCreatedLabelColor by lazy { context.getColorCompat(R.color.camera_chrome_auto_created_label) }
    /**
     * The lens and session label fields are two separate lazy fields over the same resource id.
     * Reading both performs two lookups, one per field, but they yield the same colour.
     */
    private val cameraChromeAutoLensLabelColor by lazy { context.getColorCompat(R.color.camera_chrome_auto_lens_label) }
    // The session label reuses the lens label color.
    private val cameraChromeAutoSessionLabelColor by lazy { context.getColorCompat(R.color.camera_chrome_auto_lens_label) }
    private val cameraChromeContainerColor by lazy { context.getColorCompat(R.color.camera_chrome_container) }
    private val cameraChromeContentPrimaryColor by lazy { context.getColorCompat(R.color.camera_chrome_content_primary) }
    /**
     * Unlike its neighbours, this field goes through the platform Context.getColorStateList, which
     * needs API level 23 or above. It yields a ColorStateList whose colour depends on view states
     * such as selected or checked, rather than a single value.
     */
    private val bottomNavigationSelectedTintColor by lazy { context.getColorStateList(R.color.bottom_navigation_selected_tint) }
    private val cameraChromeButtonNormalColor by lazy { context.getColorCompat(R.color.camera_chrome_button_normal) }
    private val cameraChromeButtonDisabledColor by lazy { context.getColorCompat(R.color.camera_chrome_button_disabled) }
    /**
     * There is no by lazy here: this resource is resolved while the constructor runs, so creating
     * a ThemeValues reads it at once even if no other colour is ever requested.
     */
    private val bottomNavigationSelectedIndicatorColor = context.getColorCompat(R.color.bottom_navigation_selected_indicator)

    // Colours the screens, adapters and custom views read by their role.
    private val highlightColorValue by lazy { context.getColorCompat(R.color.theme_highlight) }
    private val textActiveColorValue by lazy { context.getColorCompat(R.color.theme_text_active) }
    /**
     * This one field backs both the textInactiveColor property and getInactiveColor, so both names
     * always return the same cached value.
     */
    private val textInactiveColorValue by lazy { context.getColorCompat(R.color.theme_text_inactive) }
    // Clickable text is held as a ColorStateList, like the selected tint above.
    private val clickableTextColorList by lazy { context.getColorStateList(R.color.theme_clickable_text) }
    private val codeConfirmedColorValue by lazy { context.getColorCompat(R.color.theme_code_confirmed) }
    /**
     * The confirmed and error code colours are separate resources, and each one is resolved on its
     * own first read.
     */
    private val codeErrorColorValue by lazy { context.getColorCompat(R.color.theme_code_error) }
    private val hairlineColorValue by lazy { context.getColorCompat(R.color.theme_hairline) }
    private val rowActiveTagBackgroundColorValue by lazy { context.getColorCompat(R.color.theme_row_active_tag_background) }
    private val rowInitialBackgroundColorValue by lazy { context.getColorCompat(R.color.theme_row_initial_background) }
    private val scannerDetectedColorValue by lazy { context.getColorCompat(R.color.theme_scanner_detected) }
    private val textCriticalColorValue by lazy { context.getColorCompat(R.color.theme_text_critical) }
    private val textWeakColorValue by lazy { context.getColorCompat(R.color.theme_text_weak) }
    /**
     * There are five barcode state colours, one per resource. Each is resolved only when its state
     * colour is first asked for, so a state that is never shown costs no lookup.
     */
    private val barcodeErrorColorValue by lazy { context.getColorCompat(R.color.theme_barcode_error) }
    private val barcodeIdleColorValue by lazy { context.getColorCompat(R.color.theme_barcode_idle) }
    private val barcodeSendingColorValue by lazy { context.getColorCompat(R.color.theme_barcode_sending) }
    private val barcodeSentColorValue by lazy { context.getColorCompat(R.color.theme_barcode_sent) }
    private val barcodeUnavailableColorValue by lazy { context.getColorCompat(R.color.theme_barcode_unavailable) }
    /**
     * The start and end of the title gradient are separate resources, so reading both resolves
     * both.
     */
    private val titleGradientStartColorValue by lazy { context.getColorCompat(R.color.theme_title_gradient_start) }
    private val titleGradientEndColorValue by lazy { context.getColorCompat(R.color.theme_title_gradient_end) }
    private val enabledButtonTextColorValue by lazy { context.getColorCompat(R.color.theme_enabled_button_text) }
    private val enabledButtonBackgroundColorValue by lazy { context.getColorCompat(R.color.theme_enabled_button_background) }
    private val disabledButtonTextColorValue by lazy { context.getColorCompat(R.color.theme_disabled_button_text) }
    private val disabledButtonBackgroundColorValue by lazy { context.getColorCompat(R.color.theme_disabled_button_background) }
    private val accentColorValue by lazy { context.getColorCompat(R.color.theme_accent) }
    private val overlayColorValue by lazy { context.getColorCompat(R.color.theme_overlay) }
    private val connectedColorValue by lazy { context.getColorCompat(R.color.theme_connected) }
    private val disconnectedColorValue by lazy { context.getColorCompat(R.color.theme_disconnected) }
    private val availableColorValue by lazy { context.getColorCompat(R.color.theme_available) }
    private val activeColorValue by lazy { context.getColorCompat(R.color.theme_active) }
    /**
     * This field backs both getUnavailableColor and getDisabledColor, so a change to the
     * theme_unavailable resource recolours both.
     */
    private val unavailableColorValue by lazy { context.getColorCompat(R.color.theme_unavailable) }
    private val errorColorValue by lazy { context.getColorCompat(R.color.theme_error) }
    private val readOnlyColorValue by lazy { context.getColorCompat(R.color.theme_read_only) }
    private val selectedColorValue by lazy { context.getColorCompat(R.color.theme_selected) }
    private val defaultColorValue by lazy { context.getColorCompat(R.color.theme_default) }

    /**
     * Each public property is a custom getter with no backing field, so every read goes through
     * the lazy delegate. The first read pays for the resource lookup, and later reads return the
     * stored value.
     */
    val onSurface get() = onSurfaceColor
    val cameraChromePrimary get() = cameraChromePrimaryColor
    val cameraChromeDestructive get() = cameraChromeDestructiveColor
    val cameraChromeOnPrimary get() = cameraChromeOnPrimaryColor
    val cameraChromeOnSurface get() = cameraChromeOnSurfaceColor
    val cameraChromeOnDestructive get() = cameraChromeOnDestructiveColor
    val snapshotSurfaceContainerEmphasized get() = snapshotSurfaceContainerEmphasizedColor
    val snapshotSurfaceContainerHighest get() = snapshotSurfaceContainerHighestColor
    val snapshotSurfaceContainer get() = snapshotSurfaceContainerColor
    val captureActionOnSurface get() = captureActionOnSurfaceColor
    val facetFlashSurface get() = facetFlashSurfaceColor
    val facetFlashLabel get() = facetFlashLabelColor
    val facetFlashIconDisabled get() = facetFlashIconDisabledColor
    val facetFlashSelectedBackground get() = facetFlashSelectedBackgroundColor
    val snapshotUnifiedSummaryContainer get() = snapshotUnifiedSummaryContainerColor
    val snapshotUnifiedSummaryDetail get() = snapshotUnifiedSummaryDetailColor
    val metadataBottomMenuRowSurface get() = metadataBottomMenuRowSurfaceColor
    val snapshotUnifiedSummarySurface get() = snapshotUnifiedSummarySurfaceColor
    val snapshotUnifiedTrackingItemSurface get() = snapshotUnifiedTrackingItemSurfaceColor
    val snapshotUnifiedTrackingItemOverlayContainer get() = snapshotUnifiedTrackingItemOverlayContainerColor
    val snapshotUnifiedTrackingItemOverlayLabel get() = snapshotUnifiedTrackingItemOverlayLabelColor
    val snapshotUnifiedTrackingItemOverlayValue get() = snapshotUnifiedTrackingItemOverlayValueColor
    val bottomNavigationContentPrimary get() = bottomNavigationContentPrimaryColor
    val bottomNavigationDestructive get() = bottomNavigationDestructiveColor
    val socialSignInButtonStroke get() = socialSignInButtonStrokeColor
    val socialSignInButtonSurface get() = socialSignInButtonSurfaceColor
    val cameraChromeAutoCreatedLabel get() = cameraChromeAutoCreatedLabelColor
    val cameraChromeAutoLensLabel get() = cameraChromeAutoLensLabelColor
    /**
     * This property returns the session field, which resolves the lens label resource. It equals
     * cameraChromeAutoLensLabel in value, although the two are held in separate caches.
     */
    val cameraChromeAutoSessionLabel get() = cameraChromeAutoSessionLabelColor
    val cameraChromeContainer get() = cameraChromeContainerColor
    val cameraChromeContentPrimary get() = cameraChromeContentPrimaryColor
    /**
     * Callers receive a ColorStateList rather than a single colour. They either pick the entry for
     * a view state themselves or pass the list to an API that accepts one.
     */
    val bottomNavigationSelectedTint get() = bottomNavigationSelectedTintColor
    val cameraChromeButtonNormal get() = cameraChromeButtonNormalColor
    val cameraChromeButtonDisabled get() = cameraChromeButtonDisabledColor

    /**
     * Role colours. The ones the views call as functions stay functions.
     */
    val highlightColor get() = highlightColorValue
    /**
     * The role properties follow the same pass-through pattern as the chrome ones above. None of
     * them computes or blends a colour; each returns its resource value as first resolved.
     */
    val textActiveColor get() = textActiveColorValue
    val textInactiveColor get() = textInactiveColorValue
    /**
     * This returns the ColorStateList itself, so the colour a view shows changes with the pressed,
     * enabled or other states the resource defines.
     */
    val clickableTextColor get() = clickableTextColorList
    val codeConfirmedColor get() = codeConfirmedColorValue
    val codeErrorColor get() = codeErrorColorValue
    val hairlineColor get() = hairlineColorValue
    val rowActiveTagBackgroundColor get() = rowActiveTagBackgroundColorValue
    /**
     * The active-tag and initial row backgrounds are independent values, each resolved on its own
     * first read.
     */
    val rowInitialBackgroundColor get() = rowInitialBackgroundColorValue
    val scannerDetectedColor get() = scannerDetectedColorValue
    val textCriticalColor get() = textCriticalColorValue
    val textWeakColor get() = textWeakColorValue
    val barcodeErrorColor get() = barcodeErrorColorValue
    val barcodeIdleColor get() = barcodeIdleColorValue
    val barcodeSendingColor get() = barcodeSendingColorValue
    val barcodeSentColor get() = barcodeSentColorValue
    val barcodeUnavailableColor get() = barcodeUnavailableColorValue
    val titleGradientStartColor get() = titleGradientStartColorValue
    val titleGradientEndColor get() = titleGradientEndColorValue
    /**
     * The get-prefixed functions read the same kind of lazy fields as the properties, so repeated
     * calls perform at most one resource lookup per field.
     */
    fun getEnabledButtonTextColor() = enabledButtonTextColorValue
    fun getEnabledButtonBackgroundColor() = enabledButtonBackgroundColorValue
    fun getDisabledButtonTextColor() = disabledButtonTextColorValue
    fun getDisabledButtonBackgroundColor() = disabledButtonBackgroundColorValue
    fun getAccentColor() = accentColorValue
    fun getOverlayColor() = overlayColorValue
    /**
     * Connected and disconnected are separate resources, and each is cached on its own.
     */
    fun getConnectedColor() = connectedColorValue
    fun getDisconnectedColor() = disconnectedColorValue
    fun getAvailableColor() = availableColorValue
    fun getActiveColor() = activeColorValue
    /**
     * getDisabledColor below returns this same cached value, so disabled and unavailable controls
     * share one colour.
     */
    fun getUnavailableColor() = unavailableColorValue
    fun getErrorColor() = errorColorValue
    fun getReadOnlyColor() = readOnlyColorValue
    fun getSelectedColor() = selectedColorValue
    /**
     * getInactiveColor below returns textInactiveColorValue, the same cached colour as the
     * textInactiveColor property, rather than a field of its own.
     */
    fun getDefaultColor() = defaultColorValue
    /** A control the unit reports as not available. */
    fun getDisabledColor() = unavailableColorValue
    /** An available control that is switched off. */
    fun getInactiveColor() = textInactiveColorValue
}
