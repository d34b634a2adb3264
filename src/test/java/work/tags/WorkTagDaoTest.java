/*
 * Checks WorkTagDao against an in-memory Room TagDatabase. JUnit creates a new instance for each
 * test, so the field initialisers give every test its own empty database, and the After method
 * closes it. allowMainThreadQueries lets the DAO run on the test thread.
 */
package work.tags;

import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import androidx.room.Room;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WorkTagDaoTest {
  private final TagDatabase db = Room.inMemoryDatabaseBuilder(
      RuntimeEnvironment.getApplication(), TagDatabase.class).allowMainThreadQueries().build();
  private final WorkTagDao dao = new WorkTagDao(db);

  @After
  public void closeDatabase() {
    db.close();
  }

  @Test
  public void listsTheTagsInsertedForAnId() {
    dao.insert(new WorkTag("sync", "spec-1"));
    dao.insert(new WorkTag("upload", "spec-1"));
    // Both sides are compared as sets, so the order in which the tags come back is not checked.
    assertEquals(new HashSet<>(Arrays.asList("sync", "upload")),
        new HashSet<>(dao.getTagsForWorkSpecId("spec-1")));
  }

  @Test
  public void storesAndListsARepeatedTagOnce() {
    dao.insert(new WorkTag("sync", "spec-1"));
    dao.insert(new WorkTag("sync", "spec-1"));
    assertEquals(singletonList("sync"), dao.getTagsForWorkSpecId("spec-1"));
    // A raw count on the WorkTag table shows that the second insert left one row, not just a list
    // with the duplicate removed.
    try (Cursor rows = db.query("SELECT COUNT(*) FROM WorkTag", null)) {
      rows.moveToFirst();
      assertEquals(1, rows.getInt(0));
    }
  }

  @Test
  public void leavesOutAnotherIdsTagsAndMatchesNoNullId() {
    dao.insert(new WorkTag("sync", "spec-1"));
    dao.insert(new WorkTag("other", "spec-2"));
    assertEquals(singletonList("sync"), dao.getTagsForWorkSpecId("spec-1"));
    // A null id returns an empty list rather than failing.
    assertTrue(dao.getTagsForWorkSpecId(null).isEmpty());
  }
}
