/*
 * Persists Camera records in the Unleasheds table through Room, exposing suspend-style methods
 * that finish through the caller's Continuation. Adapters are built once in the constructor and
 * reused for every call. insert and delete each run their adapter inside an explicit transaction
 * on Room's transaction executor. getAllCameras reads every row back into a new Camera, turning
 * the two integer flag columns into booleans and passing the accessories and enabledFeatures text
 * through the same converter instances the insert binder used to produce it.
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

import converter.AccessoryListConverter;
import converter.FeatureListConverter;

import entity.AccessoryEntity;
import entity.Camera;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class CameraDaoImpl implements CameraDao {
  /**
   * Converts the accessory list to the text stored in the accessories column, and that text back
   * to a list; the insert binder and getAllCameras share this one instance.
   */
  private final AccessoryListConverter accessoryConverter = new AccessoryListConverter();

  /**
   * Same role as accessoryConverter, for the enabledFeatures column and the List of Integer
   * feature values.
   */
  private final FeatureListConverter featureConverter = new FeatureListConverter();

  /**
   * Every adapter, shared statement and query here is bound to this database, and transactions
   * begin and end on it.
   */
  private final RoomDatabase database;

  /**
   * Room compiles its INSERT once and reuses it, calling bind below for each Camera passed to
   * insert.
   */
  private final EntityInsertionAdapter<Camera> insertAdapter;

  /**
   * Matches on address alone, so a Camera whose other fields differ from the stored row still
   * deletes it.
   */
  private final EntityDeletionOrUpdateAdapter<Camera> deleteAdapter;

  private final EntityDeletionOrUpdateAdapter<Camera> updateAdapter;

  private final SharedSQLiteStatement deleteByAddressStatement;

  public CameraDaoImpl(final RoomDatabase __db) {
    this.database = __db;
    this.insertAdapter = new EntityInsertionAdapter<Camera>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a clash on a unique or primary key delete the old row and write this
        // one, so inserting a Camera that collides with a stored row overwrites it instead of
        // throwing.
        return "INSERT OR REPLACE INTO `Unleasheds` (`address`,`serialNumber`,`name`,`isEntagged`,`isActive`,`model`,`firmwareVersion`,`accessories`,`shutterOpenTimestamp`,`longExposureDuration`,`enabledFeatures`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final Camera entity) {
        // Placeholders are 1-based and follow the column list in createQuery; nullable strings go
        // through bindNull because bindString does not accept null.
        if (entity.getAddress() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getAddress());
        }
        if (entity.getSerialNumber() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getSerialNumber());
        }
        if (entity.getName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getName());
        }
        // getAutoConnect lands in the isEntagged column as 1 or 0, since SQLite has no boolean
        // type; getAllCameras turns any nonzero value back into true.
        final int _tmp = entity.getAutoConnect() ? 1 : 0;
        statement.bindLong(4, _tmp);
        // getEnabled is stored the same way in the isActive column.
        final int _tmp_1 = entity.getEnabled() ? 1 : 0;
        statement.bindLong(5, _tmp_1);
        if (entity.getModel() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getModel());
        }
        if (entity.getFirmware() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getFirmware());
        }
        // The converter's output, or NULL when it returns null, is what the accessories column
        // holds; getAllCameras hands that same text back to fromDatabase.
        final String _tmp_2 = accessoryConverter.toDatabase(entity.getAccessories());
        if (_tmp_2 == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, _tmp_2);
        }
        // getLastConnectionTime fills shutterOpenTimestamp and getCurrentIndex fills
        // longExposureDuration; both are primitives, so they are bound directly with no null
        // branch.
        statement.bindLong(9, entity.getLastConnectionTime());
        statement.bindLong(10, entity.getCurrentIndex());
        final String _tmp_3 = featureConverter.toDatabase(entity.getFeatures());
        if (_tmp_3 == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, _tmp_3);
        }
      }
    };
    this.deleteAdapter = new EntityDeletionOrUpdateAdapter<Camera>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Unleasheds` WHERE `address` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final Camera entity) {
        // Only the address is bound; a null address binds NULL, and because NULL = NULL is never
        // true in SQL, that delete removes no rows.
        if (entity.getAddress() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getAddress());
        }
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<Camera>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `Unleasheds` SET `address` = ?,`serialNumber` = ?,`name` = ?,`isEntagged` = ?,`isActive` = ?,`model` = ?,`firmwareVersion` = ?,`accessories` = ?,`shutterOpenTimestamp` = ?,`longExposureDuration` = ?,`enabledFeatures` = ? WHERE `address` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final Camera entity) {
        if (entity.getAddress() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getAddress());
        }
        if (entity.getSerialNumber() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getSerialNumber());
        }
        if (entity.getName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getName());
        }
        final int _tmp = entity.getAutoConnect() ? 1 : 0;
        statement.bindLong(4, _tmp);
        final int _tmp_1 = entity.getEnabled() ? 1 : 0;
        statement.bindLong(5, _tmp_1);
        if (entity.getModel() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getModel());
        }
        if (entity.getFirmware() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getFirmware());
        }
        final String _tmp_2 = accessoryConverter.toDatabase(entity.getAccessories());
        if (_tmp_2 == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, _tmp_2);
        }
        statement.bindLong(9, entity.getLastConnectionTime());
        statement.bindLong(10, entity.getCurrentIndex());
        final String _tmp_3 = featureConverter.toDatabase(entity.getFeatures());
        if (_tmp_3 == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, _tmp_3);
        }
        if (entity.getAddress() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getAddress());
        }
      }
    };
    this.deleteByAddressStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM Unleasheds WHERE address = ?";
      }
    };
  }

  public static List<Class<?>> requiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Object delete(final Camera camera, final Continuation<? super Unit> $completion) {
    // Passing true dispatches the Callable on Room's transaction executor, so the write leaves the
    // caller's thread and the coroutine suspends until it finishes.
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // If handle throws, endTransaction runs without the success mark, and the delete is rolled
        // back.
        database.beginTransaction();
        try {
          deleteAdapter.handle(camera);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insert(final Camera camera, final Continuation<? super Unit> $completion) {
    // Same transaction pattern as delete: success is marked only after the adapter returns.
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          // The row id that insert produces is not returned; under OR REPLACE, removing the
          // clashing row and writing the new one both happen inside this transaction.
          insertAdapter.insert(camera);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object getAllCameras(final Continuation<? super List<Camera>> $completion) {
    final String _sql = "SELECT * FROM Unleasheds";
    // The pooled query takes zero arguments and must be released once the cursor is finished,
    // which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false keeps this read off the transaction executor; if the calling coroutine is cancelled,
    // the cancellation signal is cancelled with it.
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<Camera>>() {
      @Override
      public List<Camera> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Column indexes are looked up by name once per query rather than once per row;
          // getColumnIndexOrThrow throws at once if the result lacks a column.
          final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
          final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "serialNumber");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfIsEntagged = CursorUtil.getColumnIndexOrThrow(_cursor, "isEntagged");
          final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isActive");
          final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
          final int _cursorIndexOfFirmwareVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareVersion");
          final int _cursorIndexOfAccessories = CursorUtil.getColumnIndexOrThrow(_cursor, "accessories");
          final int _cursorIndexOfShutterOpenTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "shutterOpenTimestamp");
          final int _cursorIndexOfLongExposureDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "longExposureDuration");
          final int _cursorIndexOfEnabledFeatures = CursorUtil.getColumnIndexOrThrow(_cursor, "enabledFeatures");
          // The list is presized to the row count; an empty table yields an empty list, never
          // null.
          final List<Camera> _result = new ArrayList<Camera>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Camera _item;
            final String _tmpAddress;
            // Each text column keeps SQL NULL as Java null instead of reading it with getString.
            if (_cursor.isNull(_cursorIndexOfAddress)) {
              _tmpAddress = null;
            } else {
              _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
            }
            final String _tmpSerialNumber;
            if (_cursor.isNull(_cursorIndexOfSerialNumber)) {
              _tmpSerialNumber = null;
            } else {
              _tmpSerialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final boolean _tmpIsEntagged;
            final int _tmp;
            // Any nonzero value counts as true, so a stored 1, or any other nonzero integer, reads
            // back as true and 0 as false.
            _tmp = _cursor.getInt(_cursorIndexOfIsEntagged);
            _tmpIsEntagged = _tmp != 0;
            final boolean _tmpIsActive;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsActive);
            _tmpIsActive = _tmp_1 != 0;
            final String _tmpModel;
            if (_cursor.isNull(_cursorIndexOfModel)) {
              _tmpModel = null;
            } else {
              _tmpModel = _cursor.getString(_cursorIndexOfModel);
            }
            final String _tmpFirmwareVersion;
            if (_cursor.isNull(_cursorIndexOfFirmwareVersion)) {
              _tmpFirmwareVersion = null;
            } else {
              _tmpFirmwareVersion = _cursor.getString(_cursorIndexOfFirmwareVersion);
            }
            final String _tmpAccessoriesJson;
            if (_cursor.isNull(_cursorIndexOfAccessories)) {
              _tmpAccessoriesJson = null;
            } else {
              _tmpAccessoriesJson = _cursor.getString(_cursorIndexOfAccessories);
            }
            final List<AccessoryEntity> _tmpAccessories;
            // A NULL column reaches fromDatabase as null; the list returned then is whatever the
            // converter produces for null.
            _tmpAccessories = accessoryConverter.fromDatabase(_tmpAccessoriesJson);
            final long _tmpShutterOpenTimestamp;
            _tmpShutterOpenTimestamp = _cursor.getLong(_cursorIndexOfShutterOpenTimestamp);
            final int _tmpLongExposureDuration;
            _tmpLongExposureDuration = _cursor.getInt(_cursorIndexOfLongExposureDuration);
            final String _tmpEnabledFeaturesJson;
            if (_cursor.isNull(_cursorIndexOfEnabledFeatures)) {
              _tmpEnabledFeaturesJson = null;
            } else {
              _tmpEnabledFeaturesJson = _cursor.getString(_cursorIndexOfEnabledFeatures);
            }
            final List<Integer> _tmpEnabledFeatures;
            _tmpEnabledFeatures = featureConverter.fromDatabase(_tmpEnabledFeaturesJson);
            // Arguments are positional and mirror the binder's order: address, serialNumber, name,
            // the two flags, model, firmware, accessories, the timestamp, the duration and the
            // feature list.
            _item = new Camera(_tmpAddress,_tmpSerialNumber,_tmpName,_tmpIsEntagged,_tmpIsActive,_tmpModel,_tmpFirmwareVersion,_tmpAccessories,_tmpShutterOpenTimestamp,_tmpLongExposureDuration,_tmpEnabledFeatures);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed first; release then returns the statement to Room's shared pool,
          // where another query may rebind it.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }
}
