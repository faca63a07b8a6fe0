/*
 * Persists NameListMapper rows in the TagMapper table, looked up by project_id. The row holds
 * nullable integer columns, nullable text columns and a delimiter character stored as its numeric
 * code. The constructor prepares insert, delete and delete-by-project statements on the given
 * database. insert and deleteByProjectId write inside a transaction. findByProjectId maps the
 * first matching row back to a NameListMapper, and countByProjectId counts the rows for a project.
 * Every public operation goes through CoroutinesRoom.execute with the caller's continuation and
 * returns Room's suspend result.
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

import entity.NameListMapper;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class TagMapperDaoImpl implements TagMapperDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<NameListMapper> __insertionAdapterOfNameListMapper;

  private final EntityDeletionOrUpdateAdapter<NameListMapper> __deletionAdapterOfNameListMapper;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByProjectId;

  public TagMapperDaoImpl(final RoomDatabase __db) {
    this.database = __db;
    // Column names differ from the getters. first_name and last_name hold the two name indexes,
    // and grouping_one and grouping_two hold the grouping indexes. grouping_one_key and
    // grouping_two_key hold the group strings, barcode holds the code index, raw_data holds the
    // headers and raw_data_type holds the mapper type. The placeholders follow that column order.
    this.__insertionAdapterOfNameListMapper = new EntityInsertionAdapter<NameListMapper>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE turns a uniqueness conflict into replacing the existing row instead of
        // aborting.
        return "INSERT OR REPLACE INTO `TagMapper` (`project_id`,`first_name`,`last_name`,`grouping_one`,`grouping_two`,`grouping_one_key`,`grouping_two_key`,`barcode`,`raw_data`,`raw_data_type`,`delimiter`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final NameListMapper entity) {
        // project_id comes from a primitive long, so it never binds NULL.
        statement.bindLong(1, entity.getProjectId());
        // Each null Integer or String is written as SQL NULL. A non-null Integer is unboxed and
        // widened to long for bindLong.
        if (entity.getFirstNameIndex() == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, entity.getFirstNameIndex());
        }
        if (entity.getLastNameIndex() == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.getLastNameIndex());
        }
        if (entity.getFirstGroupingIndex() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.getFirstGroupingIndex());
        }
        if (entity.getSecondGroupingIndex() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getSecondGroupingIndex());
        }
        if (entity.getFirstGroup() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getFirstGroup());
        }
        if (entity.getSecondGroup() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getSecondGroup());
        }
        if (entity.getCodeIndex() == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, entity.getCodeIndex());
        }
        if (entity.getHeaders() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getHeaders());
        }
        if (entity.getMapperType() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getMapperType());
        }
        // The char delimiter widens to its UTF-16 code, so ',' is stored as 44 and comes back as
        // ',' through the cast on read.
        statement.bindLong(11, entity.getDelimiter());
      }
    };
    // Removes every row whose project_id equals the entity's; no other field is compared.
    this.__deletionAdapterOfNameListMapper = new EntityDeletionOrUpdateAdapter<NameListMapper>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `TagMapper` WHERE `project_id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final NameListMapper entity) {
        statement.bindLong(1, entity.getProjectId());
      }
    };
    // Compiled once and shared; deleteByProjectId acquires and releases it around each use.
    this.__preparedStmtOfDeleteByProjectId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM TagMapper WHERE project_id=?";
        return _query;
      }
    };
  }

  /**
   * No type converters are needed because every column maps to a String or a number.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Object findByProjectId(final long projectId, final Continuation<? super NameListMapper> continuation) {
    // The project id is a primitive, so it is always bound as a number and needs no null branch.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM TagMapper WHERE project_id=?", 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, projectId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<NameListMapper>() {
      @Override
      public NameListMapper call() {
        // The cursor is closed and the pooled query released in the finally block, even if mapping
        // throws.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Each lookup throws IllegalArgumentException if the column is absent from the result.
          final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
          final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "first_name");
          final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "last_name");
          final int _cursorIndexOfGroupingOne = CursorUtil.getColumnIndexOrThrow(_cursor, "grouping_one");
          final int _cursorIndexOfGroupingTwo = CursorUtil.getColumnIndexOrThrow(_cursor, "grouping_two");
          final int _cursorIndexOfGroupingOneKey = CursorUtil.getColumnIndexOrThrow(_cursor, "grouping_one_key");
          final int _cursorIndexOfGroupingTwoKey = CursorUtil.getColumnIndexOrThrow(_cursor, "grouping_two_key");
          final int _cursorIndexOfBarcode = CursorUtil.getColumnIndexOrThrow(_cursor, "barcode");
          final int _cursorIndexOfRawData = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_data");
          final int _cursorIndexOfRawDataType = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_data_type");
          final int _cursorIndexOfDelimiter = CursorUtil.getColumnIndexOrThrow(_cursor, "delimiter");
          final NameListMapper _result;
          // Only the first row is read, and any further rows for the same project are ignored.
          // With no row, the result is null.
          if (_cursor.moveToFirst()) {
            final long _tmpProjectId;
            _tmpProjectId = _cursor.getLong(_cursorIndexOfProjectId);
            final Integer _tmpFirstName;
            // Checking isNull first keeps a stored NULL as null instead of reading it as a number.
            if (_cursor.isNull(_cursorIndexOfFirstName)) {
              _tmpFirstName = null;
            } else {
              _tmpFirstName = _cursor.getInt(_cursorIndexOfFirstName);
            }
            final Integer _tmpLastName;
            if (_cursor.isNull(_cursorIndexOfLastName)) {
              _tmpLastName = null;
            } else {
              _tmpLastName = _cursor.getInt(_cursorIndexOfLastName);
            }
            final Integer _tmpGroupingOne;
            if (_cursor.isNull(_cursorIndexOfGroupingOne)) {
              _tmpGroupingOne = null;
            } else {
              _tmpGroupingOne = _cursor.getInt(_cursorIndexOfGroupingOne);
            }
            final Integer _tmpGroupingTwo;
            if (_cursor.isNull(_cursorIndexOfGroupingTwo)) {
              _tmpGroupingTwo = null;
            } else {
              _tmpGroupingTwo = _cursor.getInt(_cursorIndexOfGroupingTwo);
            }
            final String _tmpGroupingOneKey;
            if (_cursor.isNull(_cursorIndexOfGroupingOneKey)) {
              _tmpGroupingOneKey = null;
            } else {
              _tmpGroupingOneKey = _cursor.getString(_cursorIndexOfGroupingOneKey);
            }
            final String _tmpGroupingTwoKey;
            if (_cursor.isNull(_cursorIndexOfGroupingTwoKey)) {
              _tmpGroupingTwoKey = null;
            } else {
              _tmpGroupingTwoKey = _cursor.getString(_cursorIndexOfGroupingTwoKey);
            }
            final Integer _tmpBarcode;
            if (_cursor.isNull(_cursorIndexOfBarcode)) {
              _tmpBarcode = null;
            } else {
              _tmpBarcode = _cursor.getInt(_cursorIndexOfBarcode);
            }
            final String _tmpRawData;
            if (_cursor.isNull(_cursorIndexOfRawData)) {
              _tmpRawData = null;
            } else {
              _tmpRawData = _cursor.getString(_cursorIndexOfRawData);
            }
            final String _tmpRawDataType;
            if (_cursor.isNull(_cursorIndexOfRawDataType)) {
              _tmpRawDataType = null;
            } else {
              _tmpRawDataType = _cursor.getString(_cursorIndexOfRawDataType);
            }
            final char _tmpDelimiter;
            // The bind path only writes char codes 0 to 65535, so this narrowing cast gets back
            // the character that was stored.
            _tmpDelimiter = (char) _cursor.getInt(_cursorIndexOfDelimiter);
            // Arguments follow the constructor's order, which matches the column order of the
            // insert.
            _result = new NameListMapper(_tmpProjectId,_tmpFirstName,_tmpLastName,_tmpGroupingOne,_tmpGroupingTwo,_tmpGroupingOneKey,_tmpGroupingTwoKey,_tmpBarcode,_tmpRawData,_tmpRawDataType,_tmpDelimiter);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object countByProjectId(final long projectId, final Continuation<? super Integer> continuation) {
    // COUNT() with a WHERE clause always returns exactly one row, so a project with no rows gives
    // 0. The null branches below only guard the cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT() FROM TagMapper WHERE project_id=?", 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, projectId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      public Integer call() {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              // Column 0 is the only column the count query returns.
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object insert(final NameListMapper row, final Continuation<? super Unit> continuation) {
    // The true flag marks this as a write run inside a transaction.
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        database.beginTransaction();
        try {
          __insertionAdapterOfNameListMapper.insert(row);
          // If insert throws, this is skipped and endTransaction rolls the insert back.
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteByProjectId(final long projectId, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        // The shared statement is bound before the transaction begins.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByProjectId.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, projectId);
        database.beginTransaction();
        try {
          // Removes all rows for the project; a project with none is not an error.
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
          // The statement is released after the transaction ends, so a later call can reuse it.
          __preparedStmtOfDeleteByProjectId.release(_stmt);
        }
      }
    }, continuation);
  }
}
