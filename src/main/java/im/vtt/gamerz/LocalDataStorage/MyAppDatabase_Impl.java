/*
 * Opens the SQLite file behind MyAppDatabase and defines its schema: notificationTable plus
 * room_master_table. createOpenHelper wraps create, drop, validate and open hooks in a
 * RoomOpenHelper and passes them to the factory from DatabaseConfiguration. onOpen keeps the
 * handle and starts tracking changes to notificationTable. getDao builds one MyDao_Impl per
 * database object, and clearAllTables empties the table and compacts the file.
 */
package im.vtt.gamerz.LocalDataStorage;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class MyAppDatabase_Impl extends MyAppDatabase {
  /**
   * volatile so that a MyDao_Impl published by one thread is seen fully built by threads reading
   * it outside the lock.
   */
  private volatile MyDao _daoInstance;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version is 1, and the first hash string is the same one createAllTables stores in
    // room_master_table, so a change to one must be mirrored in the other.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `notificationTable`");
      }

      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column names, types and nullability here must match the expected columns built in validateMigration. If
        // only one side is changed, that check throws.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `notificationTable` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `Title` TEXT, `Body` TEXT, `EventID` TEXT, `Time` TEXT, `TimeStampInMS` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // room_master_table keeps a single row with id 42, and INSERT OR REPLACE overwrites that
        // row instead of failing when it already exists.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"10dce1c580b1638c2057515dc08a56de\")");
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the opened handle for the RoomDatabase base class, then sets up change tracking
        // before any registered callback sees the database.
        MyAppDatabase_Impl.this.mDatabase = _db;
        MyAppDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (MyAppDatabase_Impl.this.mCallbacks != null) {
          final int _size = MyAppDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            MyAppDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (MyAppDatabase_Impl.this.mCallbacks != null) {
          final int _size = MyAppDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            MyAppDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Expected shape of notificationTable. Each Column takes a name, a type, a not-null flag
        // and a primary-key position, so id is the non-null first key column and the other five
        // are nullable and outside the key.
        final HashMap<String, TableInfo.Column> _columnsNotificationTable = new HashMap<String, TableInfo.Column>(6);
        _columnsNotificationTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsNotificationTable.put("Title", new TableInfo.Column("Title", "TEXT", false, 0));
        _columnsNotificationTable.put("Body", new TableInfo.Column("Body", "TEXT", false, 0));
        _columnsNotificationTable.put("EventID", new TableInfo.Column("EventID", "TEXT", false, 0));
        _columnsNotificationTable.put("Time", new TableInfo.Column("Time", "TEXT", false, 0));
        _columnsNotificationTable.put("TimeStampInMS", new TableInfo.Column("TimeStampInMS", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNotificationTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNotificationTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNotificationTable = new TableInfo("notificationTable", _columnsNotificationTable, _foreignKeysNotificationTable, _indicesNotificationTable);
        final TableInfo _existingNotificationTable = TableInfo.read(_db, "notificationTable");
        // Any difference in columns, foreign keys or indices from the table read off disk stops
        // the open, with both descriptions in the message.
        if (! _infoNotificationTable.equals(_existingNotificationTable)) {
          throw new IllegalStateException("Migration didn't properly handle notificationTable(im.vtt.gamerz.LocalDataStorage.NotificationDB).\n"
                  + " Expected:\n" + _infoNotificationTable + "\n"
                  + " Found:\n" + _existingNotificationTable);
        }
      }
    }, "10dce1c580b1638c2057515dc08a56de", "24cef75f1cd77096567c654b574023a2");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
            .name(configuration.name)
            .callback(_openCallback)
            .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, since the delete, the checkpoint and VACUUM all block
    // on disk.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `notificationTable`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint writes logged pages into the main file.
      // VACUUM then shrinks the file, and it is skipped while an outer transaction is still open
      // because SQLite refuses VACUUM inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only notificationTable is tracked, so change notifications cover that one table.
    return new InvalidationTracker(this, "notificationTable");
  }

  @Override
  public MyDao getDao() {
    // Double-checked locking: the unlocked read is the fast path, and the second check under the
    // lock keeps two racing threads from each building a DAO.
    if (_daoInstance != null) {
      return _daoInstance;
    } else {
      synchronized(this) {
        if(_daoInstance == null) {
          _daoInstance = new MyDao_Impl(this);
        }
        return _daoInstance;
      }
    }
  }
}
