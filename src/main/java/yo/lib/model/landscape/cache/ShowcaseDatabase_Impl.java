/*
 * Implements ShowcaseDatabase for Room. It builds the SQLite open helper that creates the two
 * tables at schema version 1, sets up change tracking on both tables, clears them on request and
 * hands out a single lazily made DAO. createOpenHelper is used first; on each open, the database
 * is stored and the invalidation tracker starts before the user's callbacks run.
 */
package yo.lib.model.landscape.cache;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.Set;

public final class ShowcaseDatabase_Impl extends ShowcaseDatabase {
  private volatile ShowcaseDao _showcaseDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) carries the schema version. The last argument is the identity hash that Room
    // stores in the database file and compares on later opens.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The id column has no AUTOINCREMENT, so the caller chooses each showcase id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `landscape_showcase` (`id` INTEGER NOT NULL, `timestamp` TEXT, `group_count` INTEGER NOT NULL, `is_first_load` INTEGER NOT NULL, `version_check_timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // AUTOINCREMENT is why a GroupEntity with id 0 gets a new id on insert. showcase_id has no
        // foreign key, so deleting a showcase leaves its groups in place.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `landscape_group` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `group_id` INTEGER NOT NULL, `showcase_id` INTEGER NOT NULL, `server_json` TEXT, `local_json` TEXT)");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Room calls this when it rebuilds the database destructively.
        _db.execSQL("DROP TABLE IF EXISTS `landscape_showcase`");
        _db.execSQL("DROP TABLE IF EXISTS `landscape_group`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Callbacks registered on the builder run here only when the database file is first
        // created.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase must be set before the tracker is initialised, because both the tracker and
        // later queries use it.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Always reports the schema as valid, so the tables of an existing file are not checked
        // against the entities.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "showcase-1");
    // The file name comes from the builder, and a null name gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Both tables are watched so that observers of either one are notified after writes; there are
    // no shadow tables or views.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "landscape_showcase","landscape_group");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes run in one transaction, so no reader sees one table cleared while the other
      // is still full.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `landscape_showcase`");
      _db.execSQL("DELETE FROM `landscape_group`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint moves the deletions into the main file.
      // VACUUM then shrinks the file, but only outside a transaction, where SQLite allows it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ShowcaseDao showcaseDao() {
    // The volatile field lets this fast path skip the lock once the DAO exists, and the second
    // check under the lock ensures only one instance is made.
    if (_showcaseDao != null) {
      return _showcaseDao;
    } else {
      synchronized(this) {
        if(_showcaseDao == null) {
          _showcaseDao = new ShowcaseDao_Impl(this);
        }
        return _showcaseDao;
      }
    }
  }
}
