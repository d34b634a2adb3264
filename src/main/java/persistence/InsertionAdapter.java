package persistence;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import sqlite.BindableStatement;

/** Room's EntityInsertionAdapter, binding through a BindableStatement. */
public abstract class InsertionAdapter<T> extends EntityInsertionAdapter<T> {
  public InsertionAdapter(RoomDatabase database) {
    super(database);
  }

  public abstract void bind(BindableStatement statement, T value);

  @Override
  protected final void bind(SupportSQLiteStatement statement, T value) {
    bind(new BindableStatement(statement), value);
  }
}
