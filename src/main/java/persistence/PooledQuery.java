package persistence;

import androidx.room.RoomSQLiteQuery;

/** A query from Room's RoomSQLiteQuery pool; release() hands it back. */
public final class PooledQuery {
  private final RoomSQLiteQuery query;

  private PooledQuery(RoomSQLiteQuery query) {
    this.query = query;
  }

  public static PooledQuery acquire(String sql, int argumentCount) {
    return new PooledQuery(RoomSQLiteQuery.acquire(sql, argumentCount));
  }

  public void bindNull(int index) {
    query.bindNull(index);
  }

  public void bindString(int index, String value) {
    query.bindString(index, value);
  }

  public void release() {
    query.release();
  }

  /** The pooled Room query itself, for QueryHelper to run. */
  public RoomSQLiteQuery roomQuery() {
    return query;
  }
}
