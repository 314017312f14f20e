package javax.realtime;

/**
 * Priority parameters with an importance: among schedulable objects of the
 * same priority, the more important ones are preferred when the system is
 * overloaded.
 */
public class ImportanceParameters extends PriorityParameters
{
  private int importance;

  public ImportanceParameters(int priority, int importance)
  {
    super(priority);
    this.importance = importance;
  }

  public int getImportance()
  {
    return importance;
  }

  /**
   * Checks the importance; any int is a valid importance, so this accepts
   * every value.
   */
  void checkImportance()
  {
  }

  public String toString()
  {
    return "ImportanceParameters: priority = " + getPriority()
      + ", importance = " + importance;
  }
}
