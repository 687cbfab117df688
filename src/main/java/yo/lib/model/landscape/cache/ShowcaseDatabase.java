package yo.lib.model.landscape.cache;

import androidx.room.Database;
import androidx.room.RoomDatabase;

/**
 * The landscape showcase cache; the app builds it with Room.databaseBuilder.
 */
@Database(entities = {ShowcaseEntity.class, GroupEntity.class}, version = 1)
public abstract class ShowcaseDatabase extends RoomDatabase {
    // Room supplies the implementation, ShowcaseDatabase_Impl.
    public abstract ShowcaseDao showcaseDao();
}
