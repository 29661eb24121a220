package navigation;

/** Marks an object that follows the main screen's navigation between destinations. */
public interface DestinationChangedListener {
}
