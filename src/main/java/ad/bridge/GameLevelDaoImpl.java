/*
 * Stores, deletes and reads per-user game level rows in the GameLevel table through Room. The
 * constructor builds two statement adapters that bind an entity's gameid, userid and level to
 * positions 1 to 3; addLevels and deleteLevels run them inside a transaction, and loadLevels runs
 * a query and maps each cursor row back to a GameLevel. All three methods use the one RoomDatabase
 * passed to the constructor.
 */
package ad.bridge;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.lannevel.box.entity.GameLevel;

import java.util.ArrayList;
import java.util.List;

public class GameLevelDaoImpl implements GameLevelRepository{
    private final RoomDatabase __db;
    private final EntityInsertionAdapter __insertionAdapterOfGameLevel;
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfGameLevel;

    public GameLevelDaoImpl(RoomDatabase database) {
        this.__db = database;
        // Binding order must match the column list in createQuery: gameid to 1, userid to 2, level
        // to 3; a null field is bound as SQL NULL.
        this.__insertionAdapterOfGameLevel = new EntityInsertionAdapter<GameLevel>(database) {
            @Override
            public void bind(SupportSQLiteStatement stmt, GameLevel value) {
                if (value.gameid == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.gameid);
                }

                if (value.userid == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.userid);
                }

                if (value.level == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.level);
                }

            }

            @Override
            public String createQuery() {
                // OR REPLACE means an insert that conflicts with an existing row on a unique key
                // replaces that row instead of failing.
                return "INSERT OR REPLACE INTO `GameLevel`(`gameid`,`userid`,`level`) VALUES (?,?,?)";
            }
        };
        this.__deletionAdapterOfGameLevel = new EntityDeletionOrUpdateAdapter<GameLevel>(database) {
            @Override
            public void bind(SupportSQLiteStatement stmt, GameLevel value) {
                if (value.gameid == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.gameid);
                }

                if (value.userid == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.userid);
                }

                if (value.level == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.level);
                }

            }

            @Override
            public String createQuery() {
                // Matches on all three columns, and in SQL "= NULL" is never true, so an entity
                // with any null field deletes no row.
                return "DELETE FROM `GameLevel` WHERE `gameid` = ? AND `userid` = ? AND `level` = ?";
            }
        };
    }


    @Override
    public void addLevels(GameLevel... gameLevels) {
        // One transaction covers all inserts: if any insert throws, setTransactionSuccessful is
        // skipped and endTransaction rolls back the whole batch.
        this.__db.beginTransaction();

        try {
            this.__insertionAdapterOfGameLevel.insert(gameLevels);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    @Override
    public void deleteLevels(List<GameLevel> levels) {
        this.__db.beginTransaction();

        try {
            // Runs the delete once for each entity in the list, all inside the same transaction.
            this.__deletionAdapterOfGameLevel.handleMultiple(levels);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public List<GameLevel> loadLevels(String userId) {
        // The 1 is the number of bind arguments; the statement comes from a shared pool and goes
        // back to it through release in the finally block.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM GameLevel WHERE userid = ?", 1);
        // A null userId binds NULL, and "userid = NULL" matches nothing, so the result is an empty
        // list.
        if (userId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, userId);
        }

        Cursor _cursor = this.__db.query(_statement);

        try {
            // Column positions are looked up once before the loop; getColumnIndexOrThrow throws if
            // the result lacks a column.
            int _cursorIndexOfGameId = _cursor.getColumnIndexOrThrow("gameid");
            int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userid");
            int _cursorIndexOfLevel = _cursor.getColumnIndexOrThrow("level");
            // Sized by the row count so the list does not regrow while filling.
            List<GameLevel> _result = new ArrayList<>(_cursor.getCount());

            while(_cursor.moveToNext()) {
                GameLevel _item = new GameLevel();
                _item.gameid = _cursor.getString(_cursorIndexOfGameId);
                _item.userid = _cursor.getString(_cursorIndexOfUserId);
                _item.level = _cursor.getString(_cursorIndexOfLevel);
                _result.add(_item);
            }

            return _result;
        } finally {
            // The cursor is closed and the statement released even when mapping throws.
            _cursor.close();
            _statement.release();
        }
    }
}
