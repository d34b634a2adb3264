/*
 * The database lives only in memory and is closed at the end. As WorkTagDaoTest shows, the
 * repeated insert is stored once, so the printed list holds sync and upload once each, in no
 * asserted order.
 */
package work.tags;

import androidx.room.Room;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Example: tag a work spec (one tag twice), print its tags: mvn -q test -Dtest=WorkTagExample */
@RunWith(RobolectricTestRunner.class)
public class WorkTagExample {
  @Test
  public void tagAndList() {
    TagDatabase db = Room.inMemoryDatabaseBuilder(
        RuntimeEnvironment.getApplication(), TagDatabase.class).allowMainThreadQueries().build();
    WorkTagDao dao = new WorkTagDao(db);
    dao.insert(new WorkTag("sync", "spec-1"));
    dao.insert(new WorkTag("upload", "spec-1"));
    dao.insert(new WorkTag("sync", "spec-1"));
    System.out.println("Tags of spec-1: " + dao.getTagsForWorkSpecId("spec-1"));
    db.close();
  }
}
