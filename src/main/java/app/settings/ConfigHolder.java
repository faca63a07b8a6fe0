/*
 * Keeps the given settings together with the store looked up under the "common" name at
 * construction.
 */
package app.settings;

import config.Settings;

import stores.Store;
import stores.Stores;

public final class ConfigHolder {
    private final Settings settings ;
    private final Store commonStore ;

    public ConfigHolder(final Settings settings) {
        this.commonStore = Stores.get("common");
        this.settings = settings;
    }

}
