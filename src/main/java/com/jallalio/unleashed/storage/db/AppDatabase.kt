package com.jallalio.unleashed.storage.db

import androidx.room.RoomDatabase
import androidx.room.migration.AutoMigrationSpec
import app.dao.CameraDao
import app.dao.ImageMetadataDao
import app.dao.IntervalDao
import app.dao.NameListDao
import app.dao.ProjectDao
import app.dao.TagMapperDao

/**
 * The app's Room database, schema version 22; AppDatabase_Impl is its hand-written implementation.
 * Versions 17→18 and 19→22 are auto-migrations returned by the implementation; 4→17 and 18→19
 * (package migrations) must be added to the builder.
 */
abstract class AppDatabase : RoomDatabase() {
    /** The saved units, table Unleasheds. */
    abstract val unleashedDao: CameraDao

    abstract val imageMetadataDao: ImageMetadataDao

    abstract val intervalDao: IntervalDao

    abstract val nameListDao: NameListDao

    abstract val projectDao: ProjectDao

    abstract val tagMapperDao: TagMapperDao

    /**
     * Spec of the 20→21 auto-migration, which renames ImageMetadata.cameraSerial to camera; no
     * work after the migration.
     */
    class Migration20To21Spec : AutoMigrationSpec
}
