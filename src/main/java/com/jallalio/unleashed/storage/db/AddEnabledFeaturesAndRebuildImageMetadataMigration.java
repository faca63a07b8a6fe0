package com.jallalio.unleashed.storage.db;

import b4.i_2;

class AddEnabledFeaturesAndRebuildImageMetadataMigration extends y3.c_2 {
    private final y3.b_2 delegate = new AppDatabase.Migration20To21Spec();

    public AddEnabledFeaturesAndRebuildImageMetadataMigration(){
        super(20, 21);
    }

    @Override
    public void a(i_2 database) {
        database.N("ALTER TABLE `Unleasheds` ADD COLUMN `enabledFeatures` TEXT NOT NULL DEFAULT ''");
        database.N(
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
        database.N(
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
        database.N("DROP TABLE `ImageMetadata`");
        database.N("ALTER TABLE `_new_ImageMetadata` RENAME TO `ImageMetadata`");
        database.N(
                "CREATE UNIQUE INDEX IF NOT EXISTS " +
                        "`index_ImageMetadata_id` ON `ImageMetadata` (`id`)"
        );
        // Run the post-migration callback of this version step
        this.delegate.a(database);
    }
}
