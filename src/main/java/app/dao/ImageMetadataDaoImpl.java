/*
 * Maps ImageMetadataEntity objects to and from rows of the ImageMetadata SQLite table through
 * Room, providing insert, update, camera-based deletes and several lookups. The constructor builds
 * the reusable statement helpers once. The write methods run those helpers inside explicit
 * begin/mark-successful/end transactions. Each read binds its arguments into a pooled
 * RoomSQLiteQuery, walks the Cursor and rebuilds entities column by column. Suspending methods
 * pass a Callable to CoroutinesRoom.execute and deliver the result through a Kotlin Continuation,
 * while findById and findByLinkedToPhoto block the calling thread. In every path, the entity's
 * position value is what is written to and read from the id column, so position acts as the row
 * key.
 */
package app.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import entity.ImageMetadataEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Silences unchecked and raw-type warnings for the whole class; it changes nothing at run time.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public final class ImageMetadataDaoImpl implements ImageMetadataDao {
  // The one database that every adapter, shared statement and query below is bound to; the methods
  // also use it directly to open and close transactions and to run cursors.
  private final RoomDatabase __db;

  // Writes a single entity with INSERT OR REPLACE, so a row that collides on a uniqueness
  // constraint, such as an existing id, is replaced instead of making the insert fail.
  private final EntityInsertionAdapter<ImageMetadataEntity> __insertionAdapterOfImageMetadataEntity;

  // Deletes by key alone: only the entity's position is bound, as the id, and every other field of
  // the entity is ignored.
  private final EntityDeletionOrUpdateAdapter<ImageMetadataEntity> __deletionAdapterOfImageMetadataEntity;

  // Rewrites all nineteen columns of the row whose id equals the entity's position. It uses UPDATE
  // OR REPLACE, so a uniqueness clash with a different row removes that other row instead of
  // aborting the update.
  private final EntityDeletionOrUpdateAdapter<ImageMetadataEntity> __updateAdapterOfImageMetadataEntity;

  // A single compiled statement shared across calls. acquire() hands it out and release() must
  // give it back, or later calls cannot reuse it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByCamera;

  // The same shared-statement pattern for deleting by camera and objectId together, with camera at
  // index 1 and objectId at index 2.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByCameraAndObjectId;

  // No SQL runs here. Each helper only defines its statement text and, for the adapters, how an
  // entity's fields are bound; a statement is prepared when a method first acquires it.
  public ImageMetadataDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    // The bind order below must follow the column list in createQuery exactly: placeholder n
    // receives the nth listed column, and id comes last.
    this.__insertionAdapterOfImageMetadataEntity = new EntityInsertionAdapter<ImageMetadataEntity>(__db) {
      // Supplies the statement text that the adapter prepares and reuses for each insert.
      @Override
      public String createQuery() {
        // an id of 0 is stored as NULL so that SQLite assigns a new row id
        return "INSERT OR REPLACE INTO `ImageMetadata` (`objectId`,`camera`,`payloadSize`,`width`,`height`,`size`,`timeStampDays`,`timeStampMs`,`imageType`,`fileType`,`orientation`,`supportedImageSizes`,`downloadedSizes`,`originalFileName`,`storageFileNames`,`linkedToPhoto`,`isInSdCard`,`isVisibleInThumbnailMode`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final ImageMetadataEntity entity) {
        // Numeric fields are widened to long because bindLong is the only integer binder; for
        // example, an objectId of 7 is stored as the integer 7.
        statement.bindLong(1, (long)entity.getObjectId());
        // A nullable String cannot go through bindString, which rejects null, so an absent camera
        // is stored as SQL NULL instead.
        if (entity.getCamera() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getCamera());
        }
        statement.bindLong(3, (long)entity.getPayloadSize());
        statement.bindLong(4, (long)entity.getWidth());
        statement.bindLong(5, (long)entity.getHeight());
        statement.bindLong(6, (long)entity.getSize());
        statement.bindLong(7, (long)entity.getTimeStampDays());
        statement.bindLong(8, (long)entity.getTimeStampMs());
        statement.bindLong(9, (long)entity.getImageType());
        statement.bindLong(10, (long)entity.getFileType());
        statement.bindLong(11, (long)entity.getOrientation());
        // The same null check guards each optional text column, so a null Java field always
        // reaches the table as SQL NULL rather than as any string.
        if (entity.getSupportedImageSizes() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getSupportedImageSizes());
        }
        if (entity.getDownloadedSizes() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getDownloadedSizes());
        }
        if (entity.getOriginalFileName() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getOriginalFileName());
        }
        if (entity.getStorageFileNames() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getStorageFileNames());
        }
        // linkedToPhoto is a nullable Integer. It is unboxed for bindLong only after the null
        // check, which prevents a NullPointerException when no photo is linked.
        if (entity.getLinkedToPhoto() == null) {
          statement.bindNull(16);
        } else {
          statement.bindLong(16, entity.getLinkedToPhoto());
        }
        // SQLite has no boolean type, so true is stored as 1 and false as 0; the readers below
        // turn any nonzero value back into true.
        final int _tmp = entity.isInSdCard() ? 1 : 0;
        statement.bindLong(17, _tmp);
        final int _tmp_1 = entity.isVisibleInThumbnailMode() ? 1 : 0;
        statement.bindLong(18, _tmp_1);
        // position fills the id slot through nullif(?, 0). A nonzero position such as 5 is kept,
        // so the insert targets row 5 and, with OR REPLACE, overwrites that row if it exists.
        // Nothing in this adapter copies an assigned id back into the entity.
        statement.bindLong(19, (long)entity.getPosition());
      }
    };
    // The deletion adapter needs no column list, because only the key identifies the row to
    // remove.
    this.__deletionAdapterOfImageMetadataEntity = new EntityDeletionOrUpdateAdapter<ImageMetadataEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `ImageMetadata` WHERE `id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final ImageMetadataEntity entity) {
        // The entity's position is the only value bound; an entity whose position matches no id
        // deletes nothing.
        statement.bindLong(1, (long)entity.getPosition());
      }
    };
    // The update adapter repeats the insert's column order and then adds the WHERE key as a
    // twentieth placeholder.
    this.__updateAdapterOfImageMetadataEntity = new EntityDeletionOrUpdateAdapter<ImageMetadataEntity>(__db) {
      @Override
      public String createQuery() {
        // Placeholders 1 to 19 set new values and placeholder 20 selects the row. Both id slots
        // receive the same position, so this statement never moves a row to a different key.
        return "UPDATE OR REPLACE `ImageMetadata` SET `objectId` = ?,`camera` = ?,`payloadSize` = ?,`width` = ?,`height` = ?,`size` = ?,`timeStampDays` = ?,`timeStampMs` = ?,`imageType` = ?,`fileType` = ?,`orientation` = ?,`supportedImageSizes` = ?,`downloadedSizes` = ?,`originalFileName` = ?,`storageFileNames` = ?,`linkedToPhoto` = ?,`isInSdCard` = ?,`isVisibleInThumbnailMode` = ?,`id` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final ImageMetadataEntity entity) {
        // Bindings 1 to 18 mirror the insert adapter's bindings, so a column added to one adapter
        // must be added to both, at the same index.
        statement.bindLong(1, (long)entity.getObjectId());
        if (entity.getCamera() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getCamera());
        }
        statement.bindLong(3, (long)entity.getPayloadSize());
        statement.bindLong(4, (long)entity.getWidth());
        statement.bindLong(5, (long)entity.getHeight());
        statement.bindLong(6, (long)entity.getSize());
        statement.bindLong(7, (long)entity.getTimeStampDays());
        statement.bindLong(8, (long)entity.getTimeStampMs());
        statement.bindLong(9, (long)entity.getImageType());
        statement.bindLong(10, (long)entity.getFileType());
        statement.bindLong(11, (long)entity.getOrientation());
        if (entity.getSupportedImageSizes() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getSupportedImageSizes());
        }
        if (entity.getDownloadedSizes() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getDownloadedSizes());
        }
        if (entity.getOriginalFileName() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getOriginalFileName());
        }
        if (entity.getStorageFileNames() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getStorageFileNames());
        }
        if (entity.getLinkedToPhoto() == null) {
          statement.bindNull(16);
        } else {
          statement.bindLong(16, entity.getLinkedToPhoto());
        }
        // Booleans are encoded as 1 or 0 here exactly as on insert, so rows written by either path
        // read back the same way.
        final int _tmp = entity.isInSdCard() ? 1 : 0;
        statement.bindLong(17, _tmp);
        final int _tmp_1 = entity.isVisibleInThumbnailMode() ? 1 : 0;
        statement.bindLong(18, _tmp_1);
        // Index 19 writes id and index 20 is the WHERE key. Because both come from getPosition, an
        // entity whose position matches no row changes nothing, and handle() then reports 0.
        statement.bindLong(19, (long)entity.getPosition());
        statement.bindLong(20, (long)entity.getPosition());
      }
    };
    // This statement removes every row of one camera. If the bound argument is SQL NULL,
    // camera=NULL is never true in SQL, so no rows are removed.
    this.__preparedStmtOfDeleteByCamera = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ImageMetadata WHERE camera=?";
        return _query;
      }
    };
    // Both conditions must hold, so only rows sharing this exact camera and objectId pair are
    // removed.
    this.__preparedStmtOfDeleteByCameraAndObjectId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ImageMetadata WHERE camera=? AND objectId=?";
        return _query;
      }
    };
  }

  // Reports that this DAO needs no type converters: every column maps directly to an int, an
  // Integer, a String, or a boolean stored as an int.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Suspends until the row is written. Following Kotlin's suspend convention, the Object return is
  // either the final Unit or a suspension marker, and the Continuation receives the outcome.
  // Passing true asks Room to run the Callable on its transaction dispatcher.
  @Override
  public Object insert(final ImageMetadataEntity metaData,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // If insert throws, setTransactionSuccessful is skipped, so endTransaction in the finally
        // block rolls the write back, and the exception reaches the caller's coroutine.
        __db.beginTransaction();
        try {
          __insertionAdapterOfImageMetadataEntity.insert(metaData);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Removes all rows for one camera inside a transaction and completes with Unit.
  @Override
  public Object deleteByCamera(final String cameraId,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The shared statement is acquired and bound before the transaction starts. It is released
        // in the finally block after the transaction ends, so the helper gets it back even when
        // the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByCamera.acquire();
        int _argIndex = 1;
        // A null cameraId is bound as SQL NULL rather than passed to bindString, which would
        // reject it.
        if (cameraId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, cameraId);
        }
        __db.beginTransaction();
        try {
          // executeUpdateDelete returns the number of rows removed, but the count is dropped and
          // the method completes with Unit, so callers cannot learn from it whether anything was
          // deleted.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          // Ending the transaction before releasing the statement keeps the statement checked out
          // for as long as the transaction that uses it is open.
          __db.endTransaction();
          __preparedStmtOfDeleteByCamera.release(_stmt);
        }
      }
    }, $completion);
  }

  // Completes with the number of rows changed: 1 when a row whose id equals the entity's position
  // exists, and 0 when none does.
  @Override
  public Object update(final ImageMetadataEntity metaData, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        __db.beginTransaction();
        try {
          // _total starts at 0 and takes the count returned by handle for the single entity, so
          // the value passed on is exactly the UPDATE's affected-row count.
          int _total = 0;
          _total += __updateAdapterOfImageMetadataEntity.handle(metaData);
          __db.setTransactionSuccessful();
          return _total;
        } finally {
          // Runs whether or not handle succeeded. Without setTransactionSuccessful having run,
          // this rolls the update back.
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Arguments are bound on the caller's side before execute, so the filled query is captured by
  // the Callable, which releases it once the cursor has been read.
  @Override
  public Object findByCameraAndObjectId(final String cameraId, final int objectId,
      final Continuation<? super ImageMetadataEntity> $completion) {
    final String _sql = "SELECT * FROM ImageMetadata WHERE camera=? AND objectId=?";
    // acquire borrows a query object from Room's shared pool with room for two arguments; the
    // release() in the finally block returns it for reuse.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (cameraId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cameraId);
    }
    // objectId always has a value, so it is bound with bindLong and never as NULL.
    _argIndex = 2;
    _statement.bindLong(_argIndex, (long)objectId);
    // The signal is handed to execute, which cancels it if the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means this read is not wrapped in a transaction and is scheduled on Room's query
    // dispatcher rather than the transaction one.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<ImageMetadataEntity>() {
      @Override
      public ImageMetadataEntity call() throws Exception {
        // The false argument means the cursor is read directly, not first copied into memory, so
        // it must be closed in the finally block below.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once, before any row is read.
          // getColumnIndexOrThrow throws if a column is missing, which exposes a schema mismatch
          // at once instead of producing wrong values.
          final int _cursorIndexOfObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "objectId");
          final int _cursorIndexOfCamera = CursorUtil.getColumnIndexOrThrow(_cursor, "camera");
          final int _cursorIndexOfPayloadSize = CursorUtil.getColumnIndexOrThrow(_cursor, "payloadSize");
          final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
          final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
          final int _cursorIndexOfTimeStampDays = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStampDays");
          final int _cursorIndexOfTimeStampMs = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStampMs");
          final int _cursorIndexOfImageType = CursorUtil.getColumnIndexOrThrow(_cursor, "imageType");
          final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "fileType");
          final int _cursorIndexOfOrientation = CursorUtil.getColumnIndexOrThrow(_cursor, "orientation");
          final int _cursorIndexOfSupportedImageSizes = CursorUtil.getColumnIndexOrThrow(_cursor, "supportedImageSizes");
          final int _cursorIndexOfDownloadedSizes = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadedSizes");
          final int _cursorIndexOfOriginalFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "originalFileName");
          final int _cursorIndexOfStorageFileNames = CursorUtil.getColumnIndexOrThrow(_cursor, "storageFileNames");
          final int _cursorIndexOfLinkedToPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "linkedToPhoto");
          final int _cursorIndexOfIsInSdCard = CursorUtil.getColumnIndexOrThrow(_cursor, "isInSdCard");
          final int _cursorIndexOfIsVisibleInThumbnailMode = CursorUtil.getColumnIndexOrThrow(_cursor, "isVisibleInThumbnailMode");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final ImageMetadataEntity _result;
          // Only the first row is read. With no ORDER BY, if several rows share this camera and
          // objectId, SQLite decides which one comes first. No matching row yields null.
          if (_cursor.moveToFirst()) {
            final int _tmpObjectId;
            _tmpObjectId = _cursor.getInt(_cursorIndexOfObjectId);
            final String _tmpCamera;
            // A nullable text column is tested with isNull first, so SQL NULL becomes Java null
            // and not whatever getString would return.
            if (_cursor.isNull(_cursorIndexOfCamera)) {
              _tmpCamera = null;
            } else {
              _tmpCamera = _cursor.getString(_cursorIndexOfCamera);
            }
            final int _tmpPayloadSize;
            _tmpPayloadSize = _cursor.getInt(_cursorIndexOfPayloadSize);
            final int _tmpWidth;
            _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
            final int _tmpHeight;
            _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
            final int _tmpSize;
            _tmpSize = _cursor.getInt(_cursorIndexOfSize);
            final int _tmpTimeStampDays;
            _tmpTimeStampDays = _cursor.getInt(_cursorIndexOfTimeStampDays);
            final int _tmpTimeStampMs;
            _tmpTimeStampMs = _cursor.getInt(_cursorIndexOfTimeStampMs);
            final int _tmpImageType;
            _tmpImageType = _cursor.getInt(_cursorIndexOfImageType);
            final int _tmpFileType;
            _tmpFileType = _cursor.getInt(_cursorIndexOfFileType);
            final int _tmpOrientation;
            _tmpOrientation = _cursor.getInt(_cursorIndexOfOrientation);
            final String _tmpSupportedImageSizes;
            if (_cursor.isNull(_cursorIndexOfSupportedImageSizes)) {
              _tmpSupportedImageSizes = null;
            } else {
              _tmpSupportedImageSizes = _cursor.getString(_cursorIndexOfSupportedImageSizes);
            }
            final String _tmpDownloadedSizes;
            if (_cursor.isNull(_cursorIndexOfDownloadedSizes)) {
              _tmpDownloadedSizes = null;
            } else {
              _tmpDownloadedSizes = _cursor.getString(_cursorIndexOfDownloadedSizes);
            }
            final String _tmpOriginalFileName;
            if (_cursor.isNull(_cursorIndexOfOriginalFileName)) {
              _tmpOriginalFileName = null;
            } else {
              _tmpOriginalFileName = _cursor.getString(_cursorIndexOfOriginalFileName);
            }
            final String _tmpStorageFileNames;
            if (_cursor.isNull(_cursorIndexOfStorageFileNames)) {
              _tmpStorageFileNames = null;
            } else {
              _tmpStorageFileNames = _cursor.getString(_cursorIndexOfStorageFileNames);
            }
            // Integer, not int, keeps the difference between a stored number and no link: a stored
            // 42 becomes Integer 42, and NULL becomes null.
            final Integer _tmpLinkedToPhoto;
            if (_cursor.isNull(_cursorIndexOfLinkedToPhoto)) {
              _tmpLinkedToPhoto = null;
            } else {
              _tmpLinkedToPhoto = _cursor.getInt(_cursorIndexOfLinkedToPhoto);
            }
            final boolean _tmpIsInSdCard;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsInSdCard);
            // Any nonzero stored value counts as true: 1 or 2 both read as true, and only 0 reads
            // as false.
            _tmpIsInSdCard = _tmp != 0;
            final boolean _tmpIsVisibleInThumbnailMode;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsVisibleInThumbnailMode);
            _tmpIsVisibleInThumbnailMode = _tmp_1 != 0;
            // The constructor takes eighteen values and no id. The id column reaches the entity
            // only through setPosition on the next line, which is what lets update and delete find
            // this row again.
            _result = new ImageMetadataEntity(_tmpObjectId,_tmpCamera,_tmpPayloadSize,_tmpWidth,_tmpHeight,_tmpSize,_tmpTimeStampDays,_tmpTimeStampMs,_tmpImageType,_tmpFileType,_tmpOrientation,_tmpSupportedImageSizes,_tmpDownloadedSizes,_tmpOriginalFileName,_tmpStorageFileNames,_tmpLinkedToPhoto,_tmpIsInSdCard,_tmpIsVisibleInThumbnailMode);
            _result.setPosition(_cursor.getInt(_cursorIndexOfId));
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed and the pooled query is returned on every path, including when a
          // column lookup throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Runs on the calling thread and returns synchronously. Room's query call rejects the main
  // thread unless main-thread queries have been allowed for the database.
  @Override
  public ImageMetadataEntity findById(final int id) {
    final String _sql = "SELECT * FROM ImageMetadata WHERE id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id argument is compared with the column that entities carry as position, so a found
    // entity's position equals this id.
    _statement.bindLong(_argIndex, (long)id);
    // Room's guard for blocking calls: it throws if a suspending transaction is active that this
    // synchronous query cannot take part in.
    __db.assertNotSuspendingTransaction();
    // The cursor is opened directly, without copying and without a cancellation signal, because
    // this blocking call cannot be cancelled from a coroutine.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "objectId");
      final int _cursorIndexOfCamera = CursorUtil.getColumnIndexOrThrow(_cursor, "camera");
      final int _cursorIndexOfPayloadSize = CursorUtil.getColumnIndexOrThrow(_cursor, "payloadSize");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfTimeStampDays = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStampDays");
      final int _cursorIndexOfTimeStampMs = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStampMs");
      final int _cursorIndexOfImageType = CursorUtil.getColumnIndexOrThrow(_cursor, "imageType");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "fileType");
      final int _cursorIndexOfOrientation = CursorUtil.getColumnIndexOrThrow(_cursor, "orientation");
      final int _cursorIndexOfSupportedImageSizes = CursorUtil.getColumnIndexOrThrow(_cursor, "supportedImageSizes");
      final int _cursorIndexOfDownloadedSizes = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadedSizes");
      final int _cursorIndexOfOriginalFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "originalFileName");
      final int _cursorIndexOfStorageFileNames = CursorUtil.getColumnIndexOrThrow(_cursor, "storageFileNames");
      final int _cursorIndexOfLinkedToPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "linkedToPhoto");
      final int _cursorIndexOfIsInSdCard = CursorUtil.getColumnIndexOrThrow(_cursor, "isInSdCard");
      final int _cursorIndexOfIsVisibleInThumbnailMode = CursorUtil.getColumnIndexOrThrow(_cursor, "isVisibleInThumbnailMode");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final ImageMetadataEntity _result;
      // When no row has this id, the method returns null instead of throwing, so callers must
      // check the result.
      if (_cursor.moveToFirst()) {
        final int _tmpObjectId;
        _tmpObjectId = _cursor.getInt(_cursorIndexOfObjectId);
        final String _tmpCamera;
        if (_cursor.isNull(_cursorIndexOfCamera)) {
          _tmpCamera = null;
        } else {
          _tmpCamera = _cursor.getString(_cursorIndexOfCamera);
        }
        final int _tmpPayloadSize;
        _tmpPayloadSize = _cursor.getInt(_cursorIndexOfPayloadSize);
        final int _tmpWidth;
        _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
        final int _tmpHeight;
        _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
        final int _tmpSize;
        _tmpSize = _cursor.getInt(_cursorIndexOfSize);
        final int _tmpTimeStampDays;
        _tmpTimeStampDays = _cursor.getInt(_cursorIndexOfTimeStampDays);
        final int _tmpTimeStampMs;
        _tmpTimeStampMs = _cursor.getInt(_cursorIndexOfTimeStampMs);
        final int _tmpImageType;
        _tmpImageType = _cursor.getInt(_cursorIndexOfImageType);
        final int _tmpFileType;
        _tmpFileType = _cursor.getInt(_cursorIndexOfFileType);
        final int _tmpOrientation;
        _tmpOrientation = _cursor.getInt(_cursorIndexOfOrientation);
        final String _tmpSupportedImageSizes;
        if (_cursor.isNull(_cursorIndexOfSupportedImageSizes)) {
          _tmpSupportedImageSizes = null;
        } else {
          _tmpSupportedImageSizes = _cursor.getString(_cursorIndexOfSupportedImageSizes);
        }
        final String _tmpDownloadedSizes;
        if (_cursor.isNull(_cursorIndexOfDownloadedSizes)) {
          _tmpDownloadedSizes = null;
        } else {
          _tmpDownloadedSizes = _cursor.getString(_cursorIndexOfDownloadedSizes);
        }
        final String _tmpOriginalFileName;
        if (_cursor.isNull(_cursorIndexOfOriginalFileName)) {
          _tmpOriginalFileName = null;
        } else {
          _tmpOriginalFileName = _cursor.getString(_cursorIndexOfOriginalFileName);
        }
        final String _tmpStorageFileNames;
        if (_cursor.isNull(_cursorIndexOfStorageFileNames)) {
          _tmpStorageFileNames = null;
        } else {
          _tmpStorageFileNames = _cursor.getString(_cursorIndexOfStorageFileNames);
        }
        final Integer _tmpLinkedToPhoto;
        if (_cursor.isNull(_cursorIndexOfLinkedToPhoto)) {
          _tmpLinkedToPhoto = null;
        } else {
          _tmpLinkedToPhoto = _cursor.getInt(_cursorIndexOfLinkedToPhoto);
        }
        final boolean _tmpIsInSdCard;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsInSdCard);
        _tmpIsInSdCard = _tmp != 0;
        final boolean _tmpIsVisibleInThumbnailMode;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsVisibleInThumbnailMode);
        _tmpIsVisibleInThumbnailMode = _tmp_1 != 0;
        _result = new ImageMetadataEntity(_tmpObjectId,_tmpCamera,_tmpPayloadSize,_tmpWidth,_tmpHeight,_tmpSize,_tmpTimeStampDays,_tmpTimeStampMs,_tmpImageType,_tmpFileType,_tmpOrientation,_tmpSupportedImageSizes,_tmpDownloadedSizes,_tmpOriginalFileName,_tmpStorageFileNames,_tmpLinkedToPhoto,_tmpIsInSdCard,_tmpIsVisibleInThumbnailMode);
        // Copies the row's id into the entity as its position, matching the key that the write
        // adapters bind.
        _result.setPosition(_cursor.getInt(_cursorIndexOfId));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Lists each camera value present in the table once, in whatever order SQLite returns them.
  @Override
  public Object getDistinctCameras(final Continuation<? super List<String>> $completion) {
    final String _sql = "SELECT DISTINCT camera FROM ImageMetadata";
    // Zero arguments, since the statement has no placeholders; the pooled query is still released
    // in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<String>>() {
      @Override
      public List<String> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // getCount sizes the list up front, so an empty table produces an empty list rather than
          // null.
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _item;
            // Index 0 is used directly because only one column is selected. DISTINCT treats all
            // NULL cameras as one value, so the list holds at most one null entry.
            if (_cursor.isNull(0)) {
              _item = null;
            } else {
              _item = _cursor.getString(0);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns every row for one camera on a single timeStampDays value, such as all rows with camera
  // "a" and day 19000; with no match the list is empty, never null.
  @Override
  public Object findByCameraAndTimeStampDays(final String cameraId, final int timeStampDays,
      final Continuation<? super List<ImageMetadataEntity>> $completion) {
    final String _sql = "SELECT * FROM ImageMetadata WHERE camera=? AND timeStampDays=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (cameraId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cameraId);
    }
    _argIndex = 2;
    // The day value is always bound as an integer, so only exact equality on timeStampDays
    // matches.
    _statement.bindLong(_argIndex, (long)timeStampDays);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ImageMetadataEntity>>() {
      @Override
      public List<ImageMetadataEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "objectId");
          final int _cursorIndexOfCamera = CursorUtil.getColumnIndexOrThrow(_cursor, "camera");
          final int _cursorIndexOfPayloadSize = CursorUtil.getColumnIndexOrThrow(_cursor, "payloadSize");
          final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
          final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
          final int _cursorIndexOfTimeStampDays = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStampDays");
          final int _cursorIndexOfTimeStampMs = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStampMs");
          final int _cursorIndexOfImageType = CursorUtil.getColumnIndexOrThrow(_cursor, "imageType");
          final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "fileType");
          final int _cursorIndexOfOrientation = CursorUtil.getColumnIndexOrThrow(_cursor, "orientation");
          final int _cursorIndexOfSupportedImageSizes = CursorUtil.getColumnIndexOrThrow(_cursor, "supportedImageSizes");
          final int _cursorIndexOfDownloadedSizes = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadedSizes");
          final int _cursorIndexOfOriginalFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "originalFileName");
          final int _cursorIndexOfStorageFileNames = CursorUtil.getColumnIndexOrThrow(_cursor, "storageFileNames");
          final int _cursorIndexOfLinkedToPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "linkedToPhoto");
          final int _cursorIndexOfIsInSdCard = CursorUtil.getColumnIndexOrThrow(_cursor, "isInSdCard");
          final int _cursorIndexOfIsVisibleInThumbnailMode = CursorUtil.getColumnIndexOrThrow(_cursor, "isVisibleInThumbnailMode");
          // The id column is looked up too, even though the constructor does not take it, because
          // each item's position is set from it after construction.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          // Presizing to getCount means the list never grows while rows are added.
          final List<ImageMetadataEntity> _result = new ArrayList<ImageMetadataEntity>(_cursor.getCount());
          // A fresh cursor sits before the first row, so moveToNext visits each row once and skips
          // the body entirely on an empty result.
          while (_cursor.moveToNext()) {
            final ImageMetadataEntity _item;
            final int _tmpObjectId;
            _tmpObjectId = _cursor.getInt(_cursorIndexOfObjectId);
            final String _tmpCamera;
            if (_cursor.isNull(_cursorIndexOfCamera)) {
              _tmpCamera = null;
            } else {
              _tmpCamera = _cursor.getString(_cursorIndexOfCamera);
            }
            final int _tmpPayloadSize;
            _tmpPayloadSize = _cursor.getInt(_cursorIndexOfPayloadSize);
            final int _tmpWidth;
            _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
            final int _tmpHeight;
            _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
            final int _tmpSize;
            _tmpSize = _cursor.getInt(_cursorIndexOfSize);
            final int _tmpTimeStampDays;
            _tmpTimeStampDays = _cursor.getInt(_cursorIndexOfTimeStampDays);
            final int _tmpTimeStampMs;
            _tmpTimeStampMs = _cursor.getInt(_cursorIndexOfTimeStampMs);
            final int _tmpImageType;
            _tmpImageType = _cursor.getInt(_cursorIndexOfImageType);
            final int _tmpFileType;
            _tmpFileType = _cursor.getInt(_cursorIndexOfFileType);
            final int _tmpOrientation;
            _tmpOrientation = _cursor.getInt(_cursorIndexOfOrientation);
            final String _tmpSupportedImageSizes;
            if (_cursor.isNull(_cursorIndexOfSupportedImageSizes)) {
              _tmpSupportedImageSizes = null;
            } else {
              _tmpSupportedImageSizes = _cursor.getString(_cursorIndexOfSupportedImageSizes);
            }
            final String _tmpDownloadedSizes;
            if (_cursor.isNull(_cursorIndexOfDownloadedSizes)) {
              _tmpDownloadedSizes = null;
            } else {
              _tmpDownloadedSizes = _cursor.getString(_cursorIndexOfDownloadedSizes);
            }
            final String _tmpOriginalFileName;
            if (_cursor.isNull(_cursorIndexOfOriginalFileName)) {
              _tmpOriginalFileName = null;
            } else {
              _tmpOriginalFileName = _cursor.getString(_cursorIndexOfOriginalFileName);
            }
            final String _tmpStorageFileNames;
            if (_cursor.isNull(_cursorIndexOfStorageFileNames)) {
              _tmpStorageFileNames = null;
            } else {
              _tmpStorageFileNames = _cursor.getString(_cursorIndexOfStorageFileNames);
            }
            final Integer _tmpLinkedToPhoto;
            if (_cursor.isNull(_cursorIndexOfLinkedToPhoto)) {
              _tmpLinkedToPhoto = null;
            } else {
              _tmpLinkedToPhoto = _cursor.getInt(_cursorIndexOfLinkedToPhoto);
            }
            final boolean _tmpIsInSdCard;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsInSdCard);
            _tmpIsInSdCard = _tmp != 0;
            final boolean _tmpIsVisibleInThumbnailMode;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsVisibleInThumbnailMode);
            _tmpIsVisibleInThumbnailMode = _tmp_1 != 0;
            // Each row becomes a new entity, so items in the returned list never share state with
            // each other.
            _item = new ImageMetadataEntity(_tmpObjectId,_tmpCamera,_tmpPayloadSize,_tmpWidth,_tmpHeight,_tmpSize,_tmpTimeStampDays,_tmpTimeStampMs,_tmpImageType,_tmpFileType,_tmpOrientation,_tmpSupportedImageSizes,_tmpDownloadedSizes,_tmpOriginalFileName,_tmpStorageFileNames,_tmpLinkedToPhoto,_tmpIsInSdCard,_tmpIsVisibleInThumbnailMode);
            // The row's id becomes the item's position, which the update and delete adapters later
            // bind as the key.
            _item.setPosition(_cursor.getInt(_cursorIndexOfId));
            _result.add(_item);
          }
          // Rows appear in the order the cursor produced them; no ORDER BY is applied.
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // A blocking lookup like findById. The argument is always a concrete int, so rows whose
  // linkedToPhoto is NULL never match.
  @Override
  public List<ImageMetadataEntity> findByLinkedToPhoto(final int photoId) {
    final String _sql = "SELECT * FROM ImageMetadata WHERE linkedToPhoto=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, (long)photoId);
    // The same guard against a blocking query during a suspending transaction that findById
    // applies.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "objectId");
      final int _cursorIndexOfCamera = CursorUtil.getColumnIndexOrThrow(_cursor, "camera");
      final int _cursorIndexOfPayloadSize = CursorUtil.getColumnIndexOrThrow(_cursor, "payloadSize");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfTimeStampDays = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStampDays");
      final int _cursorIndexOfTimeStampMs = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStampMs");
      final int _cursorIndexOfImageType = CursorUtil.getColumnIndexOrThrow(_cursor, "imageType");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "fileType");
      final int _cursorIndexOfOrientation = CursorUtil.getColumnIndexOrThrow(_cursor, "orientation");
      final int _cursorIndexOfSupportedImageSizes = CursorUtil.getColumnIndexOrThrow(_cursor, "supportedImageSizes");
      final int _cursorIndexOfDownloadedSizes = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadedSizes");
      final int _cursorIndexOfOriginalFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "originalFileName");
      final int _cursorIndexOfStorageFileNames = CursorUtil.getColumnIndexOrThrow(_cursor, "storageFileNames");
      final int _cursorIndexOfLinkedToPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "linkedToPhoto");
      final int _cursorIndexOfIsInSdCard = CursorUtil.getColumnIndexOrThrow(_cursor, "isInSdCard");
      final int _cursorIndexOfIsVisibleInThumbnailMode = CursorUtil.getColumnIndexOrThrow(_cursor, "isVisibleInThumbnailMode");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      // Sized from the row count; with no linked rows, the caller receives an empty list.
      final List<ImageMetadataEntity> _result = new ArrayList<ImageMetadataEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ImageMetadataEntity _item;
        final int _tmpObjectId;
        _tmpObjectId = _cursor.getInt(_cursorIndexOfObjectId);
        final String _tmpCamera;
        if (_cursor.isNull(_cursorIndexOfCamera)) {
          _tmpCamera = null;
        } else {
          _tmpCamera = _cursor.getString(_cursorIndexOfCamera);
        }
        final int _tmpPayloadSize;
        _tmpPayloadSize = _cursor.getInt(_cursorIndexOfPayloadSize);
        final int _tmpWidth;
        _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
        final int _tmpHeight;
        _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
        final int _tmpSize;
        _tmpSize = _cursor.getInt(_cursorIndexOfSize);
        final int _tmpTimeStampDays;
        _tmpTimeStampDays = _cursor.getInt(_cursorIndexOfTimeStampDays);
        final int _tmpTimeStampMs;
        _tmpTimeStampMs = _cursor.getInt(_cursorIndexOfTimeStampMs);
        final int _tmpImageType;
        _tmpImageType = _cursor.getInt(_cursorIndexOfImageType);
        final int _tmpFileType;
        _tmpFileType = _cursor.getInt(_cursorIndexOfFileType);
        final int _tmpOrientation;
        _tmpOrientation = _cursor.getInt(_cursorIndexOfOrientation);
        final String _tmpSupportedImageSizes;
        if (_cursor.isNull(_cursorIndexOfSupportedImageSizes)) {
          _tmpSupportedImageSizes = null;
        } else {
          _tmpSupportedImageSizes = _cursor.getString(_cursorIndexOfSupportedImageSizes);
        }
        final String _tmpDownloadedSizes;
        if (_cursor.isNull(_cursorIndexOfDownloadedSizes)) {
          _tmpDownloadedSizes = null;
        } else {
          _tmpDownloadedSizes = _cursor.getString(_cursorIndexOfDownloadedSizes);
        }
        final String _tmpOriginalFileName;
        if (_cursor.isNull(_cursorIndexOfOriginalFileName)) {
          _tmpOriginalFileName = null;
        } else {
          _tmpOriginalFileName = _cursor.getString(_cursorIndexOfOriginalFileName);
        }
        final String _tmpStorageFileNames;
        if (_cursor.isNull(_cursorIndexOfStorageFileNames)) {
          _tmpStorageFileNames = null;
        } else {
          _tmpStorageFileNames = _cursor.getString(_cursorIndexOfStorageFileNames);
        }
        final Integer _tmpLinkedToPhoto;
        if (_cursor.isNull(_cursorIndexOfLinkedToPhoto)) {
          _tmpLinkedToPhoto = null;
        } else {
          // The value read here equals the photoId argument for every row, because the WHERE
          // clause only admits exact matches.
          _tmpLinkedToPhoto = _cursor.getInt(_cursorIndexOfLinkedToPhoto);
        }
        final boolean _tmpIsInSdCard;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsInSdCard);
        _tmpIsInSdCard = _tmp != 0;
        final boolean _tmpIsVisibleInThumbnailMode;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsVisibleInThumbnailMode);
        _tmpIsVisibleInThumbnailMode = _tmp_1 != 0;
        _item = new ImageMetadataEntity(_tmpObjectId,_tmpCamera,_tmpPayloadSize,_tmpWidth,_tmpHeight,_tmpSize,_tmpTimeStampDays,_tmpTimeStampMs,_tmpImageType,_tmpFileType,_tmpOrientation,_tmpSupportedImageSizes,_tmpDownloadedSizes,_tmpOriginalFileName,_tmpStorageFileNames,_tmpLinkedToPhoto,_tmpIsInSdCard,_tmpIsVisibleInThumbnailMode);
        // As in the other readers, the key is applied through setPosition after construction.
        _item.setPosition(_cursor.getInt(_cursorIndexOfId));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing in the finally block frees the cursor even if building an entity throws partway
      // through the rows.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns all rows for one camera, in the order SQLite yields them. A null cameraId produces an
  // empty list, because camera=NULL never holds in SQL.
  @Override
  public Object findByCamera(final String cameraId,
      final Continuation<? super List<ImageMetadataEntity>> $completion) {
    final String _sql = "SELECT * FROM ImageMetadata WHERE camera=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (cameraId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cameraId);
    }
    // The signal lets coroutine cancellation reach execute, as in the other suspending reads.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ImageMetadataEntity>>() {
      @Override
      public List<ImageMetadataEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "objectId");
          final int _cursorIndexOfCamera = CursorUtil.getColumnIndexOrThrow(_cursor, "camera");
          final int _cursorIndexOfPayloadSize = CursorUtil.getColumnIndexOrThrow(_cursor, "payloadSize");
          final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
          final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
          final int _cursorIndexOfTimeStampDays = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStampDays");
          final int _cursorIndexOfTimeStampMs = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStampMs");
          final int _cursorIndexOfImageType = CursorUtil.getColumnIndexOrThrow(_cursor, "imageType");
          final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "fileType");
          final int _cursorIndexOfOrientation = CursorUtil.getColumnIndexOrThrow(_cursor, "orientation");
          final int _cursorIndexOfSupportedImageSizes = CursorUtil.getColumnIndexOrThrow(_cursor, "supportedImageSizes");
          final int _cursorIndexOfDownloadedSizes = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadedSizes");
          final int _cursorIndexOfOriginalFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "originalFileName");
          final int _cursorIndexOfStorageFileNames = CursorUtil.getColumnIndexOrThrow(_cursor, "storageFileNames");
          final int _cursorIndexOfLinkedToPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "linkedToPhoto");
          final int _cursorIndexOfIsInSdCard = CursorUtil.getColumnIndexOrThrow(_cursor, "isInSdCard");
          final int _cursorIndexOfIsVisibleInThumbnailMode = CursorUtil.getColumnIndexOrThrow(_cursor, "isVisibleInThumbnailMode");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          // The capacity comes from the row count, so a camera with no rows yields an empty list.
          final List<ImageMetadataEntity> _result = new ArrayList<ImageMetadataEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ImageMetadataEntity _item;
            final int _tmpObjectId;
            _tmpObjectId = _cursor.getInt(_cursorIndexOfObjectId);
            final String _tmpCamera;
            if (_cursor.isNull(_cursorIndexOfCamera)) {
              _tmpCamera = null;
            } else {
              _tmpCamera = _cursor.getString(_cursorIndexOfCamera);
            }
            final int _tmpPayloadSize;
            _tmpPayloadSize = _cursor.getInt(_cursorIndexOfPayloadSize);
            final int _tmpWidth;
            _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
            final int _tmpHeight;
            _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
            final int _tmpSize;
            _tmpSize = _cursor.getInt(_cursorIndexOfSize);
            final int _tmpTimeStampDays;
            _tmpTimeStampDays = _cursor.getInt(_cursorIndexOfTimeStampDays);
            final int _tmpTimeStampMs;
            _tmpTimeStampMs = _cursor.getInt(_cursorIndexOfTimeStampMs);
            final int _tmpImageType;
            _tmpImageType = _cursor.getInt(_cursorIndexOfImageType);
            final int _tmpFileType;
            _tmpFileType = _cursor.getInt(_cursorIndexOfFileType);
            final int _tmpOrientation;
            _tmpOrientation = _cursor.getInt(_cursorIndexOfOrientation);
            final String _tmpSupportedImageSizes;
            if (_cursor.isNull(_cursorIndexOfSupportedImageSizes)) {
              _tmpSupportedImageSizes = null;
            } else {
              _tmpSupportedImageSizes = _cursor.getString(_cursorIndexOfSupportedImageSizes);
            }
            final String _tmpDownloadedSizes;
            if (_cursor.isNull(_cursorIndexOfDownloadedSizes)) {
              _tmpDownloadedSizes = null;
            } else {
              _tmpDownloadedSizes = _cursor.getString(_cursorIndexOfDownloadedSizes);
            }
            final String _tmpOriginalFileName;
            if (_cursor.isNull(_cursorIndexOfOriginalFileName)) {
              _tmpOriginalFileName = null;
            } else {
              _tmpOriginalFileName = _cursor.getString(_cursorIndexOfOriginalFileName);
            }
            final String _tmpStorageFileNames;
            if (_cursor.isNull(_cursorIndexOfStorageFileNames)) {
              _tmpStorageFileNames = null;
            } else {
              _tmpStorageFileNames = _cursor.getString(_cursorIndexOfStorageFileNames);
            }
            final Integer _tmpLinkedToPhoto;
            if (_cursor.isNull(_cursorIndexOfLinkedToPhoto)) {
              _tmpLinkedToPhoto = null;
            } else {
              _tmpLinkedToPhoto = _cursor.getInt(_cursorIndexOfLinkedToPhoto);
            }
            final boolean _tmpIsInSdCard;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsInSdCard);
            _tmpIsInSdCard = _tmp != 0;
            final boolean _tmpIsVisibleInThumbnailMode;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsVisibleInThumbnailMode);
            _tmpIsVisibleInThumbnailMode = _tmp_1 != 0;
            // Built exactly as in findByCameraAndTimeStampDays; changing the column mapping means
            // updating all five readers alike.
            _item = new ImageMetadataEntity(_tmpObjectId,_tmpCamera,_tmpPayloadSize,_tmpWidth,_tmpHeight,_tmpSize,_tmpTimeStampDays,_tmpTimeStampMs,_tmpImageType,_tmpFileType,_tmpOrientation,_tmpSupportedImageSizes,_tmpDownloadedSizes,_tmpOriginalFileName,_tmpStorageFileNames,_tmpLinkedToPhoto,_tmpIsInSdCard,_tmpIsVisibleInThumbnailMode);
            _item.setPosition(_cursor.getInt(_cursorIndexOfId));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Returning the pooled query last, after the cursor is closed, frees it for the next
          // caller whether the read succeeded or failed.
          _statement.release();
        }
      }
    }, $completion);
  }
}
