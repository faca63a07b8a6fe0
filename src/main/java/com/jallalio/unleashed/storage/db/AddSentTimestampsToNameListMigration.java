/*
 * Moves the schema from version 21 to 22 by adding a sent_timestamps column to NameList, with an
 * empty-string default for existing rows.
 */
package com.jallalio.unleashed.storage.db;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class AddSentTimestampsToNameListMigration extends Migration {
    public AddSentTimestampsToNameListMigration(){
        super(21, 22);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        database.execSQL("ALTER TABLE `NameList` ADD COLUMN `sent_timestamps` " +
                "TEXT NOT NULL DEFAULT ''");
    }
}
