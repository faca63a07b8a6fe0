/*
 * Stores NameListProjectEntity rows in the NameListProjects table through Room, exposing
 * suspend-style methods that complete through a Continuation. insertProject writes four fields
 * plus the row id inside a transaction and returns the resulting row id. findById and
 * findByExternalId map the first matching row or give null, and getAllProjects maps every row.
 * Each read builds the entity from the four-argument constructor, then copies the id column in
 * through setSyncTimestamp, the accessor the insert binder reads the id from. upsert goes through
 * the interface's default implementation, and deleteByKey removes only rows that match source,
 * external id and title together.
 */
package app.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import entity.NameListProjectEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class ProjectDaoImpl implements ProjectDao {
  /**
   * Every adapter, shared statement and query here is bound to this database, and the write
   * methods open their transactions on it.
   */
  private final RoomDatabase database;

  /**
   * Private and used only by insertProject, which asks it for the written row id.
   */
  private final EntityInsertionAdapter<NameListProjectEntity> insertAdapter;

  private final SharedSQLiteStatement updateStatement;

  private final SharedSQLiteStatement deleteByIdStatement;

  private final SharedSQLiteStatement deleteByTitleStatement;

  /**
   * deleteByKey acquires this compiled DELETE, binds three arguments to it and releases it after
   * each call.
   */
  private final SharedSQLiteStatement deleteByKeyStatement;

  public ProjectDaoImpl(final RoomDatabase __db) {
    this.database = __db;
    this.insertAdapter = new EntityInsertionAdapter<NameListProjectEntity>(__db) {
      @Override
      public String createQuery() {
        // Placeholder numbers follow the column list: 1 project_source, 2 external_project_id, 3
        // title, 4 sync_interval, 5 id; OR REPLACE overwrites a row that clashes on a key instead
        // of failing.
        return "INSERT OR REPLACE INTO `NameListProjects` (`project_source`,`external_project_id`,`title`,`sync_interval`,`id`) VALUES (?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final NameListProjectEntity entity) {
        // Null strings go through bindNull, since bindString does not accept null.
        if (entity.getProjectSource() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getProjectSource());
        }
        if (entity.getExternalProjectId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getExternalProjectId());
        }
        if (entity.getTitle() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getTitle());
        }
        // getGotPhotoSyncInterval feeds sync_interval, which the readers hand back as the
        // constructor's fourth argument.
        statement.bindLong(4, entity.getGotPhotoSyncInterval());
        // An id of 0 becomes NULL, so SQLite assigns a new row id
        statement.bindLong(5, entity.getSyncTimestamp());
      }
    };
    this.updateStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE NameListProjects SET project_source =?, external_project_id=?, title=?, sync_interval=? WHERE id=?";
      }
    };
    this.deleteByIdStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM NameListProjects WHERE id=?";
      }
    };
    this.deleteByTitleStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM NameListProjects WHERE title=?";
      }
    };
    this.deleteByKeyStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM NameListProjects WHERE project_source=? AND external_project_id=? AND title=?";
      }
    };
  }

  public static List<Class<?>> requiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Object findById(final long id, final Continuation<? super NameListProjectEntity> $completion) {
    final String _sql = "SELECT * FROM NameListProjects WHERE id=?";
    // The id is bound here, before the Callable runs, so the pooled query carries it into the
    // background read.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Runs off the transaction executor; cancelling the caller's coroutine cancels the signal and
    // the query with it.
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<NameListProjectEntity>() {
      @Override
      public NameListProjectEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfProjectSource = CursorUtil.getColumnIndexOrThrow(_cursor, "project_source");
          final int _cursorIndexOfExternalProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "external_project_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfSyncInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_interval");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final NameListProjectEntity _result;
          // Only the first row is mapped; an empty result gives the caller null rather than an
          // exception.
          if (_cursor.moveToFirst()) {
            final String _tmpProjectSource;
            if (_cursor.isNull(_cursorIndexOfProjectSource)) {
              _tmpProjectSource = null;
            } else {
              _tmpProjectSource = _cursor.getString(_cursorIndexOfProjectSource);
            }
            final String _tmpExternalProjectId;
            if (_cursor.isNull(_cursorIndexOfExternalProjectId)) {
              _tmpExternalProjectId = null;
            } else {
              _tmpExternalProjectId = _cursor.getString(_cursorIndexOfExternalProjectId);
            }
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final int _tmpSyncInterval;
            _tmpSyncInterval = _cursor.getInt(_cursorIndexOfSyncInterval);
            // The constructor has no id parameter, so the stored row id is copied in afterwards
            // with setSyncTimestamp.
            _result = new NameListProjectEntity(_tmpProjectSource,_tmpExternalProjectId,_tmpTitle,_tmpSyncInterval);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            // Example: a stored row with id 7 comes back with setSyncTimestamp(7), so passing that
            // entity to insertProject binds 7 again, and OR REPLACE overwrites the same row.
            _result.setSyncTimestamp(_tmpId);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object findByExternalId(final String externalProjectId,
      final Continuation<? super NameListProjectEntity> $completion) {
    final String _sql = "SELECT * FROM NameListProjects WHERE external_project_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null externalProjectId binds NULL, and because external_project_id = NULL is never true in
    // SQL, the lookup then gives null even for rows whose column is NULL.
    if (externalProjectId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, externalProjectId);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<NameListProjectEntity>() {
      @Override
      public NameListProjectEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfProjectSource = CursorUtil.getColumnIndexOrThrow(_cursor, "project_source");
          final int _cursorIndexOfExternalProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "external_project_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfSyncInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_interval");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final NameListProjectEntity _result;
          // If several rows share the external id, only the first one returned is used; without
          // ORDER BY, SQLite does not promise which one that is.
          if (_cursor.moveToFirst()) {
            final String _tmpProjectSource;
            if (_cursor.isNull(_cursorIndexOfProjectSource)) {
              _tmpProjectSource = null;
            } else {
              _tmpProjectSource = _cursor.getString(_cursorIndexOfProjectSource);
            }
            final String _tmpExternalProjectId;
            if (_cursor.isNull(_cursorIndexOfExternalProjectId)) {
              _tmpExternalProjectId = null;
            } else {
              _tmpExternalProjectId = _cursor.getString(_cursorIndexOfExternalProjectId);
            }
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final int _tmpSyncInterval;
            _tmpSyncInterval = _cursor.getInt(_cursorIndexOfSyncInterval);
            _result = new NameListProjectEntity(_tmpProjectSource,_tmpExternalProjectId,_tmpTitle,_tmpSyncInterval);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _result.setSyncTimestamp(_tmpId);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object upsert(final NameListProjectEntity entity,
      final Continuation<? super Unit> $completion) {
    // Delegates to the interface's default implementation, passing this DAO so that code can call
    // back into the methods here.
    return ProjectDao.DefaultImpls.upsert(ProjectDaoImpl.this, entity, $completion);
  }

  @Override
  public Object insertProject(final NameListProjectEntity entity,
      final Continuation<? super Long> $completion) {
    // true dispatches the insert on Room's transaction executor; the row id reaches the caller
    // through the Continuation.
    return CoroutinesRoom.execute(database, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        database.beginTransaction();
        try {
          // insertAndReturnId gives the SQLite row id of the written row: the newly assigned id
          // when 0 was bound, otherwise the id that was bound.
          final Long _result = insertAdapter.insertAndReturnId(entity);
          database.setTransactionSuccessful();
          return _result;
        } finally {
          // If insertAndReturnId throws, the success mark is never set, and endTransaction rolls
          // the insert back.
          database.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object getAllProjects(final Continuation<? super List<NameListProjectEntity>> $completion) {
    final String _sql = "SELECT * FROM NameListProjects";
    // The pooled query takes no arguments and is released in the finally block after the cursor
    // closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<NameListProjectEntity>>() {
      @Override
      public List<NameListProjectEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfProjectSource = CursorUtil.getColumnIndexOrThrow(_cursor, "project_source");
          final int _cursorIndexOfExternalProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "external_project_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfSyncInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_interval");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          // Presized to the row count; an empty table gives an empty list, never null.
          final List<NameListProjectEntity> _result = new ArrayList<NameListProjectEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final NameListProjectEntity _item;
            final String _tmpProjectSource;
            if (_cursor.isNull(_cursorIndexOfProjectSource)) {
              _tmpProjectSource = null;
            } else {
              _tmpProjectSource = _cursor.getString(_cursorIndexOfProjectSource);
            }
            final String _tmpExternalProjectId;
            if (_cursor.isNull(_cursorIndexOfExternalProjectId)) {
              _tmpExternalProjectId = null;
            } else {
              _tmpExternalProjectId = _cursor.getString(_cursorIndexOfExternalProjectId);
            }
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final int _tmpSyncInterval;
            _tmpSyncInterval = _cursor.getInt(_cursorIndexOfSyncInterval);
            _item = new NameListProjectEntity(_tmpProjectSource,_tmpExternalProjectId,_tmpTitle,_tmpSyncInterval);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            // Each item gets its row id after construction, just as in findById, so every entity
            // returned carries the id of its row.
            _item.setSyncTimestamp(_tmpId);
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

  @Override
  public Object deleteByKey(final String projectSource, final String externalProjectId,
      final String title, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // acquire returns the shared statement when it is free, or a freshly compiled one if
        // another call holds it; the arguments are bound before the transaction opens.
        final SupportSQLiteStatement _stmt = deleteByKeyStatement.acquire();
        int _argIndex = 1;
        // Any null argument binds NULL, and because = NULL never matches, a call with a null part
        // deletes nothing.
        if (projectSource == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, projectSource);
        }
        _argIndex = 2;
        if (externalProjectId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, externalProjectId);
        }
        _argIndex = 3;
        if (title == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, title);
        }
        database.beginTransaction();
        try {
          // The count of removed rows is dropped, so a key that matches nothing completes
          // normally.
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
          // Releasing in the finally block, after endTransaction, returns the shared statement
          // even when the delete throws; while it stays held, each later acquire compiles a new
          // statement.
          deleteByKeyStatement.release(_stmt);
        }
      }
    }, $completion);
  }
}
