/*
 * Room database implementation over seven SQLite tables: Unleasheds, Thumbnails, Intervals,
 * NameList, NameListProjects, TagMapper and ImageMetadata. createOpenHelper installs a callback
 * that creates the schema on a fresh file, drops it on destructive migration, and checks each
 * table against the expected layout after the database opens or migrates. Once opened, the
 * callback stores the database handle and starts the invalidation tracker, which watches the same
 * table list that createInvalidationTracker names. The DAO getters each build one DAO
 * implementation on first call and share it afterwards, passing this database in as its owner.
 * clearAllTables, the auto-migration list and the type-converter map are read by the Room runtime
 * through the AppDatabase base.
 */
package com.jallalio.unleashed.storage.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.dao.CameraDao;
import app.dao.CameraDaoImpl;
import app.dao.ConverterProvider;
import app.dao.EmptyConverters;
import app.dao.ImageMetadataDao;
import app.dao.ImageMetadataDaoImpl;
import app.dao.IntervalDao;
import app.dao.IntervalDaoImpl;
import app.dao.NameListDao;
import app.dao.NameListDaoImpl;
import app.dao.ProjectDao;
import app.dao.ProjectDaoImpl;
import app.dao.TagMapperDao;
import app.dao.TagMapperDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each DAO getter caches its instance in a volatile field with double-checked locking, so every
 * caller on every thread receives the same DAO object for the life of this database.
 */
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Null until getImageMetadataDao first runs. The volatile write lets the lock-free read in the
   * getter see a fully constructed object.
   */
  private volatile ImageMetadataDao imageMetadataDao;

  private volatile ProjectDao projectDao;

  private volatile NameListDao nameListDao;

  private volatile TagMapperDao tagMapperDao;

  private volatile IntervalDao intervalDao;

  /**
   * Holds the CameraDao behind getUnleashedDao. The field name differs from its type, so search
   * for the type when tracing uses.
   */
  private volatile CameraDao unleashedDao;

  @Override
  public CameraDao getUnleashedDao() {
    if (unleashedDao != null) {
      return unleashedDao;
    } else {
      synchronized(this) {
        // The field is checked again under the lock because another thread may have created the
        // DAO between the unlocked read and acquiring the monitor. Without this check a second
        // CameraDaoImpl could replace one that callers already hold.
        if(unleashedDao == null) {
          unleashedDao = new CameraDaoImpl(this);
        }
        return unleashedDao;
      }
    }
  }

  @Override
  public ProjectDao getProjectDao() {
    if (projectDao != null) {
      return projectDao;
    } else {
      synchronized(this) {
        if(projectDao == null) {
          projectDao = new ProjectDaoImpl(this);
        }
        return projectDao;
      }
    }
  }

  @Override
  public NameListDao getNameListDao() {
    if (nameListDao != null) {
      return nameListDao;
    } else {
      synchronized(this) {
        if(nameListDao == null) {
          nameListDao = new NameListDaoImpl(this);
        }
        return nameListDao;
      }
    }
  }

  @Override
  public IntervalDao getIntervalDao() {
    if (intervalDao != null) {
      return intervalDao;
    } else {
      synchronized(this) {
        if(intervalDao == null) {
          intervalDao = new IntervalDaoImpl(this);
        }
        return intervalDao;
      }
    }
  }

  @Override
  public TagMapperDao getTagMapperDao() {
    if (tagMapperDao != null) {
      return tagMapperDao;
    } else {
      synchronized(this) {
        if(tagMapperDao == null) {
          tagMapperDao = new TagMapperDaoImpl(this);
        }
        return tagMapperDao;
      }
    }
  }

  @Override
  public ImageMetadataDao getImageMetadataDao() {
    if (imageMetadataDao != null) {
      return imageMetadataDao;
    } else {
      synchronized(this) {
        if(imageMetadataDao == null) {
          imageMetadataDao = new ImageMetadataDaoImpl(this);
        }
        return imageMetadataDao;
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> viewTables = new HashMap<String, Set<String>>(0);
    // The table names must match the CREATE TABLE names exactly. A table left out here would not
    // notify observers of writes made to it.
    return new InvalidationTracker(this, shadowTablesMap, viewTables, "Unleasheds","Thumbnails","Intervals","NameList","NameListProjects","TagMapper","ImageMetadata");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate carries schema version 22. RoomOpenHelper compares the identity hash stored in
    // room_master_table with the two hash strings passed after the delegate. When neither matches
    // and no migration path applies, it fails the open or falls back to destructive recreation,
    // depending on the configuration.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(22) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // enabledFeatures is NOT NULL with DEFAULT ''. SQLite accepts adding a NOT NULL column to
        // an existing table only when it has a non-null default, and onValidateSchema expects this
        // exact default text.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Unleasheds` (`address` TEXT NOT NULL, `serialNumber` TEXT NOT NULL, `name` TEXT, `isEntagged` INTEGER NOT NULL, `isActive` INTEGER NOT NULL, `model` TEXT, `firmwareVersion` TEXT, `accessories` TEXT NOT NULL, `shutterOpenTimestamp` INTEGER NOT NULL, `longExposureDuration` INTEGER NOT NULL, `enabledFeatures` TEXT NOT NULL DEFAULT '', PRIMARY KEY(`address`))");
        // Each table gets a unique index on its key column or columns. The index names and columns
        // here must match the TableInfo.Index entries in onValidateSchema, or validation reports a
        // mismatch.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_Unleasheds_address` ON `Unleasheds` (`address`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `Thumbnails` (`id` INTEGER NOT NULL, `originalImageWidth` INTEGER NOT NULL, `originalImageHeight` INTEGER NOT NULL, `sizeInBytes` INTEGER NOT NULL, `timeStampDays` INTEGER NOT NULL, `timeStampMs` INTEGER NOT NULL, `imageType` INTEGER NOT NULL, `fileType` INTEGER NOT NULL, `orientation` INTEGER NOT NULL, `serialNumber` TEXT, `macAddress` TEXT, PRIMARY KEY(`id`))");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_Thumbnails_id` ON `Thumbnails` (`id`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `Intervals` (`unleashedAddress` TEXT NOT NULL, `interval` INTEGER NOT NULL, `remaining_shot` INTEGER NOT NULL, `total_shot` INTEGER NOT NULL, `first_shot_day` INTEGER NOT NULL, `first_shot_time` INTEGER NOT NULL, PRIMARY KEY(`unleashedAddress`))");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_Intervals_unleashedAddress` ON `Intervals` (`unleashedAddress`)");
        // id is declared last with AUTOINCREMENT, so SQLite never reuses the id of a deleted row
        // in this table. sent_timestamps carries the same empty-string default rule as
        // enabledFeatures.
        db.execSQL("CREATE TABLE IF NOT EXISTS `NameList` (`project_id` INTEGER NOT NULL, `first_name` TEXT NOT NULL, `last_name` TEXT, `grouping_one` TEXT, `grouping_two` TEXT, `is_done` INTEGER NOT NULL, `code` TEXT, `sent_timestamps` TEXT NOT NULL DEFAULT '', `raw_data` TEXT, `uri` TEXT, `tag_password_id` TEXT, `tag_subject_id` TEXT, `api_sync_flag` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_NameList_id` ON `NameList` (`id`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `NameListProjects` (`project_source` TEXT NOT NULL, `external_project_id` TEXT NOT NULL, `title` TEXT NOT NULL, `sync_interval` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_NameListProjects_id` ON `NameListProjects` (`id`)");
        // In TagMapper the first_name, last_name, grouping and barcode columns are INTEGER, unlike
        // the TEXT columns of the same names in NameList. project_id is the primary key, so each
        // project has at most one row.
        db.execSQL("CREATE TABLE IF NOT EXISTS `TagMapper` (`project_id` INTEGER NOT NULL, `first_name` INTEGER, `last_name` INTEGER, `grouping_one` INTEGER, `grouping_two` INTEGER, `grouping_one_key` TEXT, `grouping_two_key` TEXT, `barcode` INTEGER, `raw_data` TEXT, `raw_data_type` TEXT NOT NULL, `delimiter` INTEGER NOT NULL, PRIMARY KEY(`project_id`))");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_TagMapper_project_id` ON `TagMapper` (`project_id`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `ImageMetadata` (`objectId` INTEGER NOT NULL, `camera` TEXT NOT NULL, `payloadSize` INTEGER NOT NULL, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `size` INTEGER NOT NULL, `timeStampDays` INTEGER NOT NULL, `timeStampMs` INTEGER NOT NULL, `imageType` INTEGER NOT NULL, `fileType` INTEGER NOT NULL, `orientation` INTEGER NOT NULL, `supportedImageSizes` TEXT NOT NULL, `downloadedSizes` TEXT NOT NULL, `originalFileName` TEXT NOT NULL, `storageFileNames` TEXT NOT NULL, `linkedToPhoto` INTEGER, `isInSdCard` INTEGER NOT NULL, `isVisibleInThumbnailMode` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_ImageMetadata_id` ON `ImageMetadata` (`id`)");
        // room_master_table holds the identity hash of this schema. The open helper reads it on
        // later opens to detect a schema change that has no matching version bump.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id keeps exactly one hash row, however often this runs.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b53888d37a3feda2d529847f0d21763d')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `Unleasheds`");
        db.execSQL("DROP TABLE IF EXISTS `Thumbnails`");
        db.execSQL("DROP TABLE IF EXISTS `Intervals`");
        db.execSQL("DROP TABLE IF EXISTS `NameList`");
        db.execSQL("DROP TABLE IF EXISTS `NameListProjects`");
        db.execSQL("DROP TABLE IF EXISTS `TagMapper`");
        db.execSQL("DROP TABLE IF EXISTS `ImageMetadata`");
        // mCallbacks is null when the builder registered no callbacks, hence the guard. Each
        // registered callback is told about the destructive migration in registration order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        mDatabase = db;
        // Sets up the tracker's bookkeeping on this connection so later writes to the seven tables
        // can be reported to observers.
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsUnleasheds = new HashMap<String, TableInfo.Column>(11);
        // The fourth argument is the column's position in the primary key. A value of 1 marks
        // address as the single key column, and 0 marks a column that is not part of the key.
        _columnsUnleasheds.put("address", new TableInfo.Column("address", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUnleasheds.put("serialNumber", new TableInfo.Column("serialNumber", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUnleasheds.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUnleasheds.put("isEntagged", new TableInfo.Column("isEntagged", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUnleasheds.put("isActive", new TableInfo.Column("isActive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUnleasheds.put("model", new TableInfo.Column("model", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUnleasheds.put("firmwareVersion", new TableInfo.Column("firmwareVersion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUnleasheds.put("accessories", new TableInfo.Column("accessories", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUnleasheds.put("shutterOpenTimestamp", new TableInfo.Column("shutterOpenTimestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUnleasheds.put("longExposureDuration", new TableInfo.Column("longExposureDuration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The default "''" is the SQL text of the default and must equal the DDL's DEFAULT ''. For
        // example, a file where this column was added with no default reads back null here, equals
        // fails, and the open reports Unleasheds as mismatched.
        _columnsUnleasheds.put("enabledFeatures", new TableInfo.Column("enabledFeatures", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        // An empty foreign-key set means the live table must declare none either. A foreign key
        // added outside this schema would fail validation.
        final HashSet<TableInfo.ForeignKey> _foreignKeysUnleasheds = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUnleasheds = new HashSet<TableInfo.Index>(1);
        _indicesUnleasheds.add(new TableInfo.Index("index_Unleasheds_address", true, Arrays.asList("address"), Arrays.asList("ASC")));
        final TableInfo _infoUnleasheds = new TableInfo("Unleasheds", _columnsUnleasheds, _foreignKeysUnleasheds, _indicesUnleasheds);
        // TableInfo.read queries the open file for columns, foreign keys and indices. Comparing
        // with equals covers all three, so a renamed index alone also counts as a mismatch.
        final TableInfo _existingUnleasheds = TableInfo.read(db, "Unleasheds");
        if (! _infoUnleasheds.equals(_existingUnleasheds)) {
          // The message prints both TableInfo objects in full, which is usually enough to spot the
          // single differing column or index after a failed migration.
          return new RoomOpenHelper.ValidationResult(false, "Unleasheds(com.jallalio.unleashed.storage.db.entity.UnleashedEntity).\n"
                  + " Expected:\n" + _infoUnleasheds + "\n"
                  + " Found:\n" + _existingUnleasheds);
        }
        final HashMap<String, TableInfo.Column> _columnsThumbnails = new HashMap<String, TableInfo.Column>(11);
        _columnsThumbnails.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThumbnails.put("originalImageWidth", new TableInfo.Column("originalImageWidth", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThumbnails.put("originalImageHeight", new TableInfo.Column("originalImageHeight", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThumbnails.put("sizeInBytes", new TableInfo.Column("sizeInBytes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThumbnails.put("timeStampDays", new TableInfo.Column("timeStampDays", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThumbnails.put("timeStampMs", new TableInfo.Column("timeStampMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThumbnails.put("imageType", new TableInfo.Column("imageType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThumbnails.put("fileType", new TableInfo.Column("fileType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThumbnails.put("orientation", new TableInfo.Column("orientation", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThumbnails.put("serialNumber", new TableInfo.Column("serialNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThumbnails.put("macAddress", new TableInfo.Column("macAddress", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysThumbnails = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesThumbnails = new HashSet<TableInfo.Index>(1);
        // The expected index is unique, on id, ascending. It must agree with the CREATE UNIQUE
        // INDEX statement for Thumbnails in createAllTables.
        _indicesThumbnails.add(new TableInfo.Index("index_Thumbnails_id", true, Arrays.asList("id"), Arrays.asList("ASC")));
        final TableInfo _infoThumbnails = new TableInfo("Thumbnails", _columnsThumbnails, _foreignKeysThumbnails, _indicesThumbnails);
        final TableInfo _existingThumbnails = TableInfo.read(db, "Thumbnails");
        if (! _infoThumbnails.equals(_existingThumbnails)) {
          return new RoomOpenHelper.ValidationResult(false, "Thumbnails(com.jallalio.unleashed.storage.db.entity.ThumbnailEntity).\n"
                  + " Expected:\n" + _infoThumbnails + "\n"
                  + " Found:\n" + _existingThumbnails);
        }
        final HashMap<String, TableInfo.Column> _columnsIntervals = new HashMap<String, TableInfo.Column>(6);
        // unleashedAddress is the key column, so Intervals holds at most one row per address.
        _columnsIntervals.put("unleashedAddress", new TableInfo.Column("unleashedAddress", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIntervals.put("interval", new TableInfo.Column("interval", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIntervals.put("remaining_shot", new TableInfo.Column("remaining_shot", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIntervals.put("total_shot", new TableInfo.Column("total_shot", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIntervals.put("first_shot_day", new TableInfo.Column("first_shot_day", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIntervals.put("first_shot_time", new TableInfo.Column("first_shot_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysIntervals = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesIntervals = new HashSet<TableInfo.Index>(1);
        _indicesIntervals.add(new TableInfo.Index("index_Intervals_unleashedAddress", true, Arrays.asList("unleashedAddress"), Arrays.asList("ASC")));
        final TableInfo _infoIntervals = new TableInfo("Intervals", _columnsIntervals, _foreignKeysIntervals, _indicesIntervals);
        final TableInfo _existingIntervals = TableInfo.read(db, "Intervals");
        if (! _infoIntervals.equals(_existingIntervals)) {
          return new RoomOpenHelper.ValidationResult(false, "Intervals(com.jallalio.unleashed.storage.db.entity.IntervalEntity).\n"
                  + " Expected:\n" + _infoIntervals + "\n"
                  + " Found:\n" + _existingIntervals);
        }
        final HashMap<String, TableInfo.Column> _columnsNameList = new HashMap<String, TableInfo.Column>(14);
        _columnsNameList.put("project_id", new TableInfo.Column("project_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNameList.put("first_name", new TableInfo.Column("first_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNameList.put("last_name", new TableInfo.Column("last_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNameList.put("grouping_one", new TableInfo.Column("grouping_one", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNameList.put("grouping_two", new TableInfo.Column("grouping_two", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNameList.put("is_done", new TableInfo.Column("is_done", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNameList.put("code", new TableInfo.Column("code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNameList.put("sent_timestamps", new TableInfo.Column("sent_timestamps", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsNameList.put("raw_data", new TableInfo.Column("raw_data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNameList.put("uri", new TableInfo.Column("uri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNameList.put("tag_password_id", new TableInfo.Column("tag_password_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNameList.put("tag_subject_id", new TableInfo.Column("tag_subject_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNameList.put("api_sync_flag", new TableInfo.Column("api_sync_flag", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The key column is declared last here, but a HashMap keyed by name ignores order. Only
        // name, type, nullability, key position and default are compared.
        _columnsNameList.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNameList = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNameList = new HashSet<TableInfo.Index>(1);
        _indicesNameList.add(new TableInfo.Index("index_NameList_id", true, Arrays.asList("id"), Arrays.asList("ASC")));
        final TableInfo _infoNameList = new TableInfo("NameList", _columnsNameList, _foreignKeysNameList, _indicesNameList);
        final TableInfo _existingNameList = TableInfo.read(db, "NameList");
        if (! _infoNameList.equals(_existingNameList)) {
          return new RoomOpenHelper.ValidationResult(false, "NameList(com.jallalio.unleashed.storage.db.entity.NameListTagEntity).\n"
                  + " Expected:\n" + _infoNameList + "\n"
                  + " Found:\n" + _existingNameList);
        }
        final HashMap<String, TableInfo.Column> _columnsNameListProjects = new HashMap<String, TableInfo.Column>(5);
        _columnsNameListProjects.put("project_source", new TableInfo.Column("project_source", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNameListProjects.put("external_project_id", new TableInfo.Column("external_project_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNameListProjects.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNameListProjects.put("sync_interval", new TableInfo.Column("sync_interval", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // NameListProjects uses an autoincrementing id key, which NameList rows can refer to
        // through project_id. No foreign key enforces that link.
        _columnsNameListProjects.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNameListProjects = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNameListProjects = new HashSet<TableInfo.Index>(1);
        _indicesNameListProjects.add(new TableInfo.Index("index_NameListProjects_id", true, Arrays.asList("id"), Arrays.asList("ASC")));
        final TableInfo _infoNameListProjects = new TableInfo("NameListProjects", _columnsNameListProjects, _foreignKeysNameListProjects, _indicesNameListProjects);
        final TableInfo _existingNameListProjects = TableInfo.read(db, "NameListProjects");
        if (! _infoNameListProjects.equals(_existingNameListProjects)) {
          return new RoomOpenHelper.ValidationResult(false, "NameListProjects(com.jallalio.unleashed.storage.db.entity.NameListProjectEntity).\n"
                  + " Expected:\n" + _infoNameListProjects + "\n"
                  + " Found:\n" + _existingNameListProjects);
        }
        final HashMap<String, TableInfo.Column> _columnsTagMapper = new HashMap<String, TableInfo.Column>(11);
        // project_id is position 1 of the key here, while in NameList it is an ordinary column.
        _columnsTagMapper.put("project_id", new TableInfo.Column("project_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTagMapper.put("first_name", new TableInfo.Column("first_name", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTagMapper.put("last_name", new TableInfo.Column("last_name", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTagMapper.put("grouping_one", new TableInfo.Column("grouping_one", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTagMapper.put("grouping_two", new TableInfo.Column("grouping_two", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTagMapper.put("grouping_one_key", new TableInfo.Column("grouping_one_key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTagMapper.put("grouping_two_key", new TableInfo.Column("grouping_two_key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTagMapper.put("barcode", new TableInfo.Column("barcode", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTagMapper.put("raw_data", new TableInfo.Column("raw_data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTagMapper.put("raw_data_type", new TableInfo.Column("raw_data_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTagMapper.put("delimiter", new TableInfo.Column("delimiter", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTagMapper = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTagMapper = new HashSet<TableInfo.Index>(1);
        _indicesTagMapper.add(new TableInfo.Index("index_TagMapper_project_id", true, Arrays.asList("project_id"), Arrays.asList("ASC")));
        final TableInfo _infoTagMapper = new TableInfo("TagMapper", _columnsTagMapper, _foreignKeysTagMapper, _indicesTagMapper);
        final TableInfo _existingTagMapper = TableInfo.read(db, "TagMapper");
        if (! _infoTagMapper.equals(_existingTagMapper)) {
          return new RoomOpenHelper.ValidationResult(false, "TagMapper(com.jallalio.unleashed.storage.db.entity.TagMapperEntity).\n"
                  + " Expected:\n" + _infoTagMapper + "\n"
                  + " Found:\n" + _existingTagMapper);
        }
        // The map is sized for the 19 ImageMetadata columns checked below.
        final HashMap<String, TableInfo.Column> _columnsImageMetadata = new HashMap<String, TableInfo.Column>(19);
        _columnsImageMetadata.put("objectId", new TableInfo.Column("objectId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImageMetadata.put("camera", new TableInfo.Column("camera", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImageMetadata.put("payloadSize", new TableInfo.Column("payloadSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImageMetadata.put("width", new TableInfo.Column("width", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImageMetadata.put("height", new TableInfo.Column("height", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImageMetadata.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImageMetadata.put("timeStampDays", new TableInfo.Column("timeStampDays", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImageMetadata.put("timeStampMs", new TableInfo.Column("timeStampMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImageMetadata.put("imageType", new TableInfo.Column("imageType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImageMetadata.put("fileType", new TableInfo.Column("fileType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImageMetadata.put("orientation", new TableInfo.Column("orientation", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImageMetadata.put("supportedImageSizes", new TableInfo.Column("supportedImageSizes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImageMetadata.put("downloadedSizes", new TableInfo.Column("downloadedSizes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImageMetadata.put("originalFileName", new TableInfo.Column("originalFileName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImageMetadata.put("storageFileNames", new TableInfo.Column("storageFileNames", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // linkedToPhoto is the only nullable column in ImageMetadata, matching its DDL. Every
        // other column there is NOT NULL.
        _columnsImageMetadata.put("linkedToPhoto", new TableInfo.Column("linkedToPhoto", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImageMetadata.put("isInSdCard", new TableInfo.Column("isInSdCard", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImageMetadata.put("isVisibleInThumbnailMode", new TableInfo.Column("isVisibleInThumbnailMode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImageMetadata.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysImageMetadata = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesImageMetadata = new HashSet<TableInfo.Index>(1);
        _indicesImageMetadata.add(new TableInfo.Index("index_ImageMetadata_id", true, Arrays.asList("id"), Arrays.asList("ASC")));
        final TableInfo _infoImageMetadata = new TableInfo("ImageMetadata", _columnsImageMetadata, _foreignKeysImageMetadata, _indicesImageMetadata);
        final TableInfo _existingImageMetadata = TableInfo.read(db, "ImageMetadata");
        if (! _infoImageMetadata.equals(_existingImageMetadata)) {
          return new RoomOpenHelper.ValidationResult(false, "ImageMetadata(com.jallalio.unleashed.storage.db.entity.ImageMetadataEntity).\n"
                  + " Expected:\n" + _infoImageMetadata + "\n"
                  + " Found:\n" + _existingImageMetadata);
        }
        // Reached only when all seven tables matched. The open then continues, and onOpen runs
        // next.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "b53888d37a3feda2d529847f0d21763d", "bb83fad73e4cea7b0170b4cdf9b43090");
    // The configuration reuses the builder's context and database name. A null name yields an
    // in-memory database in the SQLite open helper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the Room configuration decides the concrete helper. This method only wires
    // in the callback above, and the database file is opened later on first access.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Empties all seven tables in one transaction; the schema stays.
   */
  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread, because the deletes, checkpoint and VACUUM can take long
    // on large tables.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The deletes share one transaction, so either all seven tables are emptied or, if a
      // statement throws, none are.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Unleasheds`");
      _db.execSQL("DELETE FROM `Thumbnails`");
      _db.execSQL("DELETE FROM `Intervals`");
      _db.execSQL("DELETE FROM `NameList`");
      _db.execSQL("DELETE FROM `NameListProjects`");
      _db.execSQL("DELETE FROM `TagMapper`");
      _db.execSQL("DELETE FROM `ImageMetadata`");
      // Without this mark endTransaction rolls back, leaving every row in place.
      super.setTransactionSuccessful();
    } finally {
      // The finally block runs even when a delete fails, so the transaction is always closed
      // before the cleanup steps.
      super.endTransaction();
      // A full WAL checkpoint copies the logged changes into the main database file, so the
      // following VACUUM can shrink the file itself.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside a transaction. If clearAllTables was called within an outer
      // transaction, endTransaction only closed the inner level and this check skips the VACUUM.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // These four migration objects are returned on every call. The Room runtime uses each one's
    // start and end versions to pick which to apply when moving an older file up to version 22.
    return Arrays.asList(new AddGroupingKeysToTagMapperMigration(),
        new CreateImageMetadataTableMigration(),
        new AddEnabledFeaturesAndRebuildImageMetadataMigration(),
        new AddSentTimestampsToNameListMigration());
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(CameraDao.class, CameraDaoImpl.requiredConverters());
    // ConverterProvider is keyed here alongside the DAO interfaces, with its list taken from
    // EmptyConverters.
    _typeConvertersMap.put(ConverterProvider.class, EmptyConverters.requiredConverters());
    _typeConvertersMap.put(IntervalDao.class, IntervalDaoImpl.getRequiredConverters());
    // NameListDaoImpl reports its list through emptyClassList, while the other implementations use
    // requiredConverters or getRequiredConverters. Each call is still the one Room reads for that
    // DAO type.
    _typeConvertersMap.put(NameListDao.class, NameListDaoImpl.emptyClassList());
    _typeConvertersMap.put(ProjectDao.class, ProjectDaoImpl.requiredConverters());
    _typeConvertersMap.put(TagMapperDao.class, TagMapperDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ImageMetadataDao.class, ImageMetadataDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
