/*
 * Binds the views of the fragment_camera_information layout into typed fields, so a caller gets
 * either a fully bound object or an exception. The inflate and bind entry points both end in the
 * private constructor, which finds each view under the LinearLayout root with require. Grouped
 * views are wrapped in static nested holders. Each holder's constructor runs its own require
 * lookups under its container view, so those IDs are searched only inside that container. The
 * project list holder builds the import holder the same way, which gives three levels of nesting.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jallalio.unleashed.R;
import com.jallalio.unleashed.presentation.ui.customViews.CameraInfoView;
import com.jallalio.unleashed.presentation.ui.customViews.ProjectRowView;

import app.ui.binding.MultipleTriggerLayoutBinding;

/**
 * ViewBinding for {@code fragment_camera_information.xml}, the name-list screen (27). The groups
 * of the layout (feature introduction, barcode append icon, project list and its import options,
 * trigger bar) are bound as nested bindings rooted at their container view.
 */
public final class FragmentCameraInformationBindingImpl implements ViewBinding {

    /**
     * Returned by getRoot. bind casts the incoming view to LinearLayout, so a layout with another
     * root type fails before any lookup runs.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final CameraInfoView cameraInfoView;

    @NonNull
    public final TextView modeTitleTextview;

    @NonNull
    public final ComposeView infoMessageCompose;

    @NonNull
    public final FrameLayout savedBarcodeContainer;

    @NonNull
    public final ComposeView savedBarcodeList;

    @NonNull
    public final TextView deleteBarcodeIcon;

    /**
     * This is a holder, not a view; the ConstraintLayout it wraps is its own
     * barcodeAppendIconLayout field.
     */
    @NonNull
    public final BarcodeAppendIconLayoutBinding barcodeAppendIconLayout;

    @NonNull
    public final FeatureIntroductionLayerBinding featureIntroductionLayer;

    @NonNull
    public final Button featureBlockedLearnMoreButton;

    @NonNull
    public final TextView featureBlockAlternativeActionText;

    @NonNull
    public final ProjectListLayoutBinding projectListLayout;

    /**
     * Built through MultipleTriggerLayoutBinding.bind on the trigger_layout container, while the
     * other groups use the nested holder constructors of this class.
     */
    @NonNull
    public final MultipleTriggerLayoutBinding triggerLayout;

