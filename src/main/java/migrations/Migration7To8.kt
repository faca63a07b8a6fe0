/*
 * Rebuilds Thumbnails to rename some columns, then adds three new columns. Rows are copied into
 * Thumbnails_new, the old table is dropped, the copy is renamed and its id index is recreated. The
 * ALTER statements run only after the rename, so they land on the final table.
 */
package migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration7To8 : Migration(7, 8) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("CREATE TABLE IF NOT EXISTS `Thumbnails_new` (`id` INTEGER NOT NULL, `originalImageWidth` INTEGER NOT NULL, `originalImageHeight` INTEGER NOT NULL, `sizeInBytes` INTEGER NOT NULL, `fileType` INTEGER NOT NULL, `orientation` INTEGER NOT NULL, `serialNumber` TEXT, `macAddress` TEXT, PRIMARY KEY(`id`))")
        // The two column lists pair by position: mediaType fills fileType, height fills
        // originalImageHeight and width fills originalImageWidth. Columns of the old Thumbnails
        // that are not listed are not copied.
        database.execSQL("INSERT INTO Thumbnails_new (" +
                "id, " +
                "sizeInBytes, " +
                "fileType, " +
                "originalImageHeight, " +
                "originalImageWidth, " +
                "orientation, " +
                "serialNumber, " +
                "macAddress) " +
                "SELECT " +
                "id, " +
                "sizeInBytes, " +
                "mediaType, " +
                "height, " +
                "width, " +
                "orientation, " +
                "serialNumber, " +
                "macAddress " +
                "FROM Thumbnails")
        database.execSQL("DROP TABLE Thumbnails")
        database.execSQL("ALTER TABLE Thumbnails_new RENAME TO Thumbnails")
        database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_Thumbnails_id` ON `Thumbnails` (`id`)")
        // Each existing row gets the default: 0 for both time stamp columns and 1 for imageType.
        database.execSQL("ALTER TABLE Thumbnails ADD COLUMN timeStampDays INTEGER NOT NULL DEFAULT 0")
        database.execSQL("ALTER TABLE Thumbnails  ADD COLUMN timeStampMs INTEGER NOT NULL DEFAULT 0")
        database.execSQL("ALTER TABLE Thumbnails  ADD COLUMN imageType INTEGER NOT NULL DEFAULT 1")
    }
}
