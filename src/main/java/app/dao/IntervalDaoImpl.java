/*
 * Reads and writes rows of the Intervals table, selecting them by the unleashedAddress column. The
 * constructor prepares reusable insert, delete, update and delete-by-address statements on the
 * given database. insert and deleteByAddress run their statement inside a transaction, and
 * findByAddress maps the first matching row to an IntervalEntity. Every public operation is handed
 * to CoroutinesRoom.execute with the caller's continuation, so it returns Room's suspend result
 * rather than the value itself, and it must be called from a coroutine.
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

import entity.IntervalEntity;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class IntervalDaoImpl implements IntervalDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<IntervalEntity> __insertionAdapterOfIntervalEntity;

  private final EntityDeletionOrUpdateAdapter<IntervalEntity> __deletionAdapterOfIntervalEntity;

  private final EntityDeletionOrUpdateAdapter<IntervalEntity> __updateAdapterOfIntervalEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByAddress;

  public IntervalDaoImpl(final RoomDatabase __db) {
    this.database = __db;
    // The six placeholders follow the column list, so bind must write address, interval,
    // remaining, total, first day and first time in that order. A uniqueness conflict deletes the
    // old row and writes the new one instead of failing.
    this.__insertionAdapterOfIntervalEntity = new EntityInsertionAdapter<IntervalEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `Intervals` (`unleashedAddress`,`interval`,`remaining_shot`,`total_shot`,`first_shot_day`,`first_shot_time`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final IntervalEntity entity) {
        // A null address is bound as SQL NULL instead of being passed to bindString.
        if (entity.getUnleashedAddress() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getUnleashedAddress());
        }
        statement.bindLong(2, entity.getInterval());
        statement.bindLong(3, entity.getRemainingShot());
        statement.bindLong(4, entity.getTotalShot());
        statement.bindLong(5, entity.getFirstShotDay());
        statement.bindLong(6, entity.getFirstShotTime());
      }
    };
    // Matches only on unleashedAddress, so every row with the entity's address goes, whatever its
    // other fields hold.
    this.__deletionAdapterOfIntervalEntity = new EntityDeletionOrUpdateAdapter<IntervalEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Intervals` WHERE `unleashedAddress` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final IntervalEntity entity) {
        if (entity.getUnleashedAddress() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getUnleashedAddress());
        }
      }
    };
    // UPDATE OR ABORT stops and undoes the statement on a constraint violation. Placeholder 7 is
    // the WHERE key, bound from the same address as column 1, so the row is found by its current
    // address and this statement never changes an address.
    this.__updateAdapterOfIntervalEntity = new EntityDeletionOrUpdateAdapter<IntervalEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `Intervals` SET `unleashedAddress` = ?,`interval` = ?,`remaining_shot` = ?,`total_shot` = ?,`first_shot_day` = ?,`first_shot_time` = ? WHERE `unleashedAddress` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final IntervalEntity entity) {
        if (entity.getUnleashedAddress() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getUnleashedAddress());
        }
        statement.bindLong(2, entity.getInterval());
        statement.bindLong(3, entity.getRemainingShot());
        statement.bindLong(4, entity.getTotalShot());
        statement.bindLong(5, entity.getFirstShotDay());
        statement.bindLong(6, entity.getFirstShotTime());
        if (entity.getUnleashedAddress() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getUnleashedAddress());
        }
      }
    };
    // The statement is compiled once and shared. deleteByAddress acquires it and releases it after
    // use, so one caller uses it at a time.
    this.__preparedStmtOfDeleteByAddress = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Intervals WHERE unleashedAddress = ?";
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
  public Object insert(final IntervalEntity interval, final Continuation<? super Unit> continuation) {
    // The true flag tells Room the callable writes inside a transaction.
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        database.beginTransaction();
        try {
          __insertionAdapterOfIntervalEntity.insert(interval);
          // Marking success before endTransaction commits the insert. If insert throws, this line
          // is skipped and endTransaction rolls the insert back.
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object findByAddress(final String address, final Continuation<? super IntervalEntity> continuation) {
    // The query object comes from Room's pool and must go back. The finally block below releases
    // it after the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Intervals WHERE unleashedAddress= ?", 1);
    int _argIndex = 1;
    // A null address binds NULL, and `= NULL` is never true in SQL, so the query finds no row and
    // the result is null.
    if (address == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, address);
    }
    // The signal is handed to execute so Room can cancel the query along with the coroutine.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<IntervalEntity>() {
      @Override
      public IntervalEntity call() {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Each lookup throws IllegalArgumentException if the column is absent, so a renamed
          // column fails here instead of yielding wrong values.
          final int _cursorIndexOfUnleashedAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "unleashedAddress");
          final int _cursorIndexOfInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "interval");
          final int _cursorIndexOfRemainingShot = CursorUtil.getColumnIndexOrThrow(_cursor, "remaining_shot");
          final int _cursorIndexOfTotalShot = CursorUtil.getColumnIndexOrThrow(_cursor, "total_shot");
          final int _cursorIndexOfFirstShotDay = CursorUtil.getColumnIndexOrThrow(_cursor, "first_shot_day");
          final int _cursorIndexOfFirstShotTime = CursorUtil.getColumnIndexOrThrow(_cursor, "first_shot_time");
          final IntervalEntity _result;
          // Only the first row is read. With no match, moveToFirst is false and the method yields
          // null.
          if (_cursor.moveToFirst()) {
            final String _tmpUnleashedAddress;
            if (_cursor.isNull(_cursorIndexOfUnleashedAddress)) {
              _tmpUnleashedAddress = null;
            } else {
              _tmpUnleashedAddress = _cursor.getString(_cursorIndexOfUnleashedAddress);
            }
            final long _tmpInterval;
            // interval and total_shot are read as long, and the other numeric columns as int, to
            // match the IntervalEntity constructor's parameter types.
            _tmpInterval = _cursor.getLong(_cursorIndexOfInterval);
            final int _tmpRemainingShot;
            _tmpRemainingShot = _cursor.getInt(_cursorIndexOfRemainingShot);
            final long _tmpTotalShot;
            _tmpTotalShot = _cursor.getLong(_cursorIndexOfTotalShot);
            final int _tmpFirstShotDay;
            _tmpFirstShotDay = _cursor.getInt(_cursorIndexOfFirstShotDay);
            final int _tmpFirstShotTime;
            _tmpFirstShotTime = _cursor.getInt(_cursorIndexOfFirstShotTime);
            // Arguments must stay in the constructor's order: address, interval, remaining, total,
            // first day, first time.
            _result = new IntervalEntity(_tmpUnleashedAddress,_tmpInterval,_tmpRemainingShot,_tmpTotalShot,_tmpFirstShotDay,_tmpFirstShotTime);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Closing and releasing here runs even when mapping throws, so neither the cursor nor
          // the pooled query is leaked.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteByAddress(final String address, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        // The shared statement is bound before the transaction starts; only the execution itself
        // is inside it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByAddress.acquire();
        int _argIndex = 1;
        if (address == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, address);
        }
        database.beginTransaction();
        try {
          // The count of removed rows is discarded, so deleting an address that has no row is not
          // an error.
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
          // The statement is released after endTransaction so a later call can reuse it.
          __preparedStmtOfDeleteByAddress.release(_stmt);
        }
      }
    }, continuation);
  }
}
