package com.jallalio.unleashed.storage.db;

import b4.i_2;

class CreateImageMetadataTableMigration extends y3.c_2 {
    public CreateImageMetadataTableMigration(){
        super(19, 20);
    }

    @Override
    public void a(i_2 database) {
        database.N(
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
        database.N(
                "CREATE UNIQUE INDEX IF NOT EXISTS " +
                        "`index_ImageMetadata_id` ON `ImageMetadata` (`id`)"
        );
    }
}
