/*
 * Room entity linking a tag to a work spec id; both fields are final and non-null, and the
 * composite primary key allows each pair only once.
 */
package work.tags;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

/** A tag on a work spec: one row of the WorkTag table, keyed by the pair. */
@Entity(primaryKeys = {"tag", "work_spec_id"})
public class WorkTag {
  @NonNull
  public final String tag;

  @NonNull
  @ColumnInfo(name = "work_spec_id")
  public final String workSpecId;

  public WorkTag(@NonNull String tag, @NonNull String workSpecId) {
    this.tag = tag;
    this.workSpecId = workSpecId;
  }
}
