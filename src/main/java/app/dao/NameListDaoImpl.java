/*
 * Maps rows of the NameList SQLite table to NameListTagEntity objects and back, through Room's
 * coroutine bridge. The constructor builds one insert adapter, one update adapter and nine shared
 * statements against a single RoomDatabase. Methods that use a shared statement borrow it, bind
 * arguments by position, run it between beginTransaction() and endTransaction(), then hand it
 * back. Read methods bind a pooled RoomSQLiteQuery before dispatch; a Callable then walks the
 * cursor into entities and, in its finally block, closes the cursor and releases the query. The
 * entity's localVersion carries the row's id column in both directions, and nullable grouping
 * arguments are compared with IS, so null selects rows whose grouping is NULL.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import entity.NameListTagEntity;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room-style DAO for the NameList table. Every write goes through CoroutinesRoom.execute with
 * true, and every read goes through CoroutinesRoom.execute with false. Each method wraps its SQL
 * in a Callable paired with the caller's continuation and returns whatever that call yields.
 */
public final class NameListDaoImpl implements NameListDao {
  /**
   * The database every adapter and shared statement in this class is built against. Every explicit
   * transaction opened here begins and ends on it, and every read's cursor comes from it.
   */
  private final RoomDatabase __db;

  /**
   * Used only by insert(). Its INSERT OR REPLACE means that when a row with the same id already
   * exists, that row is removed and the new values are written in its place instead of the
   * statement failing with a constraint error.
   */
  private final EntityInsertionAdapter<NameListTagEntity> __insertAdapterOfNameListTagEntity;

  /**
   * Used only by update(). Its statement has fifteen placeholders: fourteen for the SET list and a
   * last one for the WHERE on id.
   */
  private final EntityDeletionOrUpdateAdapter<NameListTagEntity> __updateAdapterOfNameListTagEntity;

