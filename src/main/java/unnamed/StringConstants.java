package unnamed;

/** The app's preference keys and option lists. */
public interface StringConstants {
}
