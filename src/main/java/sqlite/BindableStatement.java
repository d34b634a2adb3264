package sqlite;

import androidx.sqlite.db.SupportSQLiteStatement;

/** The binding half of a compiled SupportSQLiteStatement: values go in as parameters. */
public final class BindableStatement {
  private final SupportSQLiteStatement statement;

  public BindableStatement(SupportSQLiteStatement statement) {
    this.statement = statement;
  }

  public void bindNull(int index) {
    statement.bindNull(index);
  }

  public void bindString(int index, String value) {
    statement.bindString(index, value);
  }
}
