/*
 * Rebuilds Unleasheds so that accessories becomes NOT NULL, since SQLite cannot add that
 * constraint to an existing column with ALTER TABLE. The steps run in a fixed order: create
 * _new_Unleasheds, replace NULL accessories in the old table, copy every row across, drop the old
 * table, rename the new one and recreate the address index.
 */
package migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration13To14 : Migration(13, 14) {

    override fun migrate(database: SupportSQLiteDatabase) {
        // The UPDATE below must run before the copy, because a row still holding NULL accessories
        // would break the NOT NULL constraint here and fail the INSERT. The copy names its
        // columns, so the column order in this definition need not match the old table.
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS `_new_Unleasheds` (`address` TEXT NOT NULL, " +
                    "`serialNumber` TEXT NOT NULL, " +
                    "`name` TEXT, " +
                    "`isEntagged` INTEGER NOT NULL, " +
                    "`isActive` INTEGER NOT NULL, " +
                    "`model` TEXT, " +
                    "`firmwareVersion` TEXT, " +
                    "`accessories` TEXT NOT NULL, " + // TEXT NOT NULL instead of TEXT
                    "`shutterOpenTimestamp` INTEGER NOT NULL, " +
                    "`longExposureDuration` INTEGER NOT NULL, PRIMARY KEY(`address`))"
        )
        // Correction of inconsistency in table constraints with NULL data
        database.execSQL("UPDATE `Unleasheds` SET accessories = 'accessories:[]' WHERE accessories IS NULL")
        // Copy data to the new table
        database.execSQL("INSERT INTO `_new_Unleasheds` (`longExposureDuration`,`address`,`serialNumber`,`accessories`,`shutterOpenTimestamp`,`name`,`isEntagged`,`model`,`isActive`,`firmwareVersion`) SELECT `longExposureDuration`,`address`,`serialNumber`,`accessories`,`shutterOpenTimestamp`,`name`,`isEntagged`,`model`,`isActive`,`firmwareVersion` FROM `Unleasheds`")
        // Drop old table
        database.execSQL("DROP TABLE `Unleasheds`")
        // Change name of new table
        database.execSQL("ALTER TABLE `_new_Unleasheds` RENAME TO `Unleasheds`")
        // Create required indexies
        database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_Unleasheds_address` ON `Unleasheds` (`address`)")
    }
}
