/*
 * Stores the landscape showcase record and its groups in two tables, landscape_showcase and
 * landscape_group, and reads them back as one ShowcaseWithGroups. The constructor prepares one
 * insert adapter and one update adapter per entity, plus a shared delete statement. Each public
 * method runs its single statement in its own transaction. Group JSON columns are converted to and
 * from objects by GroupEntityTypeConverter on both write and read. Reading takes two steps: the
 * showcase query collects showcase ids, then a helper loads every group whose showcase_id matches,
 * files it into a per-id list and attaches that list to the first showcase row.
 */
package yo.lib.model.landscape.cache;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;

public final class ShowcaseDao_Impl implements ShowcaseDao {
  /**
   * Database that every adapter and statement here is bound to, and whose transactions each method
   * opens and closes.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfShowcaseEntity;

  private final EntityInsertionAdapter __insertionAdapterOfGroupEntity;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfShowcaseEntity;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfGroupEntity;

  /**
   * Reusable statement for deleteAll; it must be acquired before use and released afterwards so
   * later calls can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ShowcaseDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfShowcaseEntity = new EntityInsertionAdapter<ShowcaseEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means inserting a showcase whose id already exists replaces that row rather
        // than failing.
        return "INSERT OR REPLACE INTO `landscape_showcase`(`id`,`timestamp`,`group_count`,`is_first_load`,`version_check_timestamp`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ShowcaseEntity value) {
        stmt.bindLong(1, value.id);
        if (value.versionTimestamp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.versionTimestamp);
        }
        stmt.bindLong(3, value.groupCount);
        final int _tmp;
        // Booleans are stored as 1 or 0, and getShowcaseWithGroups reads any nonzero value back as
        // true.
        _tmp = value.isFirstLoad ? 1 : 0;
        stmt.bindLong(4, _tmp);
        stmt.bindLong(5, value.versionCheckTimestamp);
      }
    };
    this.__insertionAdapterOfGroupEntity = new EntityInsertionAdapter<GroupEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores an id of 0 as NULL, so a group whose id is still 0 is not written
        // under id 0. Any other id is kept and, with OR REPLACE, overwrites the row that has that
        // id.
        return "INSERT OR REPLACE INTO `landscape_group`(`id`,`group_id`,`showcase_id`,`server_json`,`local_json`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GroupEntity value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.groupId);
        stmt.bindLong(3, value.showcaseId);
        final String _tmp;
        // Server and local info objects are written as JSON text through the converter, and a null
        // result becomes SQL NULL.
        _tmp = GroupEntityTypeConverter.stringFromServerGroupInfo(value.serverInfo);
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = GroupEntityTypeConverter.stringFromLocalGroupInfo(value.localInfo);
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_1);
        }
      }
    };
    this.__updateAdapterOfShowcaseEntity = new EntityDeletionOrUpdateAdapter<ShowcaseEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict fail the statement; an entity whose id matches no
        // row changes nothing.
        return "UPDATE OR ABORT `landscape_showcase` SET `id` = ?,`timestamp` = ?,`group_count` = ?,`is_first_load` = ?,`version_check_timestamp` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ShowcaseEntity value) {
        stmt.bindLong(1, value.id);
        if (value.versionTimestamp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.versionTimestamp);
        }
        stmt.bindLong(3, value.groupCount);
        final int _tmp;
        _tmp = value.isFirstLoad ? 1 : 0;
        stmt.bindLong(4, _tmp);
        stmt.bindLong(5, value.versionCheckTimestamp);
        // The sixth parameter is the WHERE key, so the row is found by the entity's current id.
        stmt.bindLong(6, value.id);
      }
    };
    this.__updateAdapterOfGroupEntity = new EntityDeletionOrUpdateAdapter<GroupEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `landscape_group` SET `id` = ?,`group_id` = ?,`showcase_id` = ?,`server_json` = ?,`local_json` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GroupEntity value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.groupId);
        stmt.bindLong(3, value.showcaseId);
        final String _tmp;
        _tmp = GroupEntityTypeConverter.stringFromServerGroupInfo(value.serverInfo);
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = GroupEntityTypeConverter.stringFromLocalGroupInfo(value.localInfo);
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_1);
        }
        // Same WHERE binding as the showcase update: the group row is matched by its id.
        stmt.bindLong(6, value.id);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes only showcase rows; this statement does not name landscape_group.
        final String _query = "DELETE FROM landscape_showcase";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(ShowcaseEntity... showcases) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All given showcases are inserted inside one transaction, so if any insert throws, the
      // success flag is never set and the whole batch is rolled back.
      __insertionAdapterOfShowcaseEntity.insert(showcases);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(GroupEntity... groups) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Same all-or-nothing batch as the showcase insert, applied to groups.
      __insertionAdapterOfGroupEntity.insert(groups);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(ShowcaseEntity showcase) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the UPDATE; the count of changed rows it reports is not used here.
      __updateAdapterOfShowcaseEntity.handle(showcase);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(GroupEntity group) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfGroupEntity.handle(group);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is taken before the transaction and handed back in the finally block,
    // even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public ShowcaseWithGroups getShowcaseWithGroups() {
    // LIMIT 1 makes the cursor hold at most one showcase row.
    final String _sql = "SELECT * FROM landscape_showcase ORDER BY 'id' LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The showcase query and the group lookup share this transaction, so both reads see the same
    // data.
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, true);
      try {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfVersionTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
        final int _cursorIndexOfGroupCount = CursorUtil.getColumnIndexOrThrow(_cursor, "group_count");
        final int _cursorIndexOfIsFirstLoad = CursorUtil.getColumnIndexOrThrow(_cursor, "is_first_load");
        final int _cursorIndexOfVersionCheckTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "version_check_timestamp");
        // Maps each showcase id to the list its groups will be collected into; a row with a NULL
        // id gets no entry.
        final LongSparseArray<ArrayList<GroupEntity>> _collectionGroups = new LongSparseArray<ArrayList<GroupEntity>>();
        while(_cursor.moveToNext()) {
          final long _tmpKey;
          if (!_cursor.isNull(_cursorIndexOfId)) {
            _tmpKey = _cursor.getLong(_cursorIndexOfId);
            ArrayList<GroupEntity> _tmpGroupCollection = _collectionGroups.get(_tmpKey);
            if (_tmpGroupCollection == null) {
              _tmpGroupCollection = new ArrayList<GroupEntity>();
              _collectionGroups.put(_tmpKey, _tmpGroupCollection);
            }
          }
        }
        _cursor.moveToPosition(-1);
        // Fills every list in the map with matching group rows before the showcase object is
        // built.
        __fetchRelationshiplandscapeGroupAsyoLibModelLandscapeCacheGroupEntity(_collectionGroups);
        final ShowcaseWithGroups _result;
        // An empty table gives a null result; otherwise only the first row becomes the result.
        if(_cursor.moveToFirst()) {
          final ShowcaseEntity _tmpShowcase;
          // The showcase is left null only when every one of its columns is NULL; any single
          // non-null column produces an entity.
          if (! (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfVersionTimestamp) && _cursor.isNull(_cursorIndexOfGroupCount) && _cursor.isNull(_cursorIndexOfIsFirstLoad) && _cursor.isNull(_cursorIndexOfVersionCheckTimestamp))) {
            _tmpShowcase = new ShowcaseEntity();
            _tmpShowcase.id = _cursor.getLong(_cursorIndexOfId);
            _tmpShowcase.versionTimestamp = _cursor.getString(_cursorIndexOfVersionTimestamp);
            _tmpShowcase.groupCount = _cursor.getInt(_cursorIndexOfGroupCount);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsFirstLoad);
            _tmpShowcase.isFirstLoad = _tmp != 0;
            _tmpShowcase.versionCheckTimestamp = _cursor.getLong(_cursorIndexOfVersionCheckTimestamp);
          }  else  {
            _tmpShowcase = null;
          }
          ArrayList<GroupEntity> _tmpGroupsCollection = null;
          if (!_cursor.isNull(_cursorIndexOfId)) {
            final long _tmpKey_1;
            _tmpKey_1 = _cursor.getLong(_cursorIndexOfId);
            _tmpGroupsCollection = _collectionGroups.get(_tmpKey_1);
          }
          // A showcase with no groups, or with a NULL id, still gets an empty list rather than
          // null.
          if (_tmpGroupsCollection == null) {
            _tmpGroupsCollection = new ArrayList<GroupEntity>();
          }
          _result = new ShowcaseWithGroups();
          _result.showcase = _tmpShowcase;
          _result.groups = _tmpGroupsCollection;
        } else  {
          _result = null;
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Loads the groups for every showcase id in the map and appends each one to that id's list. The
   * lists are filled in place, so the caller sees the rows without any return value. An empty map
   * returns at once.
   */
  private void __fetchRelationshiplandscapeGroupAsyoLibModelLandscapeCacheGroupEntity(
      LongSparseArray<ArrayList<GroupEntity>> _map) {
    if (_map.isEmpty()) {
      return;
    }
    // More keys than the bind-parameter limit are split into chunks of at most that size, each
    // handled by a recursive call; with a limit of 999, 2,100 keys go out as 999, 999 and 102.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      LongSparseArray<ArrayList<GroupEntity>> _tmpInnerMap = new LongSparseArray<ArrayList<GroupEntity>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        // The chunk map holds the same list objects as the full map, so groups added by the
        // recursive call land in the caller's lists.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshiplandscapeGroupAsyoLibModelLandscapeCacheGroupEntity(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<GroupEntity>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // Flushes the last, partly filled chunk; when the key count is an exact multiple of the
      // limit, nothing is left and this is skipped.
      if(_tmpIndex > 0) {
        __fetchRelationshiplandscapeGroupAsyoLibModelLandscapeCacheGroupEntity(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `id`,`group_id`,`showcase_id`,`server_json`,`local_json` FROM `landscape_group` WHERE `showcase_id` IN (");
    final int _inputSize = _map.size();
    // One placeholder per key builds the IN list; for example, three keys give (?,?,?).
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int i = 0; i < _map.size(); i++) {
      long _item;
      _item = _map.keyAt(i);
      // Keys are bound in map order, starting at parameter 1.
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "showcase_id");
      // Without a showcase_id column there is nothing to match rows to, so the lists stay as they
      // are.
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
      final int _cursorIndexOfShowcaseId = CursorUtil.getColumnIndexOrThrow(_cursor, "showcase_id");
      final int _cursorIndexOfServerInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "server_json");
      final int _cursorIndexOfLocalInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "local_json");
      while(_cursor.moveToNext()) {
        final long _tmpKey;
        if (!_cursor.isNull(_itemKeyIndex)) {
          _tmpKey = _cursor.getLong(_itemKeyIndex);
          final ArrayList<GroupEntity> _tmpRelation = _map.get(_tmpKey);
          // A row whose showcase_id is NULL or not in this map is skipped.
          if (_tmpRelation != null) {
            final GroupEntity _item_1;
            _item_1 = new GroupEntity();
            _item_1.id = _cursor.getInt(_cursorIndexOfId);
            _item_1.groupId = _cursor.getLong(_cursorIndexOfGroupId);
            _item_1.showcaseId = _cursor.getLong(_cursorIndexOfShowcaseId);
            _item_1.serverInfo = GroupEntityTypeConverter.serverGroupInfoFromString(_cursor.getString(_cursorIndexOfServerInfo));
            _item_1.localInfo = GroupEntityTypeConverter.localGroupInfoFromString(_cursor.getString(_cursorIndexOfLocalInfo));
            // Groups are appended in the order the query returns them, and the query sets no ORDER
            // BY.
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      _cursor.close();
    }
  }
}
