/*
 * Runs each MyDao operation as SQL against the RoomDatabase passed to the constructor. The
 * constructor prepares one insertion adapter and two reusable delete statements. insert and both
 * deletes wrap their work in a transaction that commits only if no exception escapes, while getAll
 * maps each row of notificationTable into a NotificationDB through a cursor.
 */
package im.vtt.gamerz.LocalDataStorage;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class MyDao_Impl implements MyDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter insertionAdapter;

  private final SharedSQLiteStatement deleteAllStatement;

  private final SharedSQLiteStatement deleteOldStatement;

  public MyDao_Impl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<NotificationDB>(database) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns the next autoincrement key. A
        // new NotificationDB with id 0 gets a fresh key, a nonzero id is stored as given, and a
        // duplicate id aborts the insert with an exception.
        return "INSERT OR ABORT INTO `notificationTable`(`id`,`Title`,`Body`,`EventID`,`Time`,`TimeStampInMS`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NotificationDB value) {
        stmt.bindLong(1, value.getId());
        // Null strings go through bindNull because bindString does not accept null.
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getBody() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getBody());
        }
        if (value.getEventId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getEventId());
        }
        if (value.getTime() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTime());
        }
        if (value.getTimeStampInMs() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTimeStampInMs());
        }
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM notificationTable";
        return _query;
      }
    };
    this.deleteOldStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // The cutoff is 30 days before now, taken as Unix seconds from strftime('%s') and
        // multiplied by 1000 to give milliseconds. A row stamped exactly at the cutoff is also
        // deleted.
        final String _query = "DELETE FROM notificationTable where TimeStampInMS <= strftime('%s', 'now', '-30 days') * 1000";
        return _query;
      }
    };
  }

  @Override
  public List<NotificationDB> getAll() {
    final String _sql = "select * from notificationTable";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // With no ORDER BY, rows arrive in whatever order SQLite returns them, and an empty table
    // yields an empty list.
    final Cursor _cursor = database.query(_statement);
    try {
      // Each column index is looked up once by name before the loop, and a missing column throws
      // instead of reading the wrong field.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("Title");
      final int _cursorIndexOfBody = _cursor.getColumnIndexOrThrow("Body");
      final int _cursorIndexOfEventId = _cursor.getColumnIndexOrThrow("EventID");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("Time");
      final int _cursorIndexOfTimeStampInMs = _cursor.getColumnIndexOrThrow("TimeStampInMS");
      final List<NotificationDB> _result = new ArrayList<NotificationDB>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NotificationDB _item;
        _item = new NotificationDB();
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setTitle(_cursor.getString(_cursorIndexOfTitle));
        _item.setBody(_cursor.getString(_cursorIndexOfBody));
        _item.setEventId(_cursor.getString(_cursorIndexOfEventId));
        _item.setTime(_cursor.getString(_cursorIndexOfTime));
        _item.setTimeStampInMs(_cursor.getString(_cursorIndexOfTimeStampInMs));
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query object goes back to its shared pool even if mapping
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insert(NotificationDB notificationDB) {
    // If the insertion throws, setTransactionSuccessful is skipped and endTransaction rolls the
    // insert back.
    this.database.beginTransaction();
    try {
      insertionAdapter.insert(notificationDB);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The shared statement is reused across calls. It is released in the finally block after the
    // transaction ends, so it is returned even on failure.
    final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      deleteAllStatement.release(_stmt);
    }
  }

  @Override
  public void deleteOldNotifications() {
    final SupportSQLiteStatement _stmt = deleteOldStatement.acquire();
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      deleteOldStatement.release(_stmt);
    }
  }
}