    /**
     * Private, so instances come only from bind. Each require throws on the first missing ID in
     * field order, so a partly bound object is never returned. The widget type is checked by the
     * implicit cast at each assignment. For example, if camera_info_view were a plain View, the
     * assignment on the next line would throw ClassCastException.
     */
    private FragmentCameraInformationBindingImpl(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        this.cameraInfoView = require(rootView, R.id.camera_info_view);
        this.modeTitleTextview = require(rootView, R.id.mode_title_textview);
        this.infoMessageCompose = require(rootView, R.id.info_message_compose);
        this.savedBarcodeContainer = require(rootView, R.id.saved_barcode_container);
        this.savedBarcodeList = require(rootView, R.id.saved_barcode_list);
        this.deleteBarcodeIcon = require(rootView, R.id.delete_barcode_icon);
        // The container found by this ID must be a ConstraintLayout, because the holder
        // constructor takes one. The holder's own lookups then search only below that container.
        this.barcodeAppendIconLayout = new BarcodeAppendIconLayoutBinding(
                require(rootView, R.id.barcode_append_icon_layout));
        this.featureIntroductionLayer = new FeatureIntroductionLayerBinding(
                require(rootView, R.id.feature_introduction_layer));
        this.featureBlockedLearnMoreButton = require(rootView, R.id.feature_blocked_learn_more_button);
        this.featureBlockAlternativeActionText = require(rootView, R.id.feature_block_alternative_action_text);
        this.projectListLayout = new ProjectListLayoutBinding(require(rootView, R.id.project_list_layout));
        // Unlike the holders above, this group is bound by a static bind call on a binding class
        // outside this file.
        this.triggerLayout = MultipleTriggerLayoutBinding.bind(require(rootView, R.id.trigger_layout));
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Looks for id among the descendants of view through ViewBindings.findChildViewById. A null
     * result becomes a NullPointerException whose message names the resource, for example "Missing
     * required view with ID: <package>:id/camera_info_view". T is inferred from the caller's
     * assignment, so a wrong widget type fails at the caller, not here.
     */
    @NonNull
    private static <T extends View> T require(@NonNull View view, int id) {
        T found = ViewBindings.findChildViewById(view, id);
        if (found == null) {
            throw new NullPointerException(
                    "Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }
        return found;
    }

    /**
     * Inflates with attachToRoot false so the root takes layout params from parent without being
     * added to it. The root is then added only when attachToParent is true and parent is non-null;
     * with a null parent the flag has no effect. The resulting tree is bound through bind like any
     * other view.
     */
    @NonNull
    public static FragmentCameraInformationBindingImpl inflate(@NonNull LayoutInflater inflater,
                                                               @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_camera_information, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Takes any view, so a root that is not a LinearLayout throws ClassCastException here. A tree
     * from another layout instead throws NullPointerException from the first require that misses.
     */
    @NonNull
    public static FragmentCameraInformationBindingImpl bind(@NonNull View rootView) {
        return new FragmentCameraInformationBindingImpl((LinearLayout) rootView);
    }

    /** The icon shown while a barcode is appended, with its countdown. */
    public static final class BarcodeAppendIconLayoutBinding {
        @NonNull
        public final ConstraintLayout barcodeAppendIconLayout;
        @NonNull
        public final TextView barcodeAppendCenterIcon;
        @NonNull
        public final ProgressBar barcodeCountdownProgressbar;

        /**
         * Called from the outer constructor. Both lookups run below root, so views with these IDs
         * outside the container are not found.
         */
        BarcodeAppendIconLayoutBinding(@NonNull ConstraintLayout root) {
            this.barcodeAppendIconLayout = root;
            this.barcodeAppendCenterIcon = require(root, R.id.barcode_append_center_icon);
            this.barcodeCountdownProgressbar = require(root, R.id.barcode_countdown_progressbar);
        }
    }

    /** The layer that introduces the feature on its first launches. */
    public static final class FeatureIntroductionLayerBinding {
        @NonNull
        public final ConstraintLayout root;
        @NonNull
        public final ImageView actionGraphic;
        @NonNull
        public final TextView closeButton;
        @NonNull
        public final TextView featureTitle;
        @NonNull
        public final Button featureLearnMoreButton;

        /**
         * Four lookups, each under the introduction layer's ConstraintLayout, and each one throws
         * when its ID is missing there.
         */
        FeatureIntroductionLayerBinding(@NonNull ConstraintLayout root) {
            this.root = root;
            this.actionGraphic = require(root, R.id.action_graphic);
            this.closeButton = require(root, R.id.close_button);
            this.featureTitle = require(root, R.id.feature_title);
            this.featureLearnMoreButton = require(root, R.id.feature_learn_more_button);
        }
    }

    /** The two import choices: from a file and from the photo-service account. */
    public static final class ProjectImportLayoutBinding {
        @NonNull
        public final LinearLayout projectImportLayout;
        @NonNull
        public final ProjectRowView importFromFileButton;
        @NonNull
        public final ProjectRowView importFromAccountButton;

        /**
         * Both import rows must be ProjectRowView instances below root; otherwise the cast at the
         * assignment fails.
         */
        ProjectImportLayoutBinding(@NonNull LinearLayout root) {
            this.projectImportLayout = root;
            this.importFromFileButton = require(root, R.id.import_from_file_button);
            this.importFromAccountButton = require(root, R.id.import_from_account_button);
        }
    }

    /** The project browser: header icons, search, list, edit-mode controls and sub-screen frame. */
    public static final class ProjectListLayoutBinding {
        @NonNull
        public final LinearLayout projectListLayoutRoot;
        @NonNull
        public final TextView projectsTitle;
        @NonNull
        public final TextView backIcon;
        @NonNull
        public final TextView addProjectIcon;
        @NonNull
        public final TextView logOutIcon;
        @NonNull
        public final TextView editIcon;
        @NonNull
        public final TextView searchIcon;
        @NonNull
        public final TextView sortByMenuIcon;
        @NonNull
        public final TextView shareProjectMenuIcon;
        @NonNull
        public final EditText searchEdittext;
        @NonNull
        public final TextView searchCancelText;
        /**
         * editModeSelectAll and selectAll use separate IDs, and both must exist below the project
         * list root.
         */
        @NonNull
        public final TextView editModeSelectAll;
        @NonNull
        public final TextView editModeAddTag;
        @NonNull
        public final TextView editModeDone;
        @NonNull
        public final TextView browseProjectExplanation;
        @NonNull
        public final ProjectImportLayoutBinding projectImportLayout;
        @NonNull
        public final RecyclerView projectList;
        @NonNull
        public final FrameLayout subFragmentFrame;
        @NonNull
        public final LinearLayout bottomEditMenu;
        @NonNull
        public final TextView selectionActionOne;
        @NonNull
        public final TextView selectionActionTwo;
        @NonNull
        public final TextView selectionActionThree;
        @NonNull
        public final TextView selectAll;

        /**
         * Every lookup here is scoped to the project list container, and a single missing ID
         * aborts binding of the whole screen.
         */
        ProjectListLayoutBinding(@NonNull LinearLayout root) {
            this.projectListLayoutRoot = root;
            this.projectsTitle = require(root, R.id.projects_title);
            this.backIcon = require(root, R.id.back_icon);
            this.addProjectIcon = require(root, R.id.add_project_icon);
            this.logOutIcon = require(root, R.id.log_out_icon);
            this.editIcon = require(root, R.id.edit_icon);
            this.searchIcon = require(root, R.id.search_icon);
            this.sortByMenuIcon = require(root, R.id.sort_by_menu_icon);
            this.shareProjectMenuIcon = require(root, R.id.share_project_menu_icon);
            this.searchEdittext = require(root, R.id.search_edittext);
            this.searchCancelText = require(root, R.id.search_cancel_text);
            this.editModeSelectAll = require(root, R.id.edit_mode_select_all);
            this.editModeAddTag = require(root, R.id.edit_mode_add_tag);
            this.editModeDone = require(root, R.id.edit_mode_done);
            this.browseProjectExplanation = require(root, R.id.browse_project_explanation);
            // The import container is found below the project list root, and its two buttons are
            // then searched only inside that container.
            this.projectImportLayout = new ProjectImportLayoutBinding(require(root, R.id.project_import_layout));
            this.projectList = require(root, R.id.project_list);
            this.subFragmentFrame = require(root, R.id.sub_fragment_frame);
            this.bottomEditMenu = require(root, R.id.bottom_edit_menu);
            this.selectionActionOne = require(root, R.id.selection_action_one);
            this.selectionActionTwo = require(root, R.id.selection_action_two);
            this.selectionActionThree = require(root, R.id.selection_action_three);
            this.selectAll = require(root, R.id.select_all);
        }
    }
}
