/*
 * Holds one instance of each activity-level helper so they can be passed around together as a
 * single object.
 */
package app.gallery

class ManagerRegistry(
        val permissionManager : PermissionManager,
        val credentialsManager : CredentialManager,
        val filePickerManager : FilePickerLauncher,
        val locationSettingsManager : LocationSettingsManager,
        val nfcManager : NfcManager,
        val dialogManager : MessageDialog,
        val bleRequestManager : BleRequestManager)
    {

}
