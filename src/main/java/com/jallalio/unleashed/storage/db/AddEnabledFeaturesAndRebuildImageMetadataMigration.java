/*
 * Moves the Room database from schema 20 to 21 by adding an enabledFeatures text column to
 * Unleasheds and rebuilding ImageMetadata so that its cameraSerial column becomes camera. The
 * rename is done by building _new_ImageMetadata, copying every row into it, dropping the old table
 * and renaming the copy, after which the unique id index is created again and the
 * Migration20To21Spec post-migration hook runs last.
 */
package com.jallalio.unleashed.storage.db;

import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class AddEnabledFeaturesAndRebuildImageMetadataMigration extends Migration {
    /**
     * Supplies the onPostMigrate step that migrate calls only after every schema change has been
     * made.
     */
    private final AutoMigrationSpec delegate = new AppDatabase.Migration20To21Spec();

    public AddEnabledFeaturesAndRebuildImageMetadataMigration(){
        super(20, 21);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        // Existing rows get the empty-string default, since SQLite refuses to add a NOT NULL
        // column unless it has a non-null default.
        database.execSQL("ALTER TABLE `Unleasheds` ADD COLUMN `enabledFeatures` TEXT NOT NULL DEFAULT ''");
        // The new table matches the old layout column for column, except that cameraSerial is now
        // named camera.
        database.execSQL(
                "CREATE TABLE IF NOT EXISTS `_new_ImageMetadata` (" +
                        "`objectId` INTEGER NOT NULL, " +
                        "`camera` TEXT NOT NULL, " +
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
        // The two column lists are paired by position, so the old cameraSerial value is written
        // into camera. Copying id keeps each row's key, and AUTOINCREMENT then continues past the
        // highest copied id.
        database.execSQL(
                "INSERT INTO `_new_ImageMetadata` (" +
                        "`originalFileName`," +
                        "`orientation`," +
                        "`linkedToPhoto`," +
                        "`timeStampMs`," +
                        "`supportedImageSizes`," +
                        "`isInSdCard`," +
                        "`payloadSize`," +
                        "`size`," +
                        "`width`," +
                        "`timeStampDays`," +
                        "`storageFileNames`," +
                        "`downloadedSizes`," +
                        "`id`," +
                        "`camera`," +
                        "`isVisibleInThumbnailMode`," +
                        "`imageType`," +
                        "`objectId`," +
                        "`fileType`," +
                        "`height`) " +
                        "SELECT " +
                        "`originalFileName`," +
                        "`orientation`," +
                        "`linkedToPhoto`," +
                        "`timeStampMs`," +
                        "`supportedImageSizes`," +
                        "`isInSdCard`," +
                        "`payloadSize`," +
                        "`size`," +
                        "`width`," +
                        "`timeStampDays`," +
                        "`storageFileNames`," +
                        "`downloadedSizes`," +
                        "`id`," +
                        "`cameraSerial`," +
                        "`isVisibleInThumbnailMode`," +
                        "`imageType`," +
                        "`objectId`," +
                        "`fileType`," +
                        "`height` FROM `ImageMetadata`"
        );
        // Dropping the old table also drops its index_ImageMetadata_id, which is why the index is
        // created again after the rename below.
        database.execSQL("DROP TABLE `ImageMetadata`");
        database.execSQL("ALTER TABLE `_new_ImageMetadata` RENAME TO `ImageMetadata`");
        database.execSQL(
                "CREATE UNIQUE INDEX IF NOT EXISTS " +
                        "`index_ImageMetadata_id` ON `ImageMetadata` (`id`)"
        );
        // Run the post-migration callback of this version step
        this.delegate.onPostMigrate(database);
    }
}
