/*
 * Moves the schema from version 17 to 18 by adding two nullable text columns, grouping_one_key and
 * grouping_two_key, to TagMapper; existing rows get NULL in both.
 */
package com.jallalio.unleashed.storage.db;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class AddGroupingKeysToTagMapperMigration extends Migration {
    public AddGroupingKeysToTagMapperMigration(){
        super(17, 18);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        database.execSQL("ALTER TABLE `TagMapper` ADD COLUMN `grouping_one_key` TEXT DEFAULT NULL");
        database.execSQL("ALTER TABLE `TagMapper` ADD COLUMN `grouping_two_key` TEXT DEFAULT NULL");
    }
}
