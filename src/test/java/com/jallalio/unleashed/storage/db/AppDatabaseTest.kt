/*
 * Runs under a plain Application, so App's own startup does not run, and the database comes from
 * AppModule.provideDatabase. Every opened database is kept in a field that @After closes. The
 * first test saves a Camera with every field set and reads it back through UnleashedLocalSource.
 * The second writes a version-16 file by hand with raw SQL, then lets provideDatabase open it and
 * migrate it, and checks how the old unit row and TagMapper row are mapped afterwards.
 */
package com.jallalio.unleashed.storage.db

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import app.di.AppModule
import app.storage.localsource.NameListMapperLocalSource
import app.storage.localsource.UnleashedLocalSource
import entity.AccessoryEntity
import entity.Camera
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppDatabaseTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * It is nullable, so close does nothing when a test fails before a database was opened.
     */
    private var database: AppDatabase? = null

    @After
    fun close() {
        database?.close()
    }

    @Test
    fun savedUnitIsReadBackThroughItsLocalSource() = runBlocking {
        // also stores the database at once, so @After closes it even when an assertion fails.
        val db = AppModule.provideDatabase(context).also { database = it }
        val units = UnleashedLocalSource(db.unleashedDao)
        // Every optional field differs from its default, so the round trip checks each column's
        // conversion. assertEquals compares through Camera's equals.
        val camera = Camera(
            "AA:BB:CC:DD:EE:01", "U1234", "Studio", autoConnect = true, enabled = true, model = "X-T5",
            firmware = "3.2.6", accessories = listOf(AccessoryEntity(2, 5, true, false, true, "Flash")),
            lastConnectionTime = 1_700_000_000_000, currentIndex = 3, features = listOf(1, 4),
        )

        units.save(camera)

        assertEquals(listOf(camera), units.loadAllUnleasheds())
    }

    @Test
    fun unitAndMapperStoredAtVersion16SurviveTheMigrationsTo22() = runBlocking {
        // The test relies on provideDatabase opening this same file name, and the parent folder is
        // created because it may not exist yet in a fresh test.
        val file = context.getDatabasePath("unleashed_database").apply { parentFile!!.mkdirs() }
        // use closes the raw SQLite handle before Room opens the same file.
        SQLiteDatabase.openOrCreateDatabase(file, null).use { old ->
            VERSION_16_SCHEMA.forEach(old::execSQL)
            // The values follow the column order. For example, isEntagged 0 and isActive 1 come
            // back as autoConnect false and enabled true, 'accessories:[]' as an empty list, and 5
            // and 6 as lastConnectionTime and currentIndex. features is expected empty.
            old.execSQL("INSERT INTO Unleasheds VALUES ('AA:BB:CC:DD:EE:02', 'U77', 'Old', 0, 1, 'X100', '1.0', 'accessories:[]', 5, 6)")
            // first_name 0 and last_name 1 are field indexes into the CSV raw_data 'First,Last',
            // where index 0 is First and index 1 is Last.
            old.execSQL("INSERT INTO TagMapper (project_id, first_name, last_name, raw_data, raw_data_type) VALUES (9, 0, 1, 'First,Last', 'CSV')")
            // Setting the version to 16 makes the opener run the migrations from 16 up to the
            // current version when provideDatabase opens this file.
            old.version = 16
        }

        val db = AppModule.provideDatabase(context).also { database = it }

        assertEquals(
            listOf(Camera("AA:BB:CC:DD:EE:02", "U77", "Old", false, true, "X100", "1.0", emptyList(), 5, 6, emptyList())),
            UnleashedLocalSource(db.unleashedDao).loadAllUnleasheds(),
        )
        // The !! fails the test if the mapper row for project 9 was lost in migration.
        val mapper = NameListMapperLocalSource(db.tagMapperDao).getFromId(9)!!
        // The version-16 TagMapper has no delimiter column, so this ',' comes from the migration
        // path.
        assertEquals(',', mapper.delimiter)
        assertEquals(0 to 1, mapper.firstNameIndex to mapper.lastNameIndex)
    }

    private companion object {
        /** The tables as version 16 left them (migrations 13→14, 7→8, 10→11, 14→15, 15→16). */
        val VERSION_16_SCHEMA = listOf(
            "CREATE TABLE `Unleasheds` (`address` TEXT NOT NULL, `serialNumber` TEXT NOT NULL, `name` TEXT, `isEntagged` INTEGER NOT NULL, `isActive` INTEGER NOT NULL, `model` TEXT, `firmwareVersion` TEXT, `accessories` TEXT NOT NULL, `shutterOpenTimestamp` INTEGER NOT NULL, `longExposureDuration` INTEGER NOT NULL, PRIMARY KEY(`address`))",
            "CREATE UNIQUE INDEX `index_Unleasheds_address` ON `Unleasheds` (`address`)",
            "CREATE TABLE `Thumbnails` (`id` INTEGER NOT NULL, `originalImageWidth` INTEGER NOT NULL, `originalImageHeight` INTEGER NOT NULL, `sizeInBytes` INTEGER NOT NULL, `fileType` INTEGER NOT NULL, `orientation` INTEGER NOT NULL, `serialNumber` TEXT, `macAddress` TEXT, `timeStampDays` INTEGER NOT NULL DEFAULT 0, `timeStampMs` INTEGER NOT NULL DEFAULT 0, `imageType` INTEGER NOT NULL DEFAULT 1, PRIMARY KEY(`id`))",
            "CREATE UNIQUE INDEX `index_Thumbnails_id` ON `Thumbnails` (`id`)",
            "CREATE TABLE `Intervals` (`unleashedAddress` TEXT NOT NULL, `interval` INTEGER NOT NULL, `total_shot` INTEGER NOT NULL, `first_shot_day` INTEGER NOT NULL, `first_shot_time` INTEGER NOT NULL, `remaining_shot` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`unleashedAddress`))",
            "CREATE UNIQUE INDEX `index_Intervals_unleashedAddress` ON `Intervals` (`unleashedAddress`)",
            "CREATE TABLE `NameList` (`id` INTEGER NOT NULL, `project_id` INTEGER NOT NULL, `first_name` TEXT NOT NULL, `last_name` TEXT, `grouping_one` TEXT, `grouping_two` TEXT, `is_done` INTEGER NOT NULL, `code` TEXT, `raw_data` TEXT, `uri` TEXT, `api_sync_flag` TEXT, `tag_subject_id` TEXT, `tag_password_id` TEXT, PRIMARY KEY (`id`))",
            "CREATE UNIQUE INDEX `index_NameList_id` ON `NameList` (`id`)",
            "CREATE TABLE `NameListProjects` (`id` INTEGER NOT NULL, `project_source` TEXT NOT NULL, `external_project_id` TEXT NOT NULL, `title` TEXT NOT NULL, `sync_flag` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY (`id`))",
            "CREATE UNIQUE INDEX `index_NameListProjects_id` ON `NameListProjects` (`id`)",
            "CREATE TABLE `TagMapper` (`project_id` INTEGER NOT NULL, `first_name` INTEGER, `last_name` INTEGER, `grouping_one` INTEGER, `grouping_two` INTEGER, `barcode` INTEGER, `raw_data` TEXT, `raw_data_type` TEXT NOT NULL DEFAULT '', PRIMARY KEY (`project_id`))",
            "CREATE UNIQUE INDEX `index_TagMapper_projectId` ON `TagMapper` (`project_id`)",
        )
    }
}
