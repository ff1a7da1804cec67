/*
 * Room's implementation of GameLevelDatabase. It creates and validates a single GameLevel table at
 * schema version 1 and wires the open helper and invalidation tracker for that table. It also
 * lazily hands out one shared GameLevelDaoImpl bound to this database.
 */
package com.lannevel.box.database;

import android.arch.persistence.room.DatabaseConfiguration;
import ad.bridge.GameLevelDaoImpl;
import ad.bridge.GameLevelRepository;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class GameLevelDatabase_Impl extends GameLevelDatabase {
  /**
   * volatile makes the double-checked creation in getGameLevelDao publish a fully built DAO to
   * other threads.
   */
  private volatile GameLevelRepository _gameLevelDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 1. The first hash string must match the identity hash written into
    // room_master_table, or Room rejects the existing file on open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The primary key covers all three columns, so the same (gameid, userid, level) triple can
        // be stored only once, and every column rejects null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `GameLevel` (`gameid` TEXT NOT NULL, `userid` TEXT NOT NULL, `level` TEXT NOT NULL, PRIMARY KEY(`gameid`, `userid`, `level`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"b385349493ed69b4c3bd1fbcf49e1187\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `GameLevel`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database must be stored and the invalidation tracker initialised before user
        // callbacks run, so that those callbacks can already query through Room.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void validateMigration(SupportSQLiteDatabase _db) {
        // Builds the expected GameLevel schema, with primary-key positions 1 to 3 in column order
        // and no foreign keys or indices. Any difference from the table actually on disk throws,
        // instead of running on a mismatched schema.
        final HashMap<String, TableInfo.Column> _columnsGameLevel = new HashMap<String, TableInfo.Column>(3);
        _columnsGameLevel.put("gameid", new TableInfo.Column("gameid", "TEXT", true, 1));
        _columnsGameLevel.put("userid", new TableInfo.Column("userid", "TEXT", true, 2));
        _columnsGameLevel.put("level", new TableInfo.Column("level", "TEXT", true, 3));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGameLevel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGameLevel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGameLevel = new TableInfo("GameLevel", _columnsGameLevel, _foreignKeysGameLevel, _indicesGameLevel);
        final TableInfo _existingGameLevel = TableInfo.read(_db, "GameLevel");
        if (! _infoGameLevel.equals(_existingGameLevel)) {
          throw new IllegalStateException("Migration didn't properly handle GameLevel(com.lannevel.box.entity.GameLevel).\n"
                  + " Expected:\n" + _infoGameLevel + "\n"
                  + " Found:\n" + _existingGameLevel);
        }
      }
    }, "b385349493ed69b4c3bd1fbcf49e1187", "6392a808816b763bf136646a094a7e85");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The helper factory comes from the configuration that Room.databaseBuilder assembled, so the
    // database name is GameLevel.db.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // Only the GameLevel table is observed for changes.
    return new InvalidationTracker(this, "GameLevel");
  }

  @Override
  public void clearAllTables() {
    // This throws on the main thread even though the builder allows main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `GameLevel`");
      super.setTransactionSuccessful();
    } finally {
      // The transaction is closed first, then the WAL is checkpointed. VACUUM runs only without
      // write-ahead logging, so the deleted rows' space is reclaimed in either mode.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.isWriteAheadLoggingEnabled()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public GameLevelRepository getGameLevelDao() {
    // The fast path skips locking once the DAO exists. The second null check inside the lock stops
    // two threads from each creating one.
    if (_gameLevelDao != null) {
      return _gameLevelDao;
    } else {
      synchronized(this) {
        if(_gameLevelDao == null) {
          _gameLevelDao = new GameLevelDaoImpl(this);
        }
        return _gameLevelDao;
      }
    }
  }
}
