package app.tags;

public final class AddTagViewModelName {
    public static String getClassName() {
        // Fully qualified view-model class name that AddTagViewModelKey.getKey() returns.
        return "com.jallalio.unleashed.presentation.ui.fragments.subFragments.barcodeNameList.modifyTag.tagAdd.AddTagViewModel";
    }
}
