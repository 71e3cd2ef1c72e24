package unnamed;

/**
 * An item as ItemProvider hands it out.
 */
public class Item
{
}
