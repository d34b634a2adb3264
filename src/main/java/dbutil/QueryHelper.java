package dbutil;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;

import persistence.PooledQuery;

/** Runs a PooledQuery on a RoomDatabase through Room's DBUtil.query. */
public final class QueryHelper {
  public static Cursor query(RoomDatabase db, PooledQuery query, boolean maybeCopy,
      CancellationSignal signal) {
    return DBUtil.query(db, query.roomQuery(), maybeCopy, signal);
  }
}
