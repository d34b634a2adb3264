/*
 * Interface for adding one WorkTag row and reading back a work spec's tag strings.
 */
package work.tags;

import java.util.List;

/** The WorkTag queries: add a tag to a work spec, list a work spec's tags. */
public interface WorkTagQueries {
  void insert(WorkTag workTag);

  List<String> getTagsForWorkSpecId(String workSpecId);
}