  /**
   * Each prepared statement below is built once per DAO instance. Every call to the matching
   * method takes it with acquire() and passes it to release() in its finally block.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateById;

  /**
   * Backs deleteById. Its single placeholder is the id, compared with a plain equals.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  /**
   * Backs deleteMatching. All six placeholders are compared with IS, so a NULL argument matches a
   * NULL column instead of matching nothing.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteMatching;

  /**
   * Backs deleteByProjectGroupOne. grouping_two does not appear in its WHERE, so rows under the
   * first grouping are removed whatever their second grouping is.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByProjectGroupOne;

  /**
   * Backs deleteByProjectGroupTwo, which narrows the previous delete by also matching grouping_two
   * with IS.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByProjectGroupTwo;

  /**
   * Backs updateSyncFlagById. The flag is the first placeholder and the id the second, the reverse
   * of the method's parameter order.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateSyncFlagById;

  /**
   * Backs updateSyncFlagByGroup. It touches every row of the project whose grouping_one matches,
   * regardless of grouping_two.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateSyncFlagByGroup;

  /**
   * Backs updateSyncFlagByGroupTwo, the same update further narrowed by grouping_two.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateSyncFlagByGroupTwo;

  /**
   * Backs deleteByProject. It matches on project_id alone, so names, groupings and flags play no
   * part.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByProject;

  /**
   * Only stores the database and creates the adapter and statement objects; no SQL runs here. Each
   * createQuery() below supplies text that Room compiles when the adapter or statement is first
   * needed, so a mistake in the SQL shows up on the first call that uses it, not when the DAO is
   * constructed.
   */
  public NameListDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    // Pairs the INSERT text with bind(). insert() calls insertAndReturnId(), which binds the given
    // entity through bind() and then runs the statement.
    this.__insertAdapterOfNameListTagEntity = new EntityInsertionAdapter<NameListTagEntity>(__db) {
      @Override
      public String createQuery() {
        // an id of 0 is stored as NULL so that SQLite assigns a new row id
        return "INSERT OR REPLACE INTO `NameList` (`project_id`,`first_name`,`last_name`,`grouping_one`,`grouping_two`,`is_done`,`code`,`sent_timestamps`,`raw_data`,`uri`,`tag_password_id`,`tag_subject_id`,`api_sync_flag`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
      }

      // Binding positions follow the column list in createQuery(): 1 is project_id through 13 is
      // api_sync_flag, then 14 is id. Reordering one side without the other stores values in the
      // wrong columns.
      @Override
      public void bind(final SupportSQLiteStatement stmt, final NameListTagEntity value) {
        // project_id is a primitive long and always binds a value. The String columns that follow
        // each test for null first, because bindString on Android statements rejects null; a null
        // field is written as SQL NULL instead.
        stmt.bindLong(1, value.getProjectId());
        if (value.getFirstName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFirstName());
        }
        if (value.getLastName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLastName());
        }
        if (value.getFirstGrouping() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFirstGrouping());
        }
        if (value.getSecondGrouping() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSecondGrouping());
        }
        // is_done has no boolean type in SQLite, so true is stored as 1 and false as 0. The read
        // methods turn it back with != 0, so any non-zero value in the column reads as true.
        final int _tmp = value.isDone() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        if (value.getCode() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCode());
        }
        if (value.getSentTimestamps() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getSentTimestamps());
        }
        if (value.getRawData() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getRawData());
        }
        if (value.getBarcodeUri() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getBarcodeUri());
        }
        if (value.getTagPasswordId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getTagPasswordId());
        }
        if (value.getTagSubjectId() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getTagSubjectId());
        }
        if (value.getSyncFlag() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getSyncFlag());
        }
        // A non-zero localVersion, say 42, targets id 42 directly. If row 42 already exists, OR
        // REPLACE deletes it and writes these values, so insert() also serves as a whole-row
        // overwrite keyed by localVersion.
        stmt.bindLong(14, value.getLocalVersion());
      }
    };
    // Used by update(). Its handle() binds the entity through bind() below, runs the UPDATE and
    // returns the number of rows the statement changed.
    this.__updateAdapterOfNameListTagEntity = new EntityDeletionOrUpdateAdapter<NameListTagEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE here means that if the new values collide with another row on a uniqueness
        // constraint, that other row is deleted instead of the update failing. SET `id` receives
        // the same value as the WHERE, so the updated row keeps its id.
        return "UPDATE OR REPLACE `NameList` SET `project_id` = ?,`first_name` = ?,`last_name` = ?,`grouping_one` = ?,`grouping_two` = ?,`is_done` = ?,`code` = ?,`sent_timestamps` = ?,`raw_data` = ?,`uri` = ?,`tag_password_id` = ?,`tag_subject_id` = ?,`api_sync_flag` = ?,`id` = ? WHERE `id` = ?";
      }

      // Positions 1 to 13 carry the same fields in the same order as the insert adapter's bind().
      // This bind adds position 15 for the WHERE, so the two must be changed together with the
      // SQL.
      @Override
      public void bind(final SupportSQLiteStatement stmt,
          final NameListTagEntity value) {
        stmt.bindLong(1, value.getProjectId());
        if (value.getFirstName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFirstName());
        }
        if (value.getLastName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLastName());
        }
        if (value.getFirstGrouping() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFirstGrouping());
        }
        if (value.getSecondGrouping() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSecondGrouping());
        }
        final int _tmp = value.isDone() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        if (value.getCode() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCode());
        }
        if (value.getSentTimestamps() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getSentTimestamps());
        }
        if (value.getRawData() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getRawData());
        }
        if (value.getBarcodeUri() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getBarcodeUri());
        }
        if (value.getTagPasswordId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getTagPasswordId());
        }
        if (value.getTagSubjectId() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getTagSubjectId());
        }
        if (value.getSyncFlag() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getSyncFlag());
        }
        // The SET id slot takes localVersion, the same value the WHERE slot takes on the next
        // line, which leaves the id unchanged.
        stmt.bindLong(14, value.getLocalVersion());
        // Because the WHERE reads localVersion, an entity whose localVersion matches no row
        // changes nothing: localVersion 7 with no row 7 makes handle() report 0, and no row is
        // created.
        stmt.bindLong(15, value.getLocalVersion());
      }
    };
    // Shared statement for updateById. A call gets the compiled statement while no other call
    // holds it; a concurrent call gets a fresh one.
    this.__preparedStmtOfUpdateById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Ten columns are set from arguments, while project_id, is_done and sent_timestamps keep
        // their stored values. The id placeholder comes last, which is why updateById binds id at
        // position 11.
        return "UPDATE NameList SET first_name=?, last_name=?, grouping_one=?, grouping_two=?, code=?, raw_data=?, uri=?, tag_password_id=?, tag_subject_id=?, api_sync_flag=? WHERE id =?";
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A plain equals on id; an id that matches no row deletes nothing and raises no error.
        return "DELETE FROM NameList WHERE id=?";
      }
    };
    this.__preparedStmtOfDeleteMatching = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // IS behaves like = for non-null values but is also true when both sides are NULL. So
        // deleteMatching(5, "Ann", null, ...) removes only project 5's rows named Ann whose
        // last_name is NULL, not rows with any last name.
        return "DELETE FROM NameList WHERE project_id IS ? AND first_name IS ? AND last_name IS ? AND grouping_one IS ? AND grouping_two IS ? AND code IS ?";
      }
    };
    this.__preparedStmtOfDeleteByProjectGroupOne = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // project_id uses = because it is bound from a primitive long and is never NULL.
        // grouping_one uses IS, so a null argument removes the project's rows that have no first
        // grouping.
        return "DELETE FROM NameList WHERE project_id=? AND grouping_one IS ?";
      }
    };
    this.__preparedStmtOfDeleteByProjectGroupTwo = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Example: (3, "A", null) deletes project 3's rows under grouping "A" that have no second
        // grouping, while rows under "A" and "B" stay.
        return "DELETE FROM NameList WHERE project_id=? AND grouping_one IS ? AND grouping_two IS ?";
      }
    };
    this.__preparedStmtOfUpdateSyncFlagById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The flag comes before the id in the SQL, so updateSyncFlagById binds the flag first even
        // though id is its first parameter.
        return "UPDATE NameList SET api_sync_flag=? WHERE id=?";
      }
    };
    this.__preparedStmtOfUpdateSyncFlagByGroup = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // As in the id variant, the flag is placeholder 1; project_id is 2 and grouping_one is 3.
        // A null grouping_one therefore flags the project's rows that have no first grouping.
        return "UPDATE NameList SET api_sync_flag=? WHERE project_id=? AND grouping_one IS ?";
      }
    };
    this.__preparedStmtOfUpdateSyncFlagByGroupTwo = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Four placeholders in the order flag, project, first grouping, second grouping;
        // updateSyncFlagByGroupTwo binds in exactly this order.
        return "UPDATE NameList SET api_sync_flag=? WHERE project_id=? AND grouping_one IS ? AND grouping_two IS ?";
      }
    };
    this.__preparedStmtOfDeleteByProject = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row of the project, regardless of groupings, names or flags.
        return "DELETE FROM NameList WHERE project_id=?";
      }
    };
  }

  /**
   * Returns Collections.emptyList(), a shared immutable list; adding to it throws
   * UnsupportedOperationException.
   */
  public static List<Class<?>> emptyClassList() {
    return Collections.emptyList();
  }

  /**
   * Overwrites the ten named columns of the row with this id and returns executeUpdateDelete()'s
   * Integer. Null arguments are written as NULL rather than skipped, so passing null clears that
   * column.
   */
  @Override
  public Object updateById(long id, String firstName, String lastName, String groupingOne,
      String groupingTwo, String code, String rawData, String uri, String tagPasswordId,
      String tagSubjectId, String apiSyncFlags,
      final Continuation<? super Integer> continuation) {
    // The Object result follows the Kotlin suspend convention: CoroutinesRoom.execute yields
    // either the finished Integer or the suspension marker, and in the latter case the value
    // reaches the caller through the continuation.
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // acquire() hands out the compiled statement. It must be matched by release() in the
        // finally block below; a statement left unreleased stays marked as in use, and each later
        // call would then compile a fresh one.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateById.acquire();
        // Each argument lands at its placeholder's position in the SQL: firstName at 1 through
        // apiSyncFlags at 10, then id at 11. The parameter order of the method does not matter,
        // only this mapping.
        int _argIndex = 1;
        if (firstName == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, firstName);
        }
        _argIndex = 2;
        if (lastName == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, lastName);
        }
        _argIndex = 3;
        if (groupingOne == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, groupingOne);
        }
        _argIndex = 4;
        if (groupingTwo == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, groupingTwo);
        }
        _argIndex = 5;
        if (code == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, code);
        }
        _argIndex = 6;
        if (rawData == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, rawData);
        }
        _argIndex = 7;
        if (uri == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, uri);
        }
        _argIndex = 8;
        if (tagPasswordId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, tagPasswordId);
        }
        _argIndex = 9;
        if (tagSubjectId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, tagSubjectId);
        }
        _argIndex = 10;
        if (apiSyncFlags == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, apiSyncFlags);
        }
        _argIndex = 11;
        // id is a primitive long and needs no null check. It fills the WHERE placeholder, so an id
        // with no matching row makes the method return 0.
        _stmt.bindLong(_argIndex, id);
        // The steps run in the order beginTransaction(), executeUpdateDelete(),
        // setTransactionSuccessful(), endTransaction(). setTransactionSuccessful() is reached only
        // if executeUpdateDelete() returns, so an exception skips it and goes straight to the
        // finally block.
        __db.beginTransaction();
        try {
          // executeUpdateDelete()'s Integer is passed straight through as the method result.
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          // release(_stmt) sits in finally after endTransaction(), so it runs on every path,
          // including when executeUpdateDelete() throws.
          __preparedStmtOfUpdateById.release(_stmt);
        }
      }
    }, continuation);
  }

  /**
   * Deletes the row with this id and returns Unit once done. The statement is bound before the
   * transaction starts and released only after endTransaction(), so it is never handed back while
   * it is still in use.
   */
  @Override
  public Object deleteById(long id, final Continuation<? super Unit> continuation) {
    // Unit.INSTANCE is Kotlin's value for a call with no result; the suspending caller receives it
    // when the delete finishes.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
        int _argIndex = 1;
        // The id is bound at position 1 to match the single placeholder in the DELETE.
        _stmt.bindLong(_argIndex, id);
        // If the delete throws, setTransactionSuccessful() is skipped and endTransaction() rolls
        // the work back, so a failed call leaves the table as it was.
        __db.beginTransaction();
        try {
          // The result of executeUpdateDelete() is discarded, so callers cannot tell whether a row
          // was removed.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteById.release(_stmt);
        }
      }
    }, continuation);
  }

  /**
   * Deletes every row whose project, names, groupings and code all equal the arguments. Duplicates
   * are removed together, and executeUpdateDelete()'s Integer is returned. The other columns play
   * no part in the match.
   */
  @Override
  public Object deleteMatching(long projectId, String firstName, String lastName, String groupingOne,
      String groupingTwo, String code, final Continuation<? super Integer> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMatching.acquire();
        // projectId goes to slot 1 and the five strings fill slots 2 to 6 in the WHERE's order.
        // Each null string binds NULL, which the IS comparison then matches only against NULL
        // columns.
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, projectId);
        _argIndex = 2;
        if (firstName == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, firstName);
        }
        _argIndex = 3;
        if (lastName == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, lastName);
        }
        _argIndex = 4;
        if (groupingOne == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, groupingOne);
        }
        _argIndex = 5;
        if (groupingTwo == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, groupingTwo);
        }
        _argIndex = 6;
        if (code == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, code);
        }
        // The delete runs inside its own transaction, so all rows matched by the six values are
        // removed together or, if the delete throws, none are.
        __db.beginTransaction();
        try {
          // The count covers every matching row, so two identical entries in one project give 2.
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteMatching.release(_stmt);
        }
      }
    }, continuation);
  }

  /**
   * Removes all of a project's rows under one first grouping, across every second grouping, and
   * returns Unit.
   */
  @Override
  public Object deleteByProjectGroupOne(long projectId, String groupingOne,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByProjectGroupOne.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, projectId);
        _argIndex = 2;
        // A null groupingOne binds NULL, which the IS comparison turns into rows that have no
        // first grouping.
        if (groupingOne == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, groupingOne);
        }
        // The delete commits only if setTransactionSuccessful() is reached; an exception from the
        // delete rolls it back.
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteByProjectGroupOne.release(_stmt);
        }
      }
    }, continuation);
  }

  /**
   * Removes the project's rows that match both groupings. Either grouping may be null to target
   * rows that lack it: (3, "A", null) removes rows under "A" with no second grouping.
   */
  @Override
  public Object deleteByProjectGroupTwo(long projectId, String groupingOne, String groupingTwo,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByProjectGroupTwo.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, projectId);
        _argIndex = 2;
        // The two groupings fill slots 2 and 3 after projectId, matching the order of the IS tests
        // in the SQL.
        if (groupingOne == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, groupingOne);
        }
        _argIndex = 3;
        if (groupingTwo == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, groupingTwo);
        }
        // The rows matched by the three values are deleted in one statement, inside one
        // transaction, and the count is not returned.
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteByProjectGroupTwo.release(_stmt);
        }
      }
    }, continuation);
  }

  /**
   * Sets api_sync_flag on one row by id. A null flag writes NULL, which also removes that row from
   * getSyncedByProject's results.
   */
  @Override
  public Object updateSyncFlagById(long id, String flag, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSyncFlagById.acquire();
        int _argIndex = 1;
        // The flag is bound at position 1 because it precedes id in the UPDATE, even though it is
        // the second parameter.
        if (flag == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, flag);
        }
        _argIndex = 2;
        // id fills the WHERE placeholder; an id with no row updates nothing and no error is
        // raised.
        _stmt.bindLong(_argIndex, id);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfUpdateSyncFlagById.release(_stmt);
        }
      }
    }, continuation);
  }

  /**
   * Sets the flag on every row of the project under one first grouping. Example: (2, "A", "x")
   * writes "x" to all project-2 rows with grouping_one "A", whether grouping_two is "B", "C" or
   * NULL.
   */
  @Override
  public Object updateSyncFlagByGroup(long projectId, String groupingOne, String flag,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSyncFlagByGroup.acquire();
        int _argIndex = 1;
        if (flag == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, flag);
        }
        _argIndex = 2;
        // projectId and groupingOne take slots 2 and 3, after the flag in slot 1.
        _stmt.bindLong(_argIndex, projectId);
        _argIndex = 3;
        if (groupingOne == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, groupingOne);
        }
        // All matching rows receive the new flag in one statement, committed together or rolled
        // back together if it throws.
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfUpdateSyncFlagByGroup.release(_stmt);
        }
      }
    }, continuation);
  }

  /**
   * Sets the flag only on the project's rows matching both groupings. With groupingTwo null it
   * flags rows under the first grouping that have no second grouping.
   */
  @Override
  public Object updateSyncFlagByGroupTwo(long projectId, String groupingOne, String groupingTwo,
      String flag, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSyncFlagByGroupTwo.acquire();
        int _argIndex = 1;
        if (flag == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, flag);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, projectId);
        _argIndex = 3;
        if (groupingOne == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, groupingOne);
        }
        // groupingTwo fills the last slot, 4, matching the final IS test in the SQL.
        _argIndex = 4;
        if (groupingTwo == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, groupingTwo);
        }
        // Like the other writes, the statement runs between beginTransaction() and
        // endTransaction(), and setTransactionSuccessful() decides whether the change is kept.
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfUpdateSyncFlagByGroupTwo.release(_stmt);
        }
      }
    }, continuation);
  }

  /**
   * Removes all of the project's rows. The result of executeUpdateDelete() is discarded.
   */
  @Override
  public Object deleteByProject(long projectId, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByProject.acquire();
        int _argIndex = 1;
        // The single placeholder takes projectId; a project with no rows deletes nothing.
        _stmt.bindLong(_argIndex, projectId);
        // Every row of the project goes in one statement inside one transaction, so either all are
        // removed or, on an exception, none.
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteByProject.release(_stmt);
        }
      }
    }, continuation);
  }

  /**
   * Returns the entity whose id matches, or null when none does. Only the first cursor row is
   * read, and localVersion is filled from the id column.
   */
  @Override
  public Object getById(long id, final Continuation<? super NameListTagEntity> continuation) {
    // SELECT * returns every column, and the lookups below find each one by name, so the table's
    // column order does not affect the mapping.
    final String _sql = "SELECT * FROM NameList WHERE id=?";
    // acquire(_sql, 1) takes a pooled query with one argument slot; the count must equal the
    // number of placeholders in _sql. Binding happens here, before dispatch, and the callable's
    // finally block returns the query to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // A new signal is created for each call and handed to CoroutinesRoom.execute, which cancels it
    // if the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means no transaction is opened for this read; the callable's return value becomes the
    // method's result through the continuation.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<NameListTagEntity>() {
      @Override
      public NameListTagEntity call() throws Exception {
        // Runs the bound query and returns a cursor over its rows; the false argument asks DBUtil
        // not to copy the cursor into memory first.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Each column index is resolved once, before any row is read. A column missing from the
          // result throws IllegalArgumentException instead of silently reading the wrong index.
          final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
          final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "first_name");
          final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "last_name");
          final int _cursorIndexOfFirstGrouping = CursorUtil.getColumnIndexOrThrow(_cursor, "grouping_one");
          final int _cursorIndexOfSecondGrouping = CursorUtil.getColumnIndexOrThrow(_cursor, "grouping_two");
          final int _cursorIndexOfIsDone = CursorUtil.getColumnIndexOrThrow(_cursor, "is_done");
          final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
          final int _cursorIndexOfSentTimestamps = CursorUtil.getColumnIndexOrThrow(_cursor, "sent_timestamps");
          final int _cursorIndexOfRawData = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_data");
          final int _cursorIndexOfBarcodeUri = CursorUtil.getColumnIndexOrThrow(_cursor, "uri");
          final int _cursorIndexOfTagPasswordId = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_password_id");
          final int _cursorIndexOfTagSubjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_subject_id");
          final int _cursorIndexOfSyncFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "api_sync_flag");
          // The id column is read into localVersion, mirroring how both adapters bind localVersion
          // as the id.
          final int _cursorIndexOfLocalVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final NameListTagEntity _result;
          // moveToFirst() is false on an empty cursor, which leads to the null result. With
          // several matching rows, only the first becomes the result.
          if(_cursor.moveToFirst()) {
            final long _tmpProjectId;
            _tmpProjectId = _cursor.getLong(_cursorIndexOfProjectId);
            final String _tmpFirstName;
            // A SQL NULL in a text column becomes a Java null; any other value is read with
            // getString.
            if (_cursor.isNull(_cursorIndexOfFirstName)) {
              _tmpFirstName = null;
            } else {
              _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
            }
            final String _tmpLastName;
            if (_cursor.isNull(_cursorIndexOfLastName)) {
              _tmpLastName = null;
            } else {
              _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
            }
            final String _tmpFirstGrouping;
            if (_cursor.isNull(_cursorIndexOfFirstGrouping)) {
              _tmpFirstGrouping = null;
            } else {
              _tmpFirstGrouping = _cursor.getString(_cursorIndexOfFirstGrouping);
            }
            final String _tmpSecondGrouping;
            if (_cursor.isNull(_cursorIndexOfSecondGrouping)) {
              _tmpSecondGrouping = null;
            } else {
              _tmpSecondGrouping = _cursor.getString(_cursorIndexOfSecondGrouping);
            }
            final boolean _tmpIsDone;
            final int _tmp;
            // is_done comes back as an int and becomes a boolean with != 0: a stored 1 gives true
            // and 0 gives false.
            _tmp = _cursor.getInt(_cursorIndexOfIsDone);
            _tmpIsDone = _tmp != 0;
            final String _tmpCode;
            if (_cursor.isNull(_cursorIndexOfCode)) {
              _tmpCode = null;
            } else {
              _tmpCode = _cursor.getString(_cursorIndexOfCode);
            }
            final String _tmpSentTimestamps;
            if (_cursor.isNull(_cursorIndexOfSentTimestamps)) {
              _tmpSentTimestamps = null;
            } else {
              _tmpSentTimestamps = _cursor.getString(_cursorIndexOfSentTimestamps);
            }
            final String _tmpRawData;
            if (_cursor.isNull(_cursorIndexOfRawData)) {
              _tmpRawData = null;
            } else {
              _tmpRawData = _cursor.getString(_cursorIndexOfRawData);
            }
            final String _tmpBarcodeUri;
            if (_cursor.isNull(_cursorIndexOfBarcodeUri)) {
              _tmpBarcodeUri = null;
            } else {
              _tmpBarcodeUri = _cursor.getString(_cursorIndexOfBarcodeUri);
            }
            final String _tmpTagPasswordId;
            if (_cursor.isNull(_cursorIndexOfTagPasswordId)) {
              _tmpTagPasswordId = null;
            } else {
              _tmpTagPasswordId = _cursor.getString(_cursorIndexOfTagPasswordId);
            }
            final String _tmpTagSubjectId;
            if (_cursor.isNull(_cursorIndexOfTagSubjectId)) {
              _tmpTagSubjectId = null;
            } else {
              _tmpTagSubjectId = _cursor.getString(_cursorIndexOfTagSubjectId);
            }
            final String _tmpSyncFlag;
            if (_cursor.isNull(_cursorIndexOfSyncFlag)) {
              _tmpSyncFlag = null;
            } else {
              _tmpSyncFlag = _cursor.getString(_cursorIndexOfSyncFlag);
            }
            // The constructor takes thirteen values in column order but not the id, so
            // setLocalVersion on the next line fills it afterwards.
            _result = new NameListTagEntity(_tmpProjectId,_tmpFirstName,_tmpLastName,_tmpFirstGrouping,_tmpSecondGrouping,_tmpIsDone,_tmpCode,_tmpSentTimestamps,_tmpRawData,_tmpBarcodeUri,_tmpTagPasswordId,_tmpTagSubjectId,_tmpSyncFlag);
            _result.setLocalVersion(_cursor.getLong(_cursorIndexOfLocalVersion));
          } else {
            _result = null;
          }
          // Either the mapped entity or null when nothing matched, so callers must handle a null
          // result.
          return _result;
        } finally {
          // The cursor is closed before _statement is released, on every path.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Lists the project's rows whose api_sync_flag holds any value, including an empty string; rows
   * with a NULL flag are left out. The query has no ORDER BY, so the list follows whatever order
   * SQLite returns.
   */
  @Override
  public Object getSyncedByProject(long projectId, final Continuation<? super List<NameListTagEntity>> continuation) {
    final String _sql = "SELECT * FROM NameList WHERE project_id=? AND api_sync_flag IS NOT NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // projectId is the only argument and fills the single placeholder.
    _statement.bindLong(_argIndex, projectId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Same read path as getById: no transaction, with the callable's list handed back through the
    // continuation.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<NameListTagEntity>>() {
      @Override
      public List<NameListTagEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name once, outside the loop, and reused for every row.
          final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
          final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "first_name");
          final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "last_name");
          final int _cursorIndexOfFirstGrouping = CursorUtil.getColumnIndexOrThrow(_cursor, "grouping_one");
          final int _cursorIndexOfSecondGrouping = CursorUtil.getColumnIndexOrThrow(_cursor, "grouping_two");
          final int _cursorIndexOfIsDone = CursorUtil.getColumnIndexOrThrow(_cursor, "is_done");
          final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
          final int _cursorIndexOfSentTimestamps = CursorUtil.getColumnIndexOrThrow(_cursor, "sent_timestamps");
          final int _cursorIndexOfRawData = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_data");
          final int _cursorIndexOfBarcodeUri = CursorUtil.getColumnIndexOrThrow(_cursor, "uri");
          final int _cursorIndexOfTagPasswordId = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_password_id");
          final int _cursorIndexOfTagSubjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_subject_id");
          final int _cursorIndexOfSyncFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "api_sync_flag");
          final int _cursorIndexOfLocalVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          // The list is sized from getCount(), so adding every row needs no resizing. An empty
          // cursor yields an empty list, never null.
          final List<NameListTagEntity> _result = new ArrayList<NameListTagEntity>(_cursor.getCount());
          // A new cursor sits before its first row, so moveToNext() visits each row exactly once,
          // starting with the first, and returns false after the last.
          while(_cursor.moveToNext()) {
            final NameListTagEntity _item;
            final long _tmpProjectId;
            _tmpProjectId = _cursor.getLong(_cursorIndexOfProjectId);
            final String _tmpFirstName;
            if (_cursor.isNull(_cursorIndexOfFirstName)) {
              _tmpFirstName = null;
            } else {
              _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
            }
            final String _tmpLastName;
            if (_cursor.isNull(_cursorIndexOfLastName)) {
              _tmpLastName = null;
            } else {
              _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
            }
            final String _tmpFirstGrouping;
            if (_cursor.isNull(_cursorIndexOfFirstGrouping)) {
              _tmpFirstGrouping = null;
            } else {
              _tmpFirstGrouping = _cursor.getString(_cursorIndexOfFirstGrouping);
            }
            final String _tmpSecondGrouping;
            if (_cursor.isNull(_cursorIndexOfSecondGrouping)) {
              _tmpSecondGrouping = null;
            } else {
              _tmpSecondGrouping = _cursor.getString(_cursorIndexOfSecondGrouping);
            }
            final boolean _tmpIsDone;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsDone);
            _tmpIsDone = _tmp != 0;
            final String _tmpCode;
            if (_cursor.isNull(_cursorIndexOfCode)) {
              _tmpCode = null;
            } else {
              _tmpCode = _cursor.getString(_cursorIndexOfCode);
            }
            final String _tmpSentTimestamps;
            if (_cursor.isNull(_cursorIndexOfSentTimestamps)) {
              _tmpSentTimestamps = null;
            } else {
              _tmpSentTimestamps = _cursor.getString(_cursorIndexOfSentTimestamps);
            }
            final String _tmpRawData;
            if (_cursor.isNull(_cursorIndexOfRawData)) {
              _tmpRawData = null;
            } else {
              _tmpRawData = _cursor.getString(_cursorIndexOfRawData);
            }
            final String _tmpBarcodeUri;
            if (_cursor.isNull(_cursorIndexOfBarcodeUri)) {
              _tmpBarcodeUri = null;
            } else {
              _tmpBarcodeUri = _cursor.getString(_cursorIndexOfBarcodeUri);
            }
            final String _tmpTagPasswordId;
            if (_cursor.isNull(_cursorIndexOfTagPasswordId)) {
              _tmpTagPasswordId = null;
            } else {
              _tmpTagPasswordId = _cursor.getString(_cursorIndexOfTagPasswordId);
            }
            final String _tmpTagSubjectId;
            if (_cursor.isNull(_cursorIndexOfTagSubjectId)) {
              _tmpTagSubjectId = null;
            } else {
              _tmpTagSubjectId = _cursor.getString(_cursorIndexOfTagSubjectId);
            }
            final String _tmpSyncFlag;
            if (_cursor.isNull(_cursorIndexOfSyncFlag)) {
              _tmpSyncFlag = null;
            } else {
              _tmpSyncFlag = _cursor.getString(_cursorIndexOfSyncFlag);
            }
            _item = new NameListTagEntity(_tmpProjectId,_tmpFirstName,_tmpLastName,_tmpFirstGrouping,_tmpSecondGrouping,_tmpIsDone,_tmpCode,_tmpSentTimestamps,_tmpRawData,_tmpBarcodeUri,_tmpTagPasswordId,_tmpTagSubjectId,_tmpSyncFlag);
            // The id column goes into localVersion, so a later update() or insert() on this entity
            // targets the same row.
            _item.setLocalVersion(_cursor.getLong(_cursorIndexOfLocalVersion));
            _result.add(_item);
          }
          // The list is returned only after every row has been mapped; the finally block then
          // closes the cursor.
          return _result;
        } finally {
          _cursor.close();
          // After release the pooled query may be handed to another call, so nothing here uses
          // _statement afterwards.
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Lists rows whose code equals the argument, across all projects. The SQL uses = instead of IS,
   * so a null code binds NULL, matches no row and yields an empty list.
   */
  @Override
  public Object getByCode(String code, final Continuation<? super List<NameListTagEntity>> continuation) {
    final String _sql = "SELECT * FROM NameList WHERE code=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null code still binds, as NULL; the = comparison then fails for every row.
    if (code == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, code);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The read runs without a transaction; the cancellation signal lets the query stop when the
    // calling coroutine is cancelled.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<NameListTagEntity>>() {
      @Override
      public List<NameListTagEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
          final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "first_name");
          final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "last_name");
          final int _cursorIndexOfFirstGrouping = CursorUtil.getColumnIndexOrThrow(_cursor, "grouping_one");
          final int _cursorIndexOfSecondGrouping = CursorUtil.getColumnIndexOrThrow(_cursor, "grouping_two");
          final int _cursorIndexOfIsDone = CursorUtil.getColumnIndexOrThrow(_cursor, "is_done");
          final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
          final int _cursorIndexOfSentTimestamps = CursorUtil.getColumnIndexOrThrow(_cursor, "sent_timestamps");
          final int _cursorIndexOfRawData = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_data");
          final int _cursorIndexOfBarcodeUri = CursorUtil.getColumnIndexOrThrow(_cursor, "uri");
          final int _cursorIndexOfTagPasswordId = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_password_id");
          final int _cursorIndexOfTagSubjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_subject_id");
          final int _cursorIndexOfSyncFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "api_sync_flag");
          final int _cursorIndexOfLocalVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          // One entity is added per matching row, so several rows sharing a code all appear.
          final List<NameListTagEntity> _result = new ArrayList<NameListTagEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final NameListTagEntity _item;
            final long _tmpProjectId;
            _tmpProjectId = _cursor.getLong(_cursorIndexOfProjectId);
            final String _tmpFirstName;
            if (_cursor.isNull(_cursorIndexOfFirstName)) {
              _tmpFirstName = null;
            } else {
              _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
            }
            final String _tmpLastName;
            if (_cursor.isNull(_cursorIndexOfLastName)) {
              _tmpLastName = null;
            } else {
              _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
            }
            final String _tmpFirstGrouping;
            if (_cursor.isNull(_cursorIndexOfFirstGrouping)) {
              _tmpFirstGrouping = null;
            } else {
              _tmpFirstGrouping = _cursor.getString(_cursorIndexOfFirstGrouping);
            }
            final String _tmpSecondGrouping;
            if (_cursor.isNull(_cursorIndexOfSecondGrouping)) {
              _tmpSecondGrouping = null;
            } else {
              _tmpSecondGrouping = _cursor.getString(_cursorIndexOfSecondGrouping);
            }
            final boolean _tmpIsDone;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsDone);
            _tmpIsDone = _tmp != 0;
            final String _tmpCode;
            if (_cursor.isNull(_cursorIndexOfCode)) {
              _tmpCode = null;
            } else {
              _tmpCode = _cursor.getString(_cursorIndexOfCode);
            }
            final String _tmpSentTimestamps;
            if (_cursor.isNull(_cursorIndexOfSentTimestamps)) {
              _tmpSentTimestamps = null;
            } else {
              _tmpSentTimestamps = _cursor.getString(_cursorIndexOfSentTimestamps);
            }
            final String _tmpRawData;
            if (_cursor.isNull(_cursorIndexOfRawData)) {
              _tmpRawData = null;
            } else {
              _tmpRawData = _cursor.getString(_cursorIndexOfRawData);
            }
            final String _tmpBarcodeUri;
            if (_cursor.isNull(_cursorIndexOfBarcodeUri)) {
              _tmpBarcodeUri = null;
            } else {
              _tmpBarcodeUri = _cursor.getString(_cursorIndexOfBarcodeUri);
            }
            final String _tmpTagPasswordId;
            if (_cursor.isNull(_cursorIndexOfTagPasswordId)) {
              _tmpTagPasswordId = null;
            } else {
              _tmpTagPasswordId = _cursor.getString(_cursorIndexOfTagPasswordId);
            }
            final String _tmpTagSubjectId;
            if (_cursor.isNull(_cursorIndexOfTagSubjectId)) {
              _tmpTagSubjectId = null;
            } else {
              _tmpTagSubjectId = _cursor.getString(_cursorIndexOfTagSubjectId);
            }
            final String _tmpSyncFlag;
            if (_cursor.isNull(_cursorIndexOfSyncFlag)) {
              _tmpSyncFlag = null;
            } else {
              _tmpSyncFlag = _cursor.getString(_cursorIndexOfSyncFlag);
            }
            _item = new NameListTagEntity(_tmpProjectId,_tmpFirstName,_tmpLastName,_tmpFirstGrouping,_tmpSecondGrouping,_tmpIsDone,_tmpCode,_tmpSentTimestamps,_tmpRawData,_tmpBarcodeUri,_tmpTagPasswordId,_tmpTagSubjectId,_tmpSyncFlag);
            // localVersion comes from the id column, as in the other entity reads.
            _item.setLocalVersion(_cursor.getLong(_cursorIndexOfLocalVersion));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Returns every row of the project, with or without groupings, in the order SQLite returns them.
   */
  @Override
  public Object getByProject(long projectId, final Continuation<? super List<NameListTagEntity>> continuation) {
    final String _sql = "SELECT * FROM NameList WHERE project_id=?";
    // One slot for projectId, which is a primitive and always bound.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, projectId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<NameListTagEntity>>() {
      @Override
      public List<NameListTagEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Same name-based column lookup as in getById; each index is fixed for the whole loop.
          final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
          final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "first_name");
          final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "last_name");
          final int _cursorIndexOfFirstGrouping = CursorUtil.getColumnIndexOrThrow(_cursor, "grouping_one");
          final int _cursorIndexOfSecondGrouping = CursorUtil.getColumnIndexOrThrow(_cursor, "grouping_two");
          final int _cursorIndexOfIsDone = CursorUtil.getColumnIndexOrThrow(_cursor, "is_done");
          final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
          final int _cursorIndexOfSentTimestamps = CursorUtil.getColumnIndexOrThrow(_cursor, "sent_timestamps");
          final int _cursorIndexOfRawData = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_data");
          final int _cursorIndexOfBarcodeUri = CursorUtil.getColumnIndexOrThrow(_cursor, "uri");
          final int _cursorIndexOfTagPasswordId = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_password_id");
          final int _cursorIndexOfTagSubjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_subject_id");
          final int _cursorIndexOfSyncFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "api_sync_flag");
          final int _cursorIndexOfLocalVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          // Capacity comes from the cursor's row count; a project with no rows gives an empty
          // list.
          final List<NameListTagEntity> _result = new ArrayList<NameListTagEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final NameListTagEntity _item;
            final long _tmpProjectId;
            _tmpProjectId = _cursor.getLong(_cursorIndexOfProjectId);
            final String _tmpFirstName;
            if (_cursor.isNull(_cursorIndexOfFirstName)) {
              _tmpFirstName = null;
            } else {
              _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
            }
            final String _tmpLastName;
            if (_cursor.isNull(_cursorIndexOfLastName)) {
              _tmpLastName = null;
            } else {
              _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
            }
            final String _tmpFirstGrouping;
            if (_cursor.isNull(_cursorIndexOfFirstGrouping)) {
              _tmpFirstGrouping = null;
            } else {
              _tmpFirstGrouping = _cursor.getString(_cursorIndexOfFirstGrouping);
            }
            final String _tmpSecondGrouping;
            if (_cursor.isNull(_cursorIndexOfSecondGrouping)) {
              _tmpSecondGrouping = null;
            } else {
              _tmpSecondGrouping = _cursor.getString(_cursorIndexOfSecondGrouping);
            }
            final boolean _tmpIsDone;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsDone);
            _tmpIsDone = _tmp != 0;
            final String _tmpCode;
            if (_cursor.isNull(_cursorIndexOfCode)) {
              _tmpCode = null;
            } else {
              _tmpCode = _cursor.getString(_cursorIndexOfCode);
            }
            final String _tmpSentTimestamps;
            if (_cursor.isNull(_cursorIndexOfSentTimestamps)) {
              _tmpSentTimestamps = null;
            } else {
              _tmpSentTimestamps = _cursor.getString(_cursorIndexOfSentTimestamps);
            }
            final String _tmpRawData;
            if (_cursor.isNull(_cursorIndexOfRawData)) {
              _tmpRawData = null;
            } else {
              _tmpRawData = _cursor.getString(_cursorIndexOfRawData);
            }
            final String _tmpBarcodeUri;
            if (_cursor.isNull(_cursorIndexOfBarcodeUri)) {
              _tmpBarcodeUri = null;
            } else {
              _tmpBarcodeUri = _cursor.getString(_cursorIndexOfBarcodeUri);
            }
            final String _tmpTagPasswordId;
            if (_cursor.isNull(_cursorIndexOfTagPasswordId)) {
              _tmpTagPasswordId = null;
            } else {
              _tmpTagPasswordId = _cursor.getString(_cursorIndexOfTagPasswordId);
            }
            final String _tmpTagSubjectId;
            if (_cursor.isNull(_cursorIndexOfTagSubjectId)) {
              _tmpTagSubjectId = null;
            } else {
              _tmpTagSubjectId = _cursor.getString(_cursorIndexOfTagSubjectId);
            }
            final String _tmpSyncFlag;
            if (_cursor.isNull(_cursorIndexOfSyncFlag)) {
              _tmpSyncFlag = null;
            } else {
              _tmpSyncFlag = _cursor.getString(_cursorIndexOfSyncFlag);
            }
            _item = new NameListTagEntity(_tmpProjectId,_tmpFirstName,_tmpLastName,_tmpFirstGrouping,_tmpSecondGrouping,_tmpIsDone,_tmpCode,_tmpSentTimestamps,_tmpRawData,_tmpBarcodeUri,_tmpTagPasswordId,_tmpTagSubjectId,_tmpSyncFlag);
            // The id column fills localVersion after construction, since the constructor has no id
            // parameter.
            _item.setLocalVersion(_cursor.getLong(_cursorIndexOfLocalVersion));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Returns the grouping_one value of every row in the project, one entry per row. A grouping used
   * by three rows therefore appears three times, and rows with no first grouping contribute null
   * entries.
   */
  @Override
  public Object getGroupingOneByProject(long projectId,
      final Continuation<? super List<String>> continuation) {
    final String _sql = "SELECT grouping_one FROM NameList WHERE project_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, projectId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Same read path as the entity queries, but the callable builds a list of strings.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<String>>() {
      @Override
      public List<String> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // The query selects a single column, so it is read at index 0 instead of by name.
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _item;
            // A NULL grouping is added as null, not skipped, so the list length equals the number
            // of matching rows.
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
    }, continuation);
  }

  /**
   * Returns the second grouping of each row under one first grouping, keeping duplicates and
   * nulls. A null groupOne lists the grouping_two values of rows that have no first grouping.
   */
  @Override
  public Object getGroupingTwoByGroup(long projectId, String groupOne,
      final Continuation<? super List<String>> continuation) {
    final String _sql = "SELECT grouping_two FROM NameList WHERE project_id=? AND grouping_one IS ?";
    // Two slots: projectId at 1 and groupOne at 2, matching the WHERE order.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, projectId);
    _argIndex = 2;
    if (groupOne == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupOne);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<String>>() {
      @Override
      public List<String> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _item;
            // As in getGroupingOneByProject, a NULL value is added as null, so rows without a
            // second grouping still produce an entry.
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
    }, continuation);
  }

  /**
   * Returns the project's rows that have neither grouping. The IS NULL tests are written into the
   * SQL, so only projectId is bound.
   */
  @Override
  public Object getUngrouped(long projectId,
      final Continuation<? super List<NameListTagEntity>> continuation) {
    final String _sql = "SELECT * FROM NameList WHERE project_id=? AND grouping_one IS NULL AND grouping_two IS NULL";
    // One argument slot, because both grouping tests are literals.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, projectId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<NameListTagEntity>>() {
      @Override
      public List<NameListTagEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
          final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "first_name");
          final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "last_name");
          final int _cursorIndexOfFirstGrouping = CursorUtil.getColumnIndexOrThrow(_cursor, "grouping_one");
          final int _cursorIndexOfSecondGrouping = CursorUtil.getColumnIndexOrThrow(_cursor, "grouping_two");
          final int _cursorIndexOfIsDone = CursorUtil.getColumnIndexOrThrow(_cursor, "is_done");
          final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
          final int _cursorIndexOfSentTimestamps = CursorUtil.getColumnIndexOrThrow(_cursor, "sent_timestamps");
          final int _cursorIndexOfRawData = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_data");
          final int _cursorIndexOfBarcodeUri = CursorUtil.getColumnIndexOrThrow(_cursor, "uri");
          final int _cursorIndexOfTagPasswordId = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_password_id");
          final int _cursorIndexOfTagSubjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_subject_id");
          final int _cursorIndexOfSyncFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "api_sync_flag");
          final int _cursorIndexOfLocalVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          // An empty list means the project has no ungrouped rows; null is never returned.
          final List<NameListTagEntity> _result = new ArrayList<NameListTagEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final NameListTagEntity _item;
            final long _tmpProjectId;
            _tmpProjectId = _cursor.getLong(_cursorIndexOfProjectId);
            final String _tmpFirstName;
            if (_cursor.isNull(_cursorIndexOfFirstName)) {
              _tmpFirstName = null;
            } else {
              _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
            }
            final String _tmpLastName;
            if (_cursor.isNull(_cursorIndexOfLastName)) {
              _tmpLastName = null;
            } else {
              _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
            }
            final String _tmpFirstGrouping;
            if (_cursor.isNull(_cursorIndexOfFirstGrouping)) {
              _tmpFirstGrouping = null;
            } else {
              _tmpFirstGrouping = _cursor.getString(_cursorIndexOfFirstGrouping);
            }
            final String _tmpSecondGrouping;
            if (_cursor.isNull(_cursorIndexOfSecondGrouping)) {
              _tmpSecondGrouping = null;
            } else {
              _tmpSecondGrouping = _cursor.getString(_cursorIndexOfSecondGrouping);
            }
            final boolean _tmpIsDone;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsDone);
            _tmpIsDone = _tmp != 0;
            final String _tmpCode;
            if (_cursor.isNull(_cursorIndexOfCode)) {
              _tmpCode = null;
            } else {
              _tmpCode = _cursor.getString(_cursorIndexOfCode);
            }
            final String _tmpSentTimestamps;
            if (_cursor.isNull(_cursorIndexOfSentTimestamps)) {
              _tmpSentTimestamps = null;
            } else {
              _tmpSentTimestamps = _cursor.getString(_cursorIndexOfSentTimestamps);
            }
            final String _tmpRawData;
            if (_cursor.isNull(_cursorIndexOfRawData)) {
              _tmpRawData = null;
            } else {
              _tmpRawData = _cursor.getString(_cursorIndexOfRawData);
            }
            final String _tmpBarcodeUri;
            if (_cursor.isNull(_cursorIndexOfBarcodeUri)) {
              _tmpBarcodeUri = null;
            } else {
              _tmpBarcodeUri = _cursor.getString(_cursorIndexOfBarcodeUri);
            }
            final String _tmpTagPasswordId;
            if (_cursor.isNull(_cursorIndexOfTagPasswordId)) {
              _tmpTagPasswordId = null;
            } else {
              _tmpTagPasswordId = _cursor.getString(_cursorIndexOfTagPasswordId);
            }
            final String _tmpTagSubjectId;
            if (_cursor.isNull(_cursorIndexOfTagSubjectId)) {
              _tmpTagSubjectId = null;
            } else {
              _tmpTagSubjectId = _cursor.getString(_cursorIndexOfTagSubjectId);
            }
            final String _tmpSyncFlag;
            if (_cursor.isNull(_cursorIndexOfSyncFlag)) {
              _tmpSyncFlag = null;
            } else {
              _tmpSyncFlag = _cursor.getString(_cursorIndexOfSyncFlag);
            }
            _item = new NameListTagEntity(_tmpProjectId,_tmpFirstName,_tmpLastName,_tmpFirstGrouping,_tmpSecondGrouping,_tmpIsDone,_tmpCode,_tmpSentTimestamps,_tmpRawData,_tmpBarcodeUri,_tmpTagPasswordId,_tmpTagSubjectId,_tmpSyncFlag);
            // The id column becomes localVersion, as in every entity read here.
            _item.setLocalVersion(_cursor.getLong(_cursorIndexOfLocalVersion));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Returns the project's rows under one first grouping that have no second grouping; rows that
   * also have a second grouping are excluded by the IS NULL test.
   */
  @Override
  public Object getByProjectGroupOne(long projectId, String groupOne,
      final Continuation<? super List<NameListTagEntity>> continuation) {
    final String _sql = "SELECT * FROM NameList WHERE project_id=? AND grouping_one IS ? AND grouping_two IS NULL";
    // Two slots, projectId and groupOne; the grouping_two test is a literal and takes no argument.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, projectId);
    _argIndex = 2;
    // A null groupOne binds NULL, so the call returns the same rows as getUngrouped.
    if (groupOne == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupOne);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<NameListTagEntity>>() {
      @Override
      public List<NameListTagEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
          final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "first_name");
          final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "last_name");
          final int _cursorIndexOfFirstGrouping = CursorUtil.getColumnIndexOrThrow(_cursor, "grouping_one");
          final int _cursorIndexOfSecondGrouping = CursorUtil.getColumnIndexOrThrow(_cursor, "grouping_two");
          final int _cursorIndexOfIsDone = CursorUtil.getColumnIndexOrThrow(_cursor, "is_done");
          final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
          final int _cursorIndexOfSentTimestamps = CursorUtil.getColumnIndexOrThrow(_cursor, "sent_timestamps");
          final int _cursorIndexOfRawData = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_data");
          final int _cursorIndexOfBarcodeUri = CursorUtil.getColumnIndexOrThrow(_cursor, "uri");
          final int _cursorIndexOfTagPasswordId = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_password_id");
          final int _cursorIndexOfTagSubjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_subject_id");
          final int _cursorIndexOfSyncFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "api_sync_flag");
          final int _cursorIndexOfLocalVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          // One entity per matching row; no match yields an empty list.
          final List<NameListTagEntity> _result = new ArrayList<NameListTagEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final NameListTagEntity _item;
            final long _tmpProjectId;
            _tmpProjectId = _cursor.getLong(_cursorIndexOfProjectId);
            final String _tmpFirstName;
            if (_cursor.isNull(_cursorIndexOfFirstName)) {
              _tmpFirstName = null;
            } else {
              _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
            }
            final String _tmpLastName;
            if (_cursor.isNull(_cursorIndexOfLastName)) {
              _tmpLastName = null;
            } else {
              _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
            }
            final String _tmpFirstGrouping;
            if (_cursor.isNull(_cursorIndexOfFirstGrouping)) {
              _tmpFirstGrouping = null;
            } else {
              _tmpFirstGrouping = _cursor.getString(_cursorIndexOfFirstGrouping);
            }
            final String _tmpSecondGrouping;
            if (_cursor.isNull(_cursorIndexOfSecondGrouping)) {
              _tmpSecondGrouping = null;
            } else {
              _tmpSecondGrouping = _cursor.getString(_cursorIndexOfSecondGrouping);
            }
            final boolean _tmpIsDone;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsDone);
            _tmpIsDone = _tmp != 0;
            final String _tmpCode;
            if (_cursor.isNull(_cursorIndexOfCode)) {
              _tmpCode = null;
            } else {
              _tmpCode = _cursor.getString(_cursorIndexOfCode);
            }
            final String _tmpSentTimestamps;
            if (_cursor.isNull(_cursorIndexOfSentTimestamps)) {
              _tmpSentTimestamps = null;
            } else {
              _tmpSentTimestamps = _cursor.getString(_cursorIndexOfSentTimestamps);
            }
            final String _tmpRawData;
            if (_cursor.isNull(_cursorIndexOfRawData)) {
              _tmpRawData = null;
            } else {
              _tmpRawData = _cursor.getString(_cursorIndexOfRawData);
            }
            final String _tmpBarcodeUri;
            if (_cursor.isNull(_cursorIndexOfBarcodeUri)) {
              _tmpBarcodeUri = null;
            } else {
              _tmpBarcodeUri = _cursor.getString(_cursorIndexOfBarcodeUri);
            }
            final String _tmpTagPasswordId;
            if (_cursor.isNull(_cursorIndexOfTagPasswordId)) {
              _tmpTagPasswordId = null;
            } else {
              _tmpTagPasswordId = _cursor.getString(_cursorIndexOfTagPasswordId);
            }
            final String _tmpTagSubjectId;
            if (_cursor.isNull(_cursorIndexOfTagSubjectId)) {
              _tmpTagSubjectId = null;
            } else {
              _tmpTagSubjectId = _cursor.getString(_cursorIndexOfTagSubjectId);
            }
            final String _tmpSyncFlag;
            if (_cursor.isNull(_cursorIndexOfSyncFlag)) {
              _tmpSyncFlag = null;
            } else {
              _tmpSyncFlag = _cursor.getString(_cursorIndexOfSyncFlag);
            }
            _item = new NameListTagEntity(_tmpProjectId,_tmpFirstName,_tmpLastName,_tmpFirstGrouping,_tmpSecondGrouping,_tmpIsDone,_tmpCode,_tmpSentTimestamps,_tmpRawData,_tmpBarcodeUri,_tmpTagPasswordId,_tmpTagSubjectId,_tmpSyncFlag);
            _item.setLocalVersion(_cursor.getLong(_cursorIndexOfLocalVersion));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Returns rows matching the project and both groupings exactly. A null groupTwo gives the same
   * rows as getByProjectGroupOne, and null for both gives the same rows as getUngrouped, because
   * IS treats NULL as a value.
   */
  @Override
  public Object getByProjectAndGroups(long projectId, String groupOne, String groupTwo,
      final Continuation<? super List<NameListTagEntity>> continuation) {
    final String _sql = "SELECT * FROM NameList WHERE project_id=? AND grouping_one IS ? AND grouping_two IS ?";
    // Three slots in WHERE order: projectId, groupOne, groupTwo.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, projectId);
    _argIndex = 2;
    if (groupOne == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupOne);
    }
    _argIndex = 3;
    // groupTwo null binds NULL, which IS matches only against rows with no second grouping.
    if (groupTwo == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupTwo);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<NameListTagEntity>>() {
      @Override
      public List<NameListTagEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
          final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "first_name");
          final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "last_name");
          final int _cursorIndexOfFirstGrouping = CursorUtil.getColumnIndexOrThrow(_cursor, "grouping_one");
          final int _cursorIndexOfSecondGrouping = CursorUtil.getColumnIndexOrThrow(_cursor, "grouping_two");
          final int _cursorIndexOfIsDone = CursorUtil.getColumnIndexOrThrow(_cursor, "is_done");
          final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
          final int _cursorIndexOfSentTimestamps = CursorUtil.getColumnIndexOrThrow(_cursor, "sent_timestamps");
          final int _cursorIndexOfRawData = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_data");
          final int _cursorIndexOfBarcodeUri = CursorUtil.getColumnIndexOrThrow(_cursor, "uri");
          final int _cursorIndexOfTagPasswordId = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_password_id");
          final int _cursorIndexOfTagSubjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_subject_id");
          final int _cursorIndexOfSyncFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "api_sync_flag");
          final int _cursorIndexOfLocalVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          // Rows are added in cursor order; nothing here sorts or removes duplicates.
          final List<NameListTagEntity> _result = new ArrayList<NameListTagEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final NameListTagEntity _item;
            final long _tmpProjectId;
            _tmpProjectId = _cursor.getLong(_cursorIndexOfProjectId);
            final String _tmpFirstName;
            if (_cursor.isNull(_cursorIndexOfFirstName)) {
              _tmpFirstName = null;
            } else {
              _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
            }
            final String _tmpLastName;
            if (_cursor.isNull(_cursorIndexOfLastName)) {
              _tmpLastName = null;
            } else {
              _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
            }
            final String _tmpFirstGrouping;
            if (_cursor.isNull(_cursorIndexOfFirstGrouping)) {
              _tmpFirstGrouping = null;
            } else {
              _tmpFirstGrouping = _cursor.getString(_cursorIndexOfFirstGrouping);
            }
            final String _tmpSecondGrouping;
            if (_cursor.isNull(_cursorIndexOfSecondGrouping)) {
              _tmpSecondGrouping = null;
            } else {
              _tmpSecondGrouping = _cursor.getString(_cursorIndexOfSecondGrouping);
            }
            final boolean _tmpIsDone;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsDone);
            _tmpIsDone = _tmp != 0;
            final String _tmpCode;
            if (_cursor.isNull(_cursorIndexOfCode)) {
              _tmpCode = null;
            } else {
              _tmpCode = _cursor.getString(_cursorIndexOfCode);
            }
            final String _tmpSentTimestamps;
            if (_cursor.isNull(_cursorIndexOfSentTimestamps)) {
              _tmpSentTimestamps = null;
            } else {
              _tmpSentTimestamps = _cursor.getString(_cursorIndexOfSentTimestamps);
            }
            final String _tmpRawData;
            if (_cursor.isNull(_cursorIndexOfRawData)) {
              _tmpRawData = null;
            } else {
              _tmpRawData = _cursor.getString(_cursorIndexOfRawData);
            }
            final String _tmpBarcodeUri;
            if (_cursor.isNull(_cursorIndexOfBarcodeUri)) {
              _tmpBarcodeUri = null;
            } else {
              _tmpBarcodeUri = _cursor.getString(_cursorIndexOfBarcodeUri);
            }
            final String _tmpTagPasswordId;
            if (_cursor.isNull(_cursorIndexOfTagPasswordId)) {
              _tmpTagPasswordId = null;
            } else {
              _tmpTagPasswordId = _cursor.getString(_cursorIndexOfTagPasswordId);
            }
            final String _tmpTagSubjectId;
            if (_cursor.isNull(_cursorIndexOfTagSubjectId)) {
              _tmpTagSubjectId = null;
            } else {
              _tmpTagSubjectId = _cursor.getString(_cursorIndexOfTagSubjectId);
            }
            final String _tmpSyncFlag;
            if (_cursor.isNull(_cursorIndexOfSyncFlag)) {
              _tmpSyncFlag = null;
            } else {
              _tmpSyncFlag = _cursor.getString(_cursorIndexOfSyncFlag);
            }
            _item = new NameListTagEntity(_tmpProjectId,_tmpFirstName,_tmpLastName,_tmpFirstGrouping,_tmpSecondGrouping,_tmpIsDone,_tmpCode,_tmpSentTimestamps,_tmpRawData,_tmpBarcodeUri,_tmpTagPasswordId,_tmpTagSubjectId,_tmpSyncFlag);
            _item.setLocalVersion(_cursor.getLong(_cursorIndexOfLocalVersion));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Runs the same SQL and mapping as getByCode, so both return the same rows for the same code,
   * including an empty list for null.
   */
  @Override
  public Object findByCode(String code, final Continuation<? super List<NameListTagEntity>> continuation) {
    final String _sql = "SELECT * FROM NameList WHERE code=?";
    // One slot for the code; a null code binds NULL and the = test then matches nothing.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (code == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, code);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<NameListTagEntity>>() {
      @Override
      public List<NameListTagEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
          final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "first_name");
          final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "last_name");
          final int _cursorIndexOfFirstGrouping = CursorUtil.getColumnIndexOrThrow(_cursor, "grouping_one");
          final int _cursorIndexOfSecondGrouping = CursorUtil.getColumnIndexOrThrow(_cursor, "grouping_two");
          final int _cursorIndexOfIsDone = CursorUtil.getColumnIndexOrThrow(_cursor, "is_done");
          final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
          final int _cursorIndexOfSentTimestamps = CursorUtil.getColumnIndexOrThrow(_cursor, "sent_timestamps");
          final int _cursorIndexOfRawData = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_data");
          final int _cursorIndexOfBarcodeUri = CursorUtil.getColumnIndexOrThrow(_cursor, "uri");
          final int _cursorIndexOfTagPasswordId = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_password_id");
          final int _cursorIndexOfTagSubjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_subject_id");
          final int _cursorIndexOfSyncFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "api_sync_flag");
          final int _cursorIndexOfLocalVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          // Each matching row becomes one entity; the list is empty when no row has that code.
          final List<NameListTagEntity> _result = new ArrayList<NameListTagEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final NameListTagEntity _item;
            final long _tmpProjectId;
            _tmpProjectId = _cursor.getLong(_cursorIndexOfProjectId);
            final String _tmpFirstName;
            if (_cursor.isNull(_cursorIndexOfFirstName)) {
              _tmpFirstName = null;
            } else {
              _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
            }
            final String _tmpLastName;
            if (_cursor.isNull(_cursorIndexOfLastName)) {
              _tmpLastName = null;
            } else {
              _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
            }
            final String _tmpFirstGrouping;
            if (_cursor.isNull(_cursorIndexOfFirstGrouping)) {
              _tmpFirstGrouping = null;
            } else {
              _tmpFirstGrouping = _cursor.getString(_cursorIndexOfFirstGrouping);
            }
            final String _tmpSecondGrouping;
            if (_cursor.isNull(_cursorIndexOfSecondGrouping)) {
              _tmpSecondGrouping = null;
            } else {
              _tmpSecondGrouping = _cursor.getString(_cursorIndexOfSecondGrouping);
            }
            final boolean _tmpIsDone;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsDone);
            _tmpIsDone = _tmp != 0;
            final String _tmpCode;
            if (_cursor.isNull(_cursorIndexOfCode)) {
              _tmpCode = null;
            } else {
              _tmpCode = _cursor.getString(_cursorIndexOfCode);
            }
            final String _tmpSentTimestamps;
            if (_cursor.isNull(_cursorIndexOfSentTimestamps)) {
              _tmpSentTimestamps = null;
            } else {
              _tmpSentTimestamps = _cursor.getString(_cursorIndexOfSentTimestamps);
            }
            final String _tmpRawData;
            if (_cursor.isNull(_cursorIndexOfRawData)) {
              _tmpRawData = null;
            } else {
              _tmpRawData = _cursor.getString(_cursorIndexOfRawData);
            }
            final String _tmpBarcodeUri;
            if (_cursor.isNull(_cursorIndexOfBarcodeUri)) {
              _tmpBarcodeUri = null;
            } else {
              _tmpBarcodeUri = _cursor.getString(_cursorIndexOfBarcodeUri);
            }
            final String _tmpTagPasswordId;
            if (_cursor.isNull(_cursorIndexOfTagPasswordId)) {
              _tmpTagPasswordId = null;
            } else {
              _tmpTagPasswordId = _cursor.getString(_cursorIndexOfTagPasswordId);
            }
            final String _tmpTagSubjectId;
            if (_cursor.isNull(_cursorIndexOfTagSubjectId)) {
              _tmpTagSubjectId = null;
            } else {
              _tmpTagSubjectId = _cursor.getString(_cursorIndexOfTagSubjectId);
            }
            final String _tmpSyncFlag;
            if (_cursor.isNull(_cursorIndexOfSyncFlag)) {
              _tmpSyncFlag = null;
            } else {
              _tmpSyncFlag = _cursor.getString(_cursorIndexOfSyncFlag);
            }
            _item = new NameListTagEntity(_tmpProjectId,_tmpFirstName,_tmpLastName,_tmpFirstGrouping,_tmpSecondGrouping,_tmpIsDone,_tmpCode,_tmpSentTimestamps,_tmpRawData,_tmpBarcodeUri,_tmpTagPasswordId,_tmpTagSubjectId,_tmpSyncFlag);
            _item.setLocalVersion(_cursor.getLong(_cursorIndexOfLocalVersion));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Substring match across all projects: the name is wrapped as '%' || name || '%' and tested
   * against first_name or last_name. SQLite's LIKE ignores ASCII case by default, so "ann" matches
   * "Joanne" and "ANNA". A % or _ in the name acts as a wildcard; an empty name matches every row
   * with a non-null first or last name, and a null name matches none.
   */
  @Override
  public Object searchByName(String name, final Continuation<? super List<NameListTagEntity>> continuation) {
    final String _sql = "SELECT * FROM NameList WHERE first_name LIKE '%' || ? || '%' OR last_name LIKE '%' || ? || '%'";
    // The same name fills both placeholders, one per LIKE test, so the query needs two slots.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null name binds NULL; concatenating NULL gives NULL, and LIKE NULL selects no row.
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    _argIndex = 2;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<NameListTagEntity>>() {
      @Override
      public List<NameListTagEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
          final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "first_name");
          final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "last_name");
          final int _cursorIndexOfFirstGrouping = CursorUtil.getColumnIndexOrThrow(_cursor, "grouping_one");
          final int _cursorIndexOfSecondGrouping = CursorUtil.getColumnIndexOrThrow(_cursor, "grouping_two");
          final int _cursorIndexOfIsDone = CursorUtil.getColumnIndexOrThrow(_cursor, "is_done");
          final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
          final int _cursorIndexOfSentTimestamps = CursorUtil.getColumnIndexOrThrow(_cursor, "sent_timestamps");
          final int _cursorIndexOfRawData = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_data");
          final int _cursorIndexOfBarcodeUri = CursorUtil.getColumnIndexOrThrow(_cursor, "uri");
          final int _cursorIndexOfTagPasswordId = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_password_id");
          final int _cursorIndexOfTagSubjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_subject_id");
          final int _cursorIndexOfSyncFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "api_sync_flag");
          final int _cursorIndexOfLocalVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          // A row matching on both first and last name is still added once, because the OR is
          // tested per row.
          final List<NameListTagEntity> _result = new ArrayList<NameListTagEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final NameListTagEntity _item;
            final long _tmpProjectId;
            _tmpProjectId = _cursor.getLong(_cursorIndexOfProjectId);
            final String _tmpFirstName;
            if (_cursor.isNull(_cursorIndexOfFirstName)) {
              _tmpFirstName = null;
            } else {
              _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
            }
            final String _tmpLastName;
            if (_cursor.isNull(_cursorIndexOfLastName)) {
              _tmpLastName = null;
            } else {
              _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
            }
            final String _tmpFirstGrouping;
            if (_cursor.isNull(_cursorIndexOfFirstGrouping)) {
              _tmpFirstGrouping = null;
            } else {
              _tmpFirstGrouping = _cursor.getString(_cursorIndexOfFirstGrouping);
            }
            final String _tmpSecondGrouping;
            if (_cursor.isNull(_cursorIndexOfSecondGrouping)) {
              _tmpSecondGrouping = null;
            } else {
              _tmpSecondGrouping = _cursor.getString(_cursorIndexOfSecondGrouping);
            }
            final boolean _tmpIsDone;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsDone);
            _tmpIsDone = _tmp != 0;
            final String _tmpCode;
            if (_cursor.isNull(_cursorIndexOfCode)) {
              _tmpCode = null;
            } else {
              _tmpCode = _cursor.getString(_cursorIndexOfCode);
            }
            final String _tmpSentTimestamps;
            if (_cursor.isNull(_cursorIndexOfSentTimestamps)) {
              _tmpSentTimestamps = null;
            } else {
              _tmpSentTimestamps = _cursor.getString(_cursorIndexOfSentTimestamps);
            }
            final String _tmpRawData;
            if (_cursor.isNull(_cursorIndexOfRawData)) {
              _tmpRawData = null;
            } else {
              _tmpRawData = _cursor.getString(_cursorIndexOfRawData);
            }
            final String _tmpBarcodeUri;
            if (_cursor.isNull(_cursorIndexOfBarcodeUri)) {
              _tmpBarcodeUri = null;
            } else {
              _tmpBarcodeUri = _cursor.getString(_cursorIndexOfBarcodeUri);
            }
            final String _tmpTagPasswordId;
            if (_cursor.isNull(_cursorIndexOfTagPasswordId)) {
              _tmpTagPasswordId = null;
            } else {
              _tmpTagPasswordId = _cursor.getString(_cursorIndexOfTagPasswordId);
            }
            final String _tmpTagSubjectId;
            if (_cursor.isNull(_cursorIndexOfTagSubjectId)) {
              _tmpTagSubjectId = null;
            } else {
              _tmpTagSubjectId = _cursor.getString(_cursorIndexOfTagSubjectId);
            }
            final String _tmpSyncFlag;
            if (_cursor.isNull(_cursorIndexOfSyncFlag)) {
              _tmpSyncFlag = null;
            } else {
              _tmpSyncFlag = _cursor.getString(_cursorIndexOfSyncFlag);
            }
            _item = new NameListTagEntity(_tmpProjectId,_tmpFirstName,_tmpLastName,_tmpFirstGrouping,_tmpSecondGrouping,_tmpIsDone,_tmpCode,_tmpSentTimestamps,_tmpRawData,_tmpBarcodeUri,_tmpTagPasswordId,_tmpTagSubjectId,_tmpSyncFlag);
            _item.setLocalVersion(_cursor.getLong(_cursorIndexOfLocalVersion));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Applies the same substring rule as searchByName, restricted to one project. The parentheses
   * make the OR cover only the two name tests, so rows of other projects never match.
   */
  @Override
  public Object searchByProjectAndName(String name, long projectId, final Continuation<? super List<NameListTagEntity>> continuation) {
    final String _sql = "SELECT * FROM NameList WHERE project_id=? AND (first_name LIKE '%' || ? || '%' OR last_name LIKE '%' || ? || '%')";
    // Three slots: projectId first, then the name twice, in the order of the SQL rather than the
    // method's parameters.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, projectId);
    _argIndex = 2;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    _argIndex = 3;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<NameListTagEntity>>() {
      @Override
      public List<NameListTagEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
          final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "first_name");
          final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "last_name");
          final int _cursorIndexOfFirstGrouping = CursorUtil.getColumnIndexOrThrow(_cursor, "grouping_one");
          final int _cursorIndexOfSecondGrouping = CursorUtil.getColumnIndexOrThrow(_cursor, "grouping_two");
          final int _cursorIndexOfIsDone = CursorUtil.getColumnIndexOrThrow(_cursor, "is_done");
          final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
          final int _cursorIndexOfSentTimestamps = CursorUtil.getColumnIndexOrThrow(_cursor, "sent_timestamps");
          final int _cursorIndexOfRawData = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_data");
          final int _cursorIndexOfBarcodeUri = CursorUtil.getColumnIndexOrThrow(_cursor, "uri");
          final int _cursorIndexOfTagPasswordId = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_password_id");
          final int _cursorIndexOfTagSubjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_subject_id");
          final int _cursorIndexOfSyncFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "api_sync_flag");
          final int _cursorIndexOfLocalVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final List<NameListTagEntity> _result = new ArrayList<NameListTagEntity>(_cursor.getCount());
          // Each row in the project whose first or last name contains the text is mapped once.
          while(_cursor.moveToNext()) {
            final NameListTagEntity _item;
            final long _tmpProjectId;
            _tmpProjectId = _cursor.getLong(_cursorIndexOfProjectId);
            final String _tmpFirstName;
            if (_cursor.isNull(_cursorIndexOfFirstName)) {
              _tmpFirstName = null;
            } else {
              _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
            }
            final String _tmpLastName;
            if (_cursor.isNull(_cursorIndexOfLastName)) {
              _tmpLastName = null;
            } else {
              _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
            }
            final String _tmpFirstGrouping;
            if (_cursor.isNull(_cursorIndexOfFirstGrouping)) {
              _tmpFirstGrouping = null;
            } else {
              _tmpFirstGrouping = _cursor.getString(_cursorIndexOfFirstGrouping);
            }
            final String _tmpSecondGrouping;
            if (_cursor.isNull(_cursorIndexOfSecondGrouping)) {
              _tmpSecondGrouping = null;
            } else {
              _tmpSecondGrouping = _cursor.getString(_cursorIndexOfSecondGrouping);
            }
            final boolean _tmpIsDone;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsDone);
            _tmpIsDone = _tmp != 0;
            final String _tmpCode;
            if (_cursor.isNull(_cursorIndexOfCode)) {
              _tmpCode = null;
            } else {
              _tmpCode = _cursor.getString(_cursorIndexOfCode);
            }
            final String _tmpSentTimestamps;
            if (_cursor.isNull(_cursorIndexOfSentTimestamps)) {
              _tmpSentTimestamps = null;
            } else {
              _tmpSentTimestamps = _cursor.getString(_cursorIndexOfSentTimestamps);
            }
            final String _tmpRawData;
            if (_cursor.isNull(_cursorIndexOfRawData)) {
              _tmpRawData = null;
            } else {
              _tmpRawData = _cursor.getString(_cursorIndexOfRawData);
            }
            final String _tmpBarcodeUri;
            if (_cursor.isNull(_cursorIndexOfBarcodeUri)) {
              _tmpBarcodeUri = null;
            } else {
              _tmpBarcodeUri = _cursor.getString(_cursorIndexOfBarcodeUri);
            }
            final String _tmpTagPasswordId;
            if (_cursor.isNull(_cursorIndexOfTagPasswordId)) {
              _tmpTagPasswordId = null;
            } else {
              _tmpTagPasswordId = _cursor.getString(_cursorIndexOfTagPasswordId);
            }
            final String _tmpTagSubjectId;
            if (_cursor.isNull(_cursorIndexOfTagSubjectId)) {
              _tmpTagSubjectId = null;
            } else {
              _tmpTagSubjectId = _cursor.getString(_cursorIndexOfTagSubjectId);
            }
            final String _tmpSyncFlag;
            if (_cursor.isNull(_cursorIndexOfSyncFlag)) {
              _tmpSyncFlag = null;
            } else {
              _tmpSyncFlag = _cursor.getString(_cursorIndexOfSyncFlag);
            }
            _item = new NameListTagEntity(_tmpProjectId,_tmpFirstName,_tmpLastName,_tmpFirstGrouping,_tmpSecondGrouping,_tmpIsDone,_tmpCode,_tmpSentTimestamps,_tmpRawData,_tmpBarcodeUri,_tmpTagPasswordId,_tmpTagSubjectId,_tmpSyncFlag);
            _item.setLocalVersion(_cursor.getLong(_cursorIndexOfLocalVersion));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Adds a grouping_one test to the project-scoped name search; grouping_two is ignored, so rows
   * under any second grouping can match.
   */
  @Override
  public Object searchByProjectGroupAndName(String name, long projectId, String groupOne,
      final Continuation<? super List<NameListTagEntity>> continuation) {
    final String _sql = "SELECT * FROM NameList WHERE project_id=? AND grouping_one IS ? AND (first_name LIKE '%' || ? || '%' OR last_name LIKE '%' || ? || '%')";
    // Four slots: projectId, groupOne, then the name for each LIKE test.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, projectId);
    _argIndex = 2;
    // A null groupOne restricts the search to the project's rows with no first grouping.
    if (groupOne == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupOne);
    }
    _argIndex = 3;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    _argIndex = 4;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<NameListTagEntity>>() {
      @Override
      public List<NameListTagEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
          final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "first_name");
          final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "last_name");
          final int _cursorIndexOfFirstGrouping = CursorUtil.getColumnIndexOrThrow(_cursor, "grouping_one");
          final int _cursorIndexOfSecondGrouping = CursorUtil.getColumnIndexOrThrow(_cursor, "grouping_two");
          final int _cursorIndexOfIsDone = CursorUtil.getColumnIndexOrThrow(_cursor, "is_done");
          final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
          final int _cursorIndexOfSentTimestamps = CursorUtil.getColumnIndexOrThrow(_cursor, "sent_timestamps");
          final int _cursorIndexOfRawData = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_data");
          final int _cursorIndexOfBarcodeUri = CursorUtil.getColumnIndexOrThrow(_cursor, "uri");
          final int _cursorIndexOfTagPasswordId = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_password_id");
          final int _cursorIndexOfTagSubjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_subject_id");
          final int _cursorIndexOfSyncFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "api_sync_flag");
          final int _cursorIndexOfLocalVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final List<NameListTagEntity> _result = new ArrayList<NameListTagEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final NameListTagEntity _item;
            final long _tmpProjectId;
            _tmpProjectId = _cursor.getLong(_cursorIndexOfProjectId);
            final String _tmpFirstName;
            if (_cursor.isNull(_cursorIndexOfFirstName)) {
              _tmpFirstName = null;
            } else {
              _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
            }
            final String _tmpLastName;
            if (_cursor.isNull(_cursorIndexOfLastName)) {
              _tmpLastName = null;
            } else {
              _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
            }
            final String _tmpFirstGrouping;
            if (_cursor.isNull(_cursorIndexOfFirstGrouping)) {
              _tmpFirstGrouping = null;
            } else {
              _tmpFirstGrouping = _cursor.getString(_cursorIndexOfFirstGrouping);
            }
            final String _tmpSecondGrouping;
            if (_cursor.isNull(_cursorIndexOfSecondGrouping)) {
              _tmpSecondGrouping = null;
            } else {
              _tmpSecondGrouping = _cursor.getString(_cursorIndexOfSecondGrouping);
            }
            final boolean _tmpIsDone;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsDone);
            _tmpIsDone = _tmp != 0;
            final String _tmpCode;
            if (_cursor.isNull(_cursorIndexOfCode)) {
              _tmpCode = null;
            } else {
              _tmpCode = _cursor.getString(_cursorIndexOfCode);
            }
            final String _tmpSentTimestamps;
            if (_cursor.isNull(_cursorIndexOfSentTimestamps)) {
              _tmpSentTimestamps = null;
            } else {
              _tmpSentTimestamps = _cursor.getString(_cursorIndexOfSentTimestamps);
            }
            final String _tmpRawData;
            if (_cursor.isNull(_cursorIndexOfRawData)) {
              _tmpRawData = null;
            } else {
              _tmpRawData = _cursor.getString(_cursorIndexOfRawData);
            }
            final String _tmpBarcodeUri;
            if (_cursor.isNull(_cursorIndexOfBarcodeUri)) {
              _tmpBarcodeUri = null;
            } else {
              _tmpBarcodeUri = _cursor.getString(_cursorIndexOfBarcodeUri);
            }
            final String _tmpTagPasswordId;
            if (_cursor.isNull(_cursorIndexOfTagPasswordId)) {
              _tmpTagPasswordId = null;
            } else {
              _tmpTagPasswordId = _cursor.getString(_cursorIndexOfTagPasswordId);
            }
            final String _tmpTagSubjectId;
            if (_cursor.isNull(_cursorIndexOfTagSubjectId)) {
              _tmpTagSubjectId = null;
            } else {
              _tmpTagSubjectId = _cursor.getString(_cursorIndexOfTagSubjectId);
            }
            final String _tmpSyncFlag;
            if (_cursor.isNull(_cursorIndexOfSyncFlag)) {
              _tmpSyncFlag = null;
            } else {
              _tmpSyncFlag = _cursor.getString(_cursorIndexOfSyncFlag);
            }
            _item = new NameListTagEntity(_tmpProjectId,_tmpFirstName,_tmpLastName,_tmpFirstGrouping,_tmpSecondGrouping,_tmpIsDone,_tmpCode,_tmpSentTimestamps,_tmpRawData,_tmpBarcodeUri,_tmpTagPasswordId,_tmpTagSubjectId,_tmpSyncFlag);
            _item.setLocalVersion(_cursor.getLong(_cursorIndexOfLocalVersion));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Narrows the name search to rows matching the project and both groupings. Example: (“ann”, 4,
   * "A", null) finds project-4 rows under "A" with no second grouping whose first or last name
   * contains "ann".
   */
  @Override
  public Object searchByGroupsAndName(String name, long projectId, String groupOne,
      String groupTwo, final Continuation<? super List<NameListTagEntity>> continuation) {
    final String _sql = "SELECT * FROM NameList WHERE project_id=? AND grouping_one IS ? AND grouping_two IS ? AND (first_name LIKE '%' || ? || '%' OR last_name LIKE '%' || ? || '%')";
    // Five slots in SQL order: projectId, groupOne, groupTwo, name, name.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, projectId);
    _argIndex = 2;
    if (groupOne == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupOne);
    }
    _argIndex = 3;
    if (groupTwo == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupTwo);
    }
    // The name is bound at 4 and again at 5 because each LIKE test has its own placeholder.
    _argIndex = 4;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    _argIndex = 5;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<NameListTagEntity>>() {
      @Override
      public List<NameListTagEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
          final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "first_name");
          final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "last_name");
          final int _cursorIndexOfFirstGrouping = CursorUtil.getColumnIndexOrThrow(_cursor, "grouping_one");
          final int _cursorIndexOfSecondGrouping = CursorUtil.getColumnIndexOrThrow(_cursor, "grouping_two");
          final int _cursorIndexOfIsDone = CursorUtil.getColumnIndexOrThrow(_cursor, "is_done");
          final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
          final int _cursorIndexOfSentTimestamps = CursorUtil.getColumnIndexOrThrow(_cursor, "sent_timestamps");
          final int _cursorIndexOfRawData = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_data");
          final int _cursorIndexOfBarcodeUri = CursorUtil.getColumnIndexOrThrow(_cursor, "uri");
          final int _cursorIndexOfTagPasswordId = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_password_id");
          final int _cursorIndexOfTagSubjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_subject_id");
          final int _cursorIndexOfSyncFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "api_sync_flag");
          final int _cursorIndexOfLocalVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          // An empty list means no row in that exact grouping has a matching name.
          final List<NameListTagEntity> _result = new ArrayList<NameListTagEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final NameListTagEntity _item;
            final long _tmpProjectId;
            _tmpProjectId = _cursor.getLong(_cursorIndexOfProjectId);
            final String _tmpFirstName;
            if (_cursor.isNull(_cursorIndexOfFirstName)) {
              _tmpFirstName = null;
            } else {
              _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
            }
            final String _tmpLastName;
            if (_cursor.isNull(_cursorIndexOfLastName)) {
              _tmpLastName = null;
            } else {
              _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
            }
            final String _tmpFirstGrouping;
            if (_cursor.isNull(_cursorIndexOfFirstGrouping)) {
              _tmpFirstGrouping = null;
            } else {
              _tmpFirstGrouping = _cursor.getString(_cursorIndexOfFirstGrouping);
            }
            final String _tmpSecondGrouping;
            if (_cursor.isNull(_cursorIndexOfSecondGrouping)) {
              _tmpSecondGrouping = null;
            } else {
              _tmpSecondGrouping = _cursor.getString(_cursorIndexOfSecondGrouping);
            }
            final boolean _tmpIsDone;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsDone);
            _tmpIsDone = _tmp != 0;
            final String _tmpCode;
            if (_cursor.isNull(_cursorIndexOfCode)) {
              _tmpCode = null;
            } else {
              _tmpCode = _cursor.getString(_cursorIndexOfCode);
            }
            final String _tmpSentTimestamps;
            if (_cursor.isNull(_cursorIndexOfSentTimestamps)) {
              _tmpSentTimestamps = null;
            } else {
              _tmpSentTimestamps = _cursor.getString(_cursorIndexOfSentTimestamps);
            }
            final String _tmpRawData;
            if (_cursor.isNull(_cursorIndexOfRawData)) {
              _tmpRawData = null;
            } else {
              _tmpRawData = _cursor.getString(_cursorIndexOfRawData);
            }
            final String _tmpBarcodeUri;
            if (_cursor.isNull(_cursorIndexOfBarcodeUri)) {
              _tmpBarcodeUri = null;
            } else {
              _tmpBarcodeUri = _cursor.getString(_cursorIndexOfBarcodeUri);
            }
            final String _tmpTagPasswordId;
            if (_cursor.isNull(_cursorIndexOfTagPasswordId)) {
              _tmpTagPasswordId = null;
            } else {
              _tmpTagPasswordId = _cursor.getString(_cursorIndexOfTagPasswordId);
            }
            final String _tmpTagSubjectId;
            if (_cursor.isNull(_cursorIndexOfTagSubjectId)) {
              _tmpTagSubjectId = null;
            } else {
              _tmpTagSubjectId = _cursor.getString(_cursorIndexOfTagSubjectId);
            }
            final String _tmpSyncFlag;
            if (_cursor.isNull(_cursorIndexOfSyncFlag)) {
              _tmpSyncFlag = null;
            } else {
              _tmpSyncFlag = _cursor.getString(_cursorIndexOfSyncFlag);
            }
            _item = new NameListTagEntity(_tmpProjectId,_tmpFirstName,_tmpLastName,_tmpFirstGrouping,_tmpSecondGrouping,_tmpIsDone,_tmpCode,_tmpSentTimestamps,_tmpRawData,_tmpBarcodeUri,_tmpTagPasswordId,_tmpTagSubjectId,_tmpSyncFlag);
            _item.setLocalVersion(_cursor.getLong(_cursorIndexOfLocalVersion));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Writes the entity through the insert adapter and returns the Long that insertAndReturnId()
   * yields.
   */
  @Override
  public Object insert(final NameListTagEntity name,
      final Continuation<? super Long> continuation) {
    // The write path with the transaction flag set; the returned Object is the Long or the
    // suspension marker.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        // If insertAndReturnId throws, setTransactionSuccessful() is skipped and endTransaction()
        // rolls the insert back.
        __db.beginTransaction();
        try {
          // The Long is the row id SQLite reports for the written row. The entity's localVersion
          // is not updated here, so callers that need the new id must take it from this result.
          final Long _result = __insertAdapterOfNameListTagEntity.insertAndReturnId(name);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Passing this as the first argument means any DAO call the default body makes goes to this
   * instance's methods and their transactions.
   */
  @Override
  public Object save(final NameListTagEntity name, final Continuation<? super Unit> continuation) {
    // delegates to the interface's default implementation
    return NameListDao.DefaultImpls.save(this, name, continuation);
  }

  /**
   * Updates the row whose id equals the entity's local version and returns handle()'s result as
   * the total.
   */
  @Override
  public Object update(final NameListTagEntity name, final Continuation<? super Integer> continuation) {
    // No statement is acquired here; the update adapter manages its own statement inside handle().
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // _total takes a single handle() result, since only one entity is passed.
        int _total = 0;
        __db.beginTransaction();
        try {
          // handle() binds the entity, runs the UPDATE and returns the changed-row count, 0 when
          // no row has an id equal to localVersion.
          _total +=__updateAdapterOfNameListTagEntity.handle(name);
          __db.setTransactionSuccessful();
          // The count is returned only after setTransactionSuccessful(), so a reported change has
          // been committed once endTransaction() runs.
          return _total;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }
}
