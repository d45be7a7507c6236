/*
 * Room database type whose DAO accessor MyAppDatabase_Impl implements.
 */
package im.vtt.gamerz.LocalDataStorage;

import android.arch.persistence.room.RoomDatabase;

public abstract class MyAppDatabase extends RoomDatabase {
    public abstract MyDao getDao();
    private static MyAppDatabase instance;
}
