/*
 * Moves the schema from version 19 to 20 by creating the ImageMetadata table and a unique index on
 * its id. IF NOT EXISTS on both statements leaves a database that already has them unchanged
 * instead of failing.
 */
package com.jallalio.unleashed.storage.db;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class CreateImageMetadataTableMigration extends Migration {
    public CreateImageMetadataTableMigration(){
        super(19, 20);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        // Here the camera column is still named cameraSerial. The 20 to 21 step copies this table
        // by position into one that calls it camera, so the two column lists must stay in step.
        database.execSQL(
                "CREATE TABLE IF NOT EXISTS `ImageMetadata` (" +
                        "`objectId` INTEGER NOT NULL, " +
                        "`cameraSerial` TEXT NOT NULL, " +
                        "`payloadSize` INTEGER NOT NULL, " +
                        "`width` INTEGER NOT NULL, " +
                        "`height` INTEGER NOT NULL, " +
                        "`size` INTEGER NOT NULL, " +
                        "`timeStampDays` INTEGER NOT NULL, " +
                        "`timeStampMs` INTEGER NOT NULL, " +
                        "`imageType` INTEGER NOT NULL, " +
                        "`fileType` INTEGER NOT NULL, " +
                        "`orientation` INTEGER NOT NULL, " +
                        "`supportedImageSizes` TEXT NOT NULL, " +
                        "`downloadedSizes` TEXT NOT NULL, " +
                        "`originalFileName` TEXT NOT NULL, " +
                        "`storageFileNames` TEXT NOT NULL, " +
                        "`linkedToPhoto` INTEGER, " +
                        "`isInSdCard` INTEGER NOT NULL, " +
                        "`isVisibleInThumbnailMode` INTEGER NOT NULL, " +
                        "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)"
        );
        // The primary key already makes id unique, but this index carries the name
        // index_ImageMetadata_id, which the 20 to 21 step creates again after its rebuild.
        database.execSQL(
                "CREATE UNIQUE INDEX IF NOT EXISTS " +
                        "`index_ImageMetadata_id` ON `ImageMetadata` (`id`)"
        );
    }
}
