/*
 * Declares the Room operations on the showcase cache; Room supplies their code through
 * ShowcaseDao_Impl.
 */
package yo.lib.model.landscape.cache;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

@Dao
public interface ShowcaseDao {
    /**
     * With REPLACE, a row whose primary key already exists is deleted and the new row is inserted
     * in its place.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(ShowcaseEntity... showcases);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(GroupEntity... groups);

    @Update
    void update(ShowcaseEntity showcase);

    @Update
    void update(GroupEntity group);

    @Query("DELETE FROM landscape_showcase")
    void deleteAll();

    @Transaction
    @Query("SELECT * FROM landscape_showcase ORDER BY 'id' LIMIT 1")
    ShowcaseWithGroups getShowcaseWithGroups();
}
