/*
 * Reads and writes app settings in the default shared preferences, with int variants for named
 * private preference files. Every read goes through readOrDefault, so a key stored with another
 * type yields the caller's default instead of throwing. Writes go through the app.camera.settings
 * extension functions. Values written with putIntInFile live only in that file and are read back
 * with getIntFromFile.
 */
package app.gallery

import android.content.Context
import android.preference.PreferenceManager
import android.content.SharedPreferences
import app.camera.settings.putBooleanSetting
import app.camera.settings.putIntSetting
import app.camera.settings.putStringSetting
import app.camera.settings.removeSetting
import timber.log.Timber

class SharedPreferencesManager(private val context: Context) {
    private fun getDefaultPreferences(): SharedPreferences {
        return PreferenceManager.getDefaultSharedPreferences(context)
    }

    /**
     * MODE_PRIVATE restricts the named file to this app.
     */
    private fun getFilePreferences(filename:String): SharedPreferences {
        return context.getSharedPreferences(filename, Context.MODE_PRIVATE)
    }

    /**
     * For example, getInt on a key holding a String throws ClassCastException, and defaultValue
     * comes back. A null read also yields defaultValue through the trailing elvis.
     */
    private fun <T> readOrDefault(defaultValue:T,readfunction: () -> T): T {
        // A stored value of another type throws ClassCastException, so fall back to the default value
        return try{
            readfunction()
        }
        catch (e:ClassCastException) {
            Timber.e("SharedPreferencesManager: ClassCastException returns default Value: $e")
            null
        }?:defaultValue
    }


    fun getInt(settingName:String, defaultValue:Int):Int{
        return readOrDefault(defaultValue) {
            getDefaultPreferences().getInt(settingName, defaultValue)
        }
    }

    fun remove(settingName:String){
        getDefaultPreferences().removeSetting(settingName)
    }


    fun getIntFromFile(filename: String,settingName:String, defaultValue:Int):Int{
        return readOrDefault(defaultValue) {
            getFilePreferences(filename).getInt(settingName, defaultValue)
        }
    }

    /**
     * The platform getString result is nullable, so T is inferred as String? here; the second
     * elvis narrows the result to a non-null String.
     */
    fun getString(settingName: String,defaultValue:String):String {
        return readOrDefault(defaultValue) {
            getDefaultPreferences().getString(settingName, defaultValue)
        }?:defaultValue
    }

    fun getBoolean(settingName: String,defaultValue: Boolean):Boolean {
        return readOrDefault(defaultValue) {
            getDefaultPreferences().getBoolean(settingName, defaultValue)
        }
    }

    fun putInt(settingName:String,value:Int) {
        getDefaultPreferences().putIntSetting(settingName,value)
    }

    fun putString(settingName:String,settingValue:String)
    {
        getDefaultPreferences().putStringSetting(settingName,settingValue)
    }

    fun putIntInFile(filename:String,settingName:String,value:Int) {
        getFilePreferences(filename).putIntSetting(settingName,value)
    }

    fun putBoolean(settingName:String,value:Boolean) {
        getDefaultPreferences().putBooleanSetting(settingName, value)
    }

    companion object
}
