/*
 * Single-method contract for any object that can supply an Item.
 */
package unnamed;

public interface ItemProvider {

    Item getItem();

}
