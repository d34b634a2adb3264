package work.tags;

import androidx.room.Database;
import androidx.room.RoomDatabase;

/** A Room database with the WorkTag table; Room's annotation processor writes TagDatabase_Impl. */
@Database(entities = {WorkTag.class}, version = 1, exportSchema = false)
public abstract class TagDatabase extends RoomDatabase {}
